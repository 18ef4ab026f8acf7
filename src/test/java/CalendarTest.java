import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Each test starts the applet from a page through the stand-in host, as a browser does, then acts
// through the applet's own event methods and reads what a user sees.
public class CalendarTest {

   private final ByteArrayOutputStream opened = new ByteArrayOutputStream();
   private final PrintStream stdout = System.out;
   private AppletViewer viewer;
   private tcalevent cal;

   private void open(String page) throws Exception {
      viewer = new AppletViewer(new File(page).toURI().toURL());
      cal = (tcalevent) viewer.applet;
   }

   @Before
   public void catchShowDocument() {
      System.setOut(new PrintStream(opened, true));
   }

   @After
   public void close() {
      System.setOut(stdout);
      if (viewer != null)
         viewer.dispose();
   }

   private int field(String name) throws Exception {
      Field f = tcalevent.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.getInt(cal);
   }

   // Moves the mouse onto grid cell n (7 a row) and returns what the status line shows.
   private String hover(int n) throws Exception {
      int iH = field("iH"), iT = field("iT");
      cal.mouseEnter(null, 0, 0);
      cal.mouseMove(null, 3 + iH * (n % 7 + field("iWD")) + iH / 2, 8 + iT * (2 + n / 7) + iT / 2);
      return viewer.status.getText();
   }

   private String click(int n) throws Exception {
      hover(n);
      cal.mouseDown(null, 0, 0);
      cal.mouseUp(null, 0, 0);
      return opened.toString().trim();
   }

   @Test
   public void startsOnTheCurrentDateWithItsTemplateLink() throws Exception {
      open("example/calendar.html");
      assertEquals(new Date(126, 11, 16), cal.dDate);
      assertEquals("./days/2026-12-16.html", cal.getDate());
   }

   // December 2026 starts on a Tuesday: with Monday first, the 1st is cell 1.
   @Test
   public void anEventOpensInItsOwnTargetAPlainDayInThePages() throws Exception {
      open("example/calendar.html");
      String base = new File("example").getAbsoluteFile().toURI().toString();
      assertEquals("showDocument " + base + "xmas.html _blank", click(25));
      opened.reset();
      assertEquals("showDocument " + base + "days/2026-12-26.html main", click(26));
   }
}
