// Stand-in for the browser's Java plug-in (the applet host), which can't be had here.
// java AppletViewer PAGE.html reads the page's first <applet> tag and its <param> tags, creates the
// applet in a window with a status line below it, calls init(), shows the window, then start().
// There is no browser to navigate: showDocument prints "showDocument <url> <target>".
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub, AppletContext {

   final Applet applet;
   final Label status = new Label();
   private final URL page;
   private final Map<String, String> params = new HashMap<>();

   public static void main(String[] args) throws Exception {
      new AppletViewer(new File(args[0]).getAbsoluteFile().toURI().toURL());
   }

   public AppletViewer(URL page) throws Exception {
      this.page = page;
      String html;
      try (InputStream in = page.openStream()) {
         html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)(</applet>|$)").matcher(html);
      if (!tag.find())
         throw new IllegalArgumentException("no <applet> tag in " + page);
      Matcher param = Pattern.compile("(?is)<param\\b([^>]*)>").matcher(tag.group(2));
      while (param.find())
         params.put(attribute(param.group(1), "name").toLowerCase(), attribute(param.group(1), "value"));
      String code = attribute(tag.group(1), "code").replaceFirst("\\.class$", "");
      applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
      applet.setStub(this);
      applet.setPreferredSize(new Dimension(Integer.parseInt(attribute(tag.group(1), "width")),
            Integer.parseInt(attribute(tag.group(1), "height"))));
      setTitle(page.toString());
      add(applet, BorderLayout.CENTER);
      add(status, BorderLayout.SOUTH);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            System.exit(0);
         }
      });
      // pack() makes the window's resources, which init() needs to size the grid and make its
      // off-screen picture; it is shown once init() is done, so nothing paints before it.
      pack();
      applet.init();
      setVisible(true);
      applet.start();
   }

   private static String attribute(String attributes, String name) {
      Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))")
            .matcher(attributes);
      if (!m.find())
         return null;
      return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
   }

   // AppletStub
   public boolean isActive() {
      return true;
   }

   public URL getDocumentBase() {
      return page;
   }

   public URL getCodeBase() {
      try {
         return new URL(page, ".");
      } catch (Exception e) {
         return page;
      }
   }

   public String getParameter(String name) {
      return params.get(name.toLowerCase());
   }

   public AppletContext getAppletContext() {
      return this;
   }

   public void appletResize(int width, int height) {
   }

   // AppletContext
   public AudioClip getAudioClip(URL url) {
      return null;
   }

   public Image getImage(URL url) {
      return Toolkit.getDefaultToolkit().getImage(url);
   }

   public Applet getApplet(String name) {
      return applet;
   }

   public Enumeration<Applet> getApplets() {
      return Collections.enumeration(Collections.singletonList(applet));
   }

   public void showDocument(URL url) {
      showDocument(url, "_self");
   }

   public void showDocument(URL url, String target) {
      System.out.println("showDocument " + url + " " + target);
   }

   public void showStatus(String text) {
      status.setText(text);
   }

   public void setStream(String key, InputStream stream) {
   }

   public InputStream getStream(String key) {
      return null;
   }

   public Iterator<String> getStreamKeys() {
      return Collections.emptyIterator();
   }
}
