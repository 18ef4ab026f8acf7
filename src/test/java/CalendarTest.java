import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Date;
import org.junit.After;
import org.junit.Test;

// Each test starts the applet from a page through the stand-in host, as a browser does.
public class CalendarTest {

   private AppletViewer viewer;

   private tcalevent open(String page) throws Exception {
      viewer = new AppletViewer(new File(page).toURI().toURL());
      return (tcalevent) viewer.applet;
   }

   @After
   public void close() {
      if (viewer != null)
         viewer.dispose();
   }

   @Test
   public void startsOnTheCurrentDateWithItsTemplateLink() throws Exception {
      tcalevent cal = open("example/calendar.html");
      assertEquals(new Date(126, 11, 16), cal.dDate);
      assertEquals("./days/2026-12-16.html", cal.getDate());
   }
}
