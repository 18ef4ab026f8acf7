/*
 * Drives the applet end to end through the host class. Each test writes or picks a page and builds
 * the host, which runs init and start. It then feeds mouse and key events on the AWT event thread
 * and checks the status label, the showDocument lines printed to the captured System.out, the
 * applet's dDate, or pixels of an offscreen paint. Standard output, the default time zone and the
 * host window are all reset after each test. Grid coordinates are computed from private int fields
 * of the applet read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each test starts the applet from a page through the stand-in host, as a browser does, then acts
// through the applet's own event methods and reads what a user sees: the status line, the
// showDocument line, the date shown or the painted calendar.
// December 2026 starts on a Tuesday: with Monday first, the 1st is cell 1 and the 25th cell 25.
public class CalendarTest {

   /**
    * Each test gets a fresh folder that is deleted afterwards, so one test's pages and event files
    * never reach another.
    */
   @Rule
   public TemporaryFolder dir = new TemporaryFolder();
   /**
    * Receives everything printed during a test, including the host's showDocument lines; press
    * empties it after each read, so each call returns only its own line.
    */
   private final ByteArrayOutputStream opened = new ByteArrayOutputStream();
   /**
    * Saved before any test replaces System.out, so close can put the real stream back.
    */
   private final PrintStream stdout = System.out;
   /**
    * toURI ends the path with a slash only when the folder exists, and the expected showDocument
    * lines append file names straight after it.
    */
   private final String example = new File("example").getAbsoluteFile().toURI().toString();
   private AppletViewer viewer;
   private tcalevent cal;

   private void open(File page) throws Exception {
      // The constructor reads the page, creates the applet and runs init and start before
      // returning, so the applet is ready when open returns.
      viewer = new AppletViewer(page.toURI().toURL());
      cal = (tcalevent) viewer.applet;
   }

   // A page in a folder of its own, with these <param> tags; files beside it as name, text pairs,
   // written byte for byte.
   private void open(String params, String... files) throws Exception {
      // Names and texts alternate, so an odd count throws at files[i + 1]. ISO-8859-1 writes the §
      // separator as one byte, and any character outside that set becomes '?'.
      for (int i = 0; i < files.length; i += 2)
         Files.write(dir.getRoot().toPath().resolve(files[i]),
               files[i + 1].getBytes(StandardCharsets.ISO_8859_1));
      // newFile throws if page.html already exists, so this overload can run only once per test.
      File page = dir.newFile("page.html");
      // The fixed current date keeps the shown month, and so every cell number in the tests,
      // independent of when they run.
      Files.write(page.toPath(), ("<applet code=\"tcalevent\" width=\"260\" height=\"200\">"
            + "<param name=\"current\" value=\"Dec 16, 2026\">" + params + "</applet>")
            .getBytes(StandardCharsets.UTF_8));
      open(page);
   }

   @Before
   public void catchShowDocument() {
      System.setOut(new PrintStream(opened, true));
   }

   @After
   public void close() {
      System.setOut(stdout);
      // Passing null returns the default to the JVM's own zone, undoing tests that switch to
      // another zone.
      TimeZone.setDefault(null);
      // viewer stays null if a test failed before or inside the host constructor.
      if (viewer != null)
         viewer.dispose();
   }

   private int field(String name) throws Exception {
      Field f = tcalevent.class.getDeclaredField(name);
      f.setAccessible(true);
      // Throws NoSuchFieldException if the field is renamed, and IllegalArgumentException if it is
      // not an int.
      return f.getInt(cal);
   }

   // Top left corner of grid cell n (7 a row), where drawEl paints it.
   private int x(int n) throws Exception {
      // Example: cell 9 lies in column 9 % 7 = 2; iWD is added to the column before scaling by iH,
      // and the result is offset by 3.
      return 3 + field("iH") * (n % 7 + field("iWD"));
   }

   private int y(int n) throws Exception {
      // Example: cell 9 is in row 9 / 7 = 1, so y is 8 + iT * 3, with the grid starting two iT
      // steps down.
      return 8 + field("iT") * (2 + n / 7);
   }

   // Events run on the event thread, as the host delivers them, not beside a paint.
   private String move(int x, int y) throws Exception {
      // invokeAndWait blocks until both handlers have run, so the status label read afterwards
      // reflects this move.
      EventQueue.invokeAndWait(() -> {
         cal.mouseEnter(null, x, y);
         cal.mouseMove(null, x, y);
      });
      return viewer.status.getText();
   }

   private String hover(int n) throws Exception {
      // Aiming at the cell's centre keeps rounding from landing on a neighbouring cell.
      return move(x(n) + field("iH") / 2, y(n) + field("iT") / 2);
   }

   private String press(int x, int y) throws Exception {
      move(x, y);
      EventQueue.invokeAndWait(() -> {
         cal.mouseDown(null, x, y);
         cal.mouseUp(null, x, y);
      });
      // trim drops println's line end; an empty result means nothing was opened.
      String line = opened.toString().trim();
      opened.reset();
      return line;
   }

   private String click(int n) throws Exception {
      return press(x(n) + field("iH") / 2, y(n) + field("iT") / 2);
   }

   private void key(int k) throws Exception {
      // keyDown gets the key both as its argument and inside the event, so the applet may read it
      // from either.
      Event e = new Event(cal, Event.KEY_PRESS, null);
      e.key = k;
      EventQueue.invokeAndWait(() -> cal.keyDown(e, k));
   }

   // The calendar as it is painted, once the icons it draws have been made.
   private BufferedImage painted() throws Exception {
      BufferedImage image = new BufferedImage(260, 200, BufferedImage.TYPE_INT_RGB);
      // Images from Toolkit load asynchronously; painting ten times 50 ms apart gives them up to
      // half a second to appear in the last paint.
      for (int i = 0; i < 10; i++, Thread.sleep(50))
         cal.paint(image.getGraphics());
      return image;
   }

   private int rgb(BufferedImage image, int x, int y) {
      // Masks off the alpha byte, so results compare against plain 0xRRGGBB values.
      return image.getRGB(x, y) & 0xffffff;
   }

   @Test
   public void showsTheMonthOfTheCurrentDate() throws Exception {
      open(new File("example/calendar.html"));
      // The Date constructor counts years from 1900 and months from 0.
      assertEquals(new Date(126, 11, 16), cal.dDate);
      assertEquals("./days/2026-12-16.html", cal.getDate());
      BufferedImage image = painted();
      // Cell 0 holds a day from the previous month and cell 1 the first of the shown month, so
      // they are painted in different colours.
      assertEquals(13684944, rgb(image, x(0) + 2, y(0) + 2));
      assertEquals(0xe0e0e0, rgb(image, x(1) + 2, y(1) + 2));
   }

   @Test
   public void eventDaysFromTheFileGetTheirColourAndIcon() throws Exception {
      open(new File("example/calendar.html"));
      BufferedImage image = painted();
      assertEquals(16764057, rgb(image, x(24) + 2, y(24) + 2));
      // icon row 2 of the sheet: a blue dot, centred 4 pixels into its 10 x 10 piece
      assertEquals(0x0000ff, rgb(image, x(24) + 7, y(24) + field("iT") - 7));
   }

   @Test
   public void eventsFromParametersWhenTheFileIsMissingStopAtAnEmptyLine() throws Exception {
      // Reading stops at the empty none.txt2, so none.txt3 is never loaded and cell 25 falls back
      // to the t%d link. Cell 23's event has no URL, so it uses the link too.
      open("<param name=\"file\" value=\"none.txt\"><param name=\"link\" value=\"t%d\">"
            + "<param name=\"none.txt0\" value=\"20261223§§?No description, no URL\">"
            + "<param name=\"none.txt1\" value=\"20261224§Eve§./eve.html\">"
            + "<param name=\"none.txt2\" value=\"\">"
            + "<param name=\"none.txt3\" value=\"20261225§Day§./day.html\">");
      assertEquals("t23", hover(23));
      assertEquals("./eve.html", hover(24));
      assertEquals("t25", hover(25));
   }

   @Test
   public void hoverShowsTheLinkAndTheHelpBox() throws Exception {
      open(new File("example/calendar.html"));
      assertEquals("./xmas-eve.html", hover(24));
      // The help box is drawn just below the hovered cell, so the pixel is taken a row lower.
      assertEquals(0xffff80, rgb(painted(), x(24) + 2, y(24) + field("iT") + 6));
   }

   @Test
   public void clickOnANeighbouringDaySelectsItAndOpensItsLink() throws Exception {
      open(new File("example/calendar.html"));
      assertEquals("showDocument " + example + "days/2026-11-30.html main", click(0));
      assertEquals(new Date(126, 10, 30), cal.dDate);
   }

   @Test
   public void arrowsChangeTheMonthAndOpenNothing() throws Exception {
      open(new File("example/calendar.html"));
      // The arrows sit at mid height of the top band; x 12 moves back one month to its first day
      // and x 245 moves forward again.
      int top = field("iT") / 2 + 3;
      assertEquals("", press(130, top));
      assertEquals("", press(12, top));
      assertEquals(new Date(126, 10, 1), cal.dDate);
      assertEquals("", press(245, top));
      assertEquals(new Date(126, 11, 1), cal.dDate);
   }

   @Test
   public void keysMoveTheSelectionAndEnterOpensItsLink() throws Exception {
      open(new File("example/calendar.html"));
      click(26);
      // Without the exit, the status would keep showing the hovered cell instead of the selection
      // that the keys move.
      cal.mouseExit(null, 0, 0);
      key(Event.LEFT);
      assertEquals("./xmas.html", viewer.status.getText());
      key(Event.ENTER);
      assertEquals("showDocument " + example + "xmas.html _blank", opened.toString().trim());
      // DOWN steps seven days from the 25th, past the month's end.
      key(Event.DOWN);
      assertEquals("./days/2027-01-01.html", viewer.status.getText());
      key('*');
      Date now = new Date();
      // Twenty-three steps from today cross a month end in most months; the Date constructor
      // normalises the overflowing day the same way.
      for (int i = 0; i < 23; i++)
         key(Event.RIGHT);
      assertEquals(new Date(now.getYear(), now.getMonth(), now.getDate() + 23), cal.dDate);
   }

   @Test
   public void infoButtonShowsAndOpensTheSiteAddress() throws Exception {
      open(new File("example/calendar.html"));
      assertEquals("http://www.calendar-applet.example", move(245, 192));
      assertEquals("showDocument http://www.calendar-applet.example main", press(245, 192));
   }

   @Test
   public void pageScriptCalls() throws Exception {
      // putDate returns 1 here. readFile replaces the events with b.txt, so the 25th drops to the
      // %Y%M%D link and the 26th, reached by chgDate(1), shows b's URL.
      open("<param name=\"file\" value=\"a.txt\"><param name=\"link\" value=\"%Y%M%D\">",
            "a.txt", "20261225§A§./a.html\n", "b.txt", "20261226§B§./b.html\n");
      assertEquals(1, cal.putDate(25, 11, 126));
      assertEquals("./a.html", cal.getDate());
      cal.readFile("b.txt");
      assertEquals("20261225", cal.getDate());
      cal.chgDate(1);
      assertEquals(new Date(126, 11, 26), cal.dDate);
      assertEquals("./b.html", viewer.status.getText());
   }

   @Test
   public void anEventOpensInItsOwnTargetAPlainDayInThePages() throws Exception {
      open(new File("example/calendar.html"));
      // The event's own target opens in _blank, while a plain day uses the link pattern in main.
      assertEquals("showDocument " + example + "xmas.html _blank", click(25));
      assertEquals("showDocument " + example + "days/2026-12-26.html main", click(26));
   }

   @Test
   public void eventLineFields() {
      ev_l e = new ev_l();
      // With a numeric second field, the numbers fill iImg, iC1 and iT1 before the text fields.
      assertTrue(e.get(e, "20261224;2;255;65280;Eve;./e.html;_top;?Help", ';'));
      assertEquals("20261224 Eve ./e.html _top ?Help 2 255 65280", e.dEvt + " " + e.sDesc + " "
            + e.sURL + " " + e.sTarg + " " + e.sHelp + " " + e.iImg + " " + e.iC1 + " " + e.iT1);
      ev_l h = new ev_l();
      assertTrue(h.get(h, "?first;20261224", ';'));
      assertEquals("?first 20261224 null", h.dEvt + " " + h.sDesc + " " + h.sHelp);
      ev_l d = new ev_l();
      // Fills the instance passed as its first argument, not the one it is called on; empty and
      // null lines return false.
      assertTrue(new ev_l().get(d, ";20261224;;./d.html", ';'));
      assertEquals(" 20261224  ./d.html", d.dEvt + " " + d.sDesc + " " + d.sURL + " " + d.sTarg);
      assertFalse(new ev_l().get(new ev_l(), "", ';'));
      assertFalse(new ev_l().get(new ev_l(), null, ';'));
   }

   @Test
   public void linkTags() throws Exception {
      open("<param name=\"link\" value=\"%Y %y %M %m %D %d %J %j %W %w %S %s\">");
      cal.putDate(5, 0, 127);
      assertEquals("2027 127 01 1 05 5 05 5 02 2 2 2", cal.getDate());
      TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
      cal.putDate(7, 6, 126);
      // The six months before month 6 total 181 days in this non-leap year; adding 7 gives day
      // 188.
      assertEquals("2026 126 07 7 07 7 188 188 28 28 2 2", cal.getDate());
   }

   // The week printed on the first row is the ISO week of its Monday.
   @Test
   public void weekNumbers() throws Exception {
      open("");
      cal.putDate(1, 1, 129);
      assertEquals(5, field("jS1"));
      cal.putDate(1, 1, 123);
      assertEquals(5, field("jS1"));
      TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
      cal.putDate(1, 6, 134);
      // jS1 is the field that holds the first row's week, as the comment above states.
      assertEquals(26, field("jS1"));
   }

   @Test
   public void linkThatIsNoUrlShowsBadUrlAndOpensNothing() throws Exception {
      open("<param name=\"link\" value=\"no url %d\">");
      assertEquals("", click(25));
      // The link is not a URL, so the status reports it and showDocument is never called.
      assertEquals("Bad URL! =no url 25", viewer.status.getText());
   }

   @Test
   public void dayUnderTheMouseWithSundayFirstAndNoWeekNumbers() throws Exception {
      open("<param name=\"startsunday\" value=\"0\"><param name=\"weeknumber\" value=\"no\">"
            + "<param name=\"link\" value=\"%Y%M%D\">");
      // With Sunday first, a month starting on a Tuesday puts the 1st in cell 2, so day d is cell
      // d + 1, and cell 30 is the 29th.
      assertEquals("20261201", hover(2));
      assertEquals("20261229", hover(30));
   }
}
