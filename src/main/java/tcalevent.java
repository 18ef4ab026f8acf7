/*
 * Draws a one-month calendar of six week rows and marks the days that have an entry in dList.
 * readFile fills dList from a file beside the applet, or from numbered applet parameters when that
 * file cannot be opened. initDate lays out the grid from dDate: pDate holds the 1st of the month
 * and jSem the offset, so grid cell n shows pDate plus (n+1-jSem) days. Mouse and key handlers set
 * iActif, the hovered cell or a negative button code, and dest, which formURL builds from the link
 * template or an event's own URL; postDate opens it. Painting goes through update into an
 * off-screen buffer, and paintApplet resets the shared search cursor iPos that drawEl advances
 * cell by cell, so dList must be in ascending yyyymmdd order.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.io.DataInputStream;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

// Calendar objet with annual events management
public class tcalevent extends Applet      
{
   /** Variables **/
   // day list
   public Vector dList = new Vector(10,10);
   // File Format
   private boolean bReg = false;
   /**
    * True when the event file could not be opened as a URL, so readFile takes its lines from
    * applet parameters instead.
    */
   private boolean bLoc = false;
   /**
    * validDate sets this when the day it last checked has an event; iAct is then that event's
    * index in dList and is only meaningful while bAct is true.
    */
   private boolean bAct = false;
   private int iAct = -1;
   /**
    * Field separator handed to ev_l.get for each line; the csep parameter replaces it with its
    * first character.
    */
   private char cSep = (char) 167;
   /**
    * Cached dList size set by readFile; both event searches stop at this bound.
    */
   private int iMax;
   /**
    * First weekday of the grid: 1, the default, puts Monday in the first column and 0 puts Sunday
    * first; it shifts jSem and the header names.
    */
   private int iFD;
   // Bullet position
   private int iX0 = -1;
   /**
    * iX0 and iY0 are the top-left of the help bubble: mouseMove sets them to the pointer, and
    * drawEl moves them to the selected event's cell when it paints that cell.
    */
   private int iY0 = -1;
   private long lDay;
   // Draw mode 
   private Image bgimg;
   /**
    * Off-screen image and its Graphics for double buffering; offScreen stays null if init cannot
    * create them, and update then paints straight to the screen.
    */
   private Image buffer;
   private Graphics offScreen;
   private int aWidth;  //Width of screen
   private int aHeight; //Height of screen
   // Output
   private boolean onButt = false;
   private boolean pressedButt = false;
   private URL clickDest;
   /**
    * Link for the hovered cell or button, rebuilt on every selection change and opened by
    * postDate.
    */
   private String dest = "";
   private String sDest;
   /**
    * Default frame name for showDocument, taken from the target parameter.
    */
   private String targ;
   static String sR = "http://www.calendar-applet.example";
   
   // Attributes
   private int tC_a; // Text color - titles
   private int tC_i; // Text color - items
   private int tC_o; // Text color - outside items
   private int tC_s; // Text color - selected item
   private int tC_w; // Text color - week days
   private int bC_a; // Background color - titles
   private int bC_i; // Background color - items
   private int bC_o; // Background color - outside items
   private int bC_s; // Background color - selected item
   
   // Dates
   public  Date    dDate;   // Current date
   private Date  pDate;   // Working date
   private long minDate = -1;
   private long maxDate = -1;
   
   // Month
   private String sM[];
   /**
    * Day names indexed by Date.getDay; slot 7 repeats Sunday so that the header index i+iFD stays
    * in range when the week starts on Monday.
    */
   private String sD[];
   /**
    * Row height and column width; the grid has 7 day columns plus one for week numbers when iWD is
    * 1.
    */
   private int   iT;
   private int   iH;
   /**
    * Grid offset set by initDate: the 1st of the month sits in cell jSem-1, so the selected day's
    * cell is dDate.getDate()+jSem-2.
    */
   private int   jSem;
   /**
    * Week number shown on the first grid row.
    */
   private int   jS1;
   /**
    * 1 when a week-number column is drawn at the left, 0 when the weeknumber parameter is given.
    */
   private int   iWD = 1;
   // Images from Misc.
   private Image       icoimg;
   /**
    * Icon cells cut from the icon sheet; drawEl picks index state+4*iImg, where the state column
    * is 1 for the hovered cell plus 2 for the current date.
    */
   private Image[]     img;
   // Fonts
   private Font        wFont;
   private Font        wFont2;
   private Font        wFontH;
   private FontMetrics wMetrics;
   private FontMetrics wMetricsH;
   private int         hImg;
   // Global variables
   private int    iPos,bXC;
   /**
    * Number of icon cells kept from the sheet; the grid itself has xMax+3 cells, that is 42, six
    * rows of seven.
    */
   static final int xMax = 39;
   /**
    * Hover target: a grid cell index 0 to 41, or -1 for none, -10 previous month, -20 next month,
    * -30 info button, -40 close.
    */
   private int    iActif = -1;

   // Key management
   public boolean kDown(int iKEY)
     {switch(iKEY)
      {case Event.RIGHT: case 43: chgDate(+1);break;  // (+) +1 days
       case Event.LEFT:  case 45: chgDate(-1);break;
       // Up and down move a whole week, one grid row.
       case Event.UP:   chgDate(-7);break;
       case Event.DOWN: chgDate(+7);break;
       // Enter or space opens the link for the current selection.
       case Event.ENTER:  case 32 : 
       postDate();
       repaint();
       break;       // Goto Link
       // chgDate(0) leaves dDate as it is and lets initDate(-1) reset it to today.
       case 42 : chgDate( 0);break;       // (*) today
      }
      return true;
    }   

   // Mouse management over button
   public boolean mouseEnter(Event evt,int x,int y) 
     {onButt = true;
      return true;
     }
    
   public boolean keyDown(Event evt,int iKEY)
   {return kDown(evt.key);}
   
   /**
    * Builds the link for grid cell nc: an event URL for the day validDate last matched wins, a
    * negative cell gives an empty string, and otherwise each % tag in the sDest template is
    * replaced by a field of that cell's date.
    */
   private String formURL(int nc,boolean bKey)
     {// Return destination link
      String sc = new String("");
      // When the day has an event with a URL, that URL replaces the link template entirely.
      if(bAct && ((ev_l)dList.elementAt(iAct)).sURL != null)return new String(((ev_l)dList.elementAt(iAct)).sURL);
      if(nc < 0)return new String("");
      String stm = new String(sDest);
      char   ca;
      int pos=0;
      int pos2=0;
      Date dw = new Date(pDate.getTime()+lDay*(nc+1-jSem));
      sc = new String("");
      // Across a daylight-saving change the day sum lands an hour before midnight; adding one hour
      // puts it back on the intended day.
      if (dw.getHours()!= 0)dw = new Date(dw.getTime()+lDay/24);
      // Weekday in the form Monday 1 to Sunday 7.
      int nw = dw.getDay();if (nw==0)nw=7;
      Date d1 = new Date (dw.getYear(),0,1);
      // Day of year and week number; rounded, as a daylight-saving date is an hour short of whole days.
      int nj = (int) ((dw.getTime() - d1.getTime() + lDay/2)/lDay) + 1;
      // Week number from day of year and weekday: day 10 falling on a Wednesday gives (10+7-3)/7+1
      // = 3.
      nw = (nj + 7 - nw)/7 + 1;
      int max=stm.length();
      pos  = 0;
      // Copies the text between tags and expands each tag; an unknown letter, or a % at the very
      // end, is dropped.
      pos2 = stm.indexOf('%',pos);
      while (pos2 > -1)
            {// % Found - Tag interpretation
             sc += stm.substring(pos,pos2);
             pos =  pos2 + 1;
             if (pos < max)
                {ca = stm.charAt(pos++);
                 switch (ca)
                 {case 'W' : if (nw  < 10)sc += "0";
                   case 'w' : sc += ""+nw;break;
                   case 'J' : if (nj  < 10)sc += "0";
                   case 'j' : sc += ""+nj;break;
                   // %Y is the four-digit year and %y the raw Date.getYear value, counted from
                   // 1900.
                   case 'Y' : sc += ""+(1900+dw.getYear());
                             break;
                   case 'y' : sc += ""+dw.getYear();
                             break;
                   case 'M' : if (dw.getMonth()<9)sc += "0";
                   case 'm' : sc += ""+(dw.getMonth()+1);break;
                   case 'D' : if (dw.getDate()<10)sc += "0";
                   case 'd' : sc += ""+dw.getDate();break;
                   case 'S' : 
                   // %S and %s both give the weekday as 1 to 7 with Sunday as 7.
                   case 's' : if (dw.getDay() == 0) sc += "7";
                            else sc += ""+dw.getDay();
                            break;
                  }
                  }       
              pos2=stm.indexOf('%',pos);
             } // Tag interpretation   
         // Text after the last tag.
         if(pos < max)sc += stm.substring(pos);
         return sc;     
         }      
   
   // Read icons for calendar items      
   private void loadIcon()
   {// Load Pictures
    int i,x,y;
    int iX,iY;
    img = new Image[xMax];
    if(icoimg != null)
     {iX = (icoimg.getWidth(this)/4);
      iY = icoimg.getHeight(this)/10;
      hImg = iY; 
      for(i=0;i < xMax;i++)
      {x = i%4;
       y = i/4;
       img[i] = createImage(new FilteredImageSource(icoimg.getSource(),
                                                 new CropImageFilter(x*iX,y*iY,iX,iY)));
       }
     }
    else for(i=0;i<xMax;i++)img[i] = null;
   }
   
   // Change current  date 
   private void initDate(int nc)
   {if(nc != -99)
     {if(nc == -1)dDate = new Date();
      else if(nc < -1)
        {int am = pDate.getMonth();
         int aa = pDate.getYear();
         if(nc == -10) 
         { if (am == 0)
           {am = 11;
            aa--;
           }
          else 
            {am--;
            }
         }
         else 
         if(am == 11)
         {am=0;
          aa++;
           }
         else am++;
         dDate = new Date(aa,am,1);
        }
      else dDate = new Date(pDate.getTime()+lDay*(nc+1-jSem));
      }
    // A non-midnight hour here means a day offset crossed a daylight-saving change, so one hour is
    // added; the current time taken for -1 is not adjusted.
    if (dDate.getHours()!= 0 && nc != -1)dDate = new Date(dDate.getTime()+lDay/24);
    // Back to midnight, so that neither today's time nor that hour builds up as days are added.
    dDate = new Date(dDate.getYear(),dDate.getMonth(),dDate.getDate());
    Date d1;
    d1 = new Date (dDate.getYear(),0,1);
    pDate = new Date (dDate.getYear(),dDate.getMonth(),1);
    // jSem maps Sunday to 7 and Monday to 8 before iFD is applied. With a Monday start, a month
    // beginning on Tuesday gets 2, placing the 1st in cell 1. One beginning on Monday gets 8,
    // which leaves a full week of the previous month in the first row.
    jSem = pDate.getDay();
      
    // Calculate days   
    if (jSem == 0)jSem = 7;
    if (jSem == 1)jSem = 8;
    // The week number computed next uses this value: for a January whose 1st is a Monday, with a
    // Monday start, (0+15-1-8)/7 is 0, shown as 53 for the first row of December days, and the
    // second row shows 1.
    jSem = jSem + 1 - iFD;
    
    // Calculate week number          
    jS1 = (int) (((pDate.getTime() - d1.getTime() + lDay/2)/lDay + 15 - iFD - jSem)/7);
   
    // A year starting on Friday, Saturday or Sunday counts its first days as the previous year's week.
    if (d1.getDay() > 4 || d1.getDay() == 0)jS1 = jS1 - 1;
   }
   
   // Mouse management over button
   public boolean mouseExit(Event evt,int x,int y) 
   {pressedButt = false;
    onButt      = false;
    showStatus("");
    iActif = -1;
    repaint();
    return true;
   }
    
   // Update current date
   public void chgDate(int nc)
   {dDate = new Date(dDate.getTime()+lDay*(nc));
    if(nc != 0)initDate(-99);
    else initDate(-1);
    // Checks the day the selection moved to, on the rebuilt grid.
    validDate(dDate.getDate()+jSem-2);
    // selDate(-99) selects the new day's cell and refreshes dest and the status line.
    selDate(-99);
    repaint();
    }
   
   // Change date
   public int putDate(int j, int m, int a)
     {// Change date 
      // Return 1 normal, 
      // Return -1 bad date
      int iRet = 1;
      try  
       {// The Date constructor rolls a bad day or month over instead of throwing.
        // Month m counts from 0 and year a follows the Date constructor; putDate(31,3,a) rolls
        // April 31 over to May 1, so the month check fails and -1 comes back with dDate unchanged.
        Date dw = new Date(a,m,j);
        if (dw.getDate() != j || dw.getMonth() != m)iRet = -1;
        else dDate = dw;
        }
      catch(Exception e)
       {iRet = -1;   
        }
      if(iRet == 1) 
        {initDate(-99);
         repaint(); 
         }
      return iRet;   
     }
  
   // Return current date
   public String getDate()
     {validDate(dDate.getDate()+jSem-2);
      return formURL(dDate.getDate()+jSem-2,true);
     }
   
   // Goto link for current date
    public void postDate()
    {// Read HTML link   
     // A link starting with a dot is resolved against the applet's code base, and anything else is
     // taken as an absolute URL; a malformed one shows a status message and opens nothing.
     if (dest.length()> 0)
       {try
          {if (dest.charAt(0)=='.')
             clickDest = new URL(getCodeBase(),dest);
           else 
             clickDest = new URL(dest);
        }   
         catch (Exception e)
         {clickDest=null;
          showStatus("Bad URL! ="+dest);}
      }
    else clickDest=null;
    // An event that names its own target opens its link there.
    String sT = targ;
    if (bAct && ((ev_l)dList.elementAt(iAct)).sTarg.length() > 0)sT = ((ev_l)dList.elementAt(iAct)).sTarg;
    if (clickDest != null)getAppletContext().showDocument(clickDest,sT);
    }
      
   // Mouse management
   public boolean mouseUp(Event evt,int x,int y) 
    {if((pressedButt)&&(onButt)&&(iActif != -40))
      {validDate(iActif);
       // Cells and the month arrows move the calendar through initDate, while -1 and the info
       // button -30 leave it as is; the current dest is then opened.
       if (((iActif > -1)||(iActif < -9))&& (iActif != -30))initDate(iActif);
       postDate();
       }
     pressedButt = false;
     repaint();
     return true;
    }
  
   // Paint object 
   public void paint(Graphics g) 
    {update(g);}   
      
    /**
     * Draws the help bubble for an event at iX0,iY0; the first character of sText is skipped, and
     * the rest is wrapped into lines no wider than half the applet.
     */
    private void drawBullet(Graphics g,String sText)
     {// Show cell Bullet
      int   kX0 = 0;
      int   kq;
      if(sText == null)return;
      String ws = sText.substring(1).trim();    
      int    wx;
      int    hx = 0;
      int    ty = 0;
      String aT[] = new String[10];
      
      // Calculate rectangle dimensions: split the text into lines of at most half the width
      aT[ty]= new String(ws);
      while (true)
          {wx = wMetricsH.stringWidth(aT[ty]);
           if (wx <= aWidth/2)
             {if (hx < wx)hx = wx;
              break;
              }
           while (wx > aWidth/2)
             {kX0 = aT[ty].lastIndexOf(32);
              if (kX0  < 0 )break;
              aT[ty] = new String(ws.substring(0,kX0).trim());
              wx = wMetricsH.stringWidth(aT[ty]);
              }
           if (hx < wx)hx = wx;
           if (kX0  < 0 )break;
           ty++;
           aT[ty] = new String(ws.substring(kX0).trim());
           ws = new String(ws.substring(kX0).trim());
           }
         // Bubble height is one font height per line.
         kX0 = ty*wMetricsH.getHeight()+wMetricsH.getHeight();
                  
        g.setColor  (new Color(0xffff80));
        // The bubble goes below the anchor unless it would pass the bottom edge, in which case it
        // is drawn above; it is also pushed left to stay inside the right edge.
        if((iY0+kX0+10) > aHeight)kq = iY0 - kX0 - iT - 3;
        else                kq = iY0+3; 
        if((iX0+hx+5)   > aWidth )iX0= aWidth-hx-5;
        g.fillRect  (iX0,kq,hx+3,kX0+5);
        g.setColor  (new Color(0));
        g.drawRect  (iX0,kq,hx+3,kX0+5);
        // Text 
        int wy=kq;
        g.setColor  (new Color(0));
        g.setFont   (wFontH);
        for(int i=0;i <= ty;i++)
         {wy = wy+wMetricsH.getHeight();
          g.drawString  (aT[i],iX0+2,wy);
          }
        g.setFont   (wFont);
        return;       
        }  
     
   // Load current file -> dList
   public void readFile(String sfic)
       {// Read annual datatable
        int       iNum=0;
        DataInputStream dis;
        String    sLine;
        dis = null;
        iActif = -1;
        // The list and selection are cleared first, so a failed read leaves an empty calendar.
        dList.removeAllElements();
        try {
            // The name is resolved against the code base; if opening fails, bLoc switches to
            // parameters named sfic followed by 0, 1, 2 and so on.
            dis = new DataInputStream((new URL(getCodeBase(),sfic)).openStream());
            bLoc = false;   
            }
         catch (Exception e)
          {dis = null;
           bLoc = true;
           }
        
        while(true) 
           {// Read File
           ev_l el = new ev_l();
           if (bLoc)
              {sLine = getParameter(sfic+iNum);
               iNum++;
               }
           else
              {try {sLine = dis.readLine();}
               catch (Exception e) {break;}
               }
           // Reading stops at the first line that ev_l.get rejects, or when readLine throws;
           // entries keep their read order with no sorting, and both searches need ascending
           // dates.
           if (el.get(el,sLine,cSep)== false)break; 
           dList.addElement(el);
           }
         if (dis != null)try {dis.close();} catch (Exception e) {}
         iMax = dList.size();
         repaint();
        }
        
   // Verify if day date has and event
   private boolean validDate(int nc)
    {// Verify if an event exists for this day
     // Checks the day for cell nc, or for the codes -20 and -10, against dList, leaving iPos at
     // the match or insertion point and setting bAct and iAct.
     long        lDate = pDate.getTime();
     String      sDate;   
     
     // -20 picks a day 31 days after the 1st, which falls in the next month; -10 picks the last
     // day of the previous month.
     if(nc == -20)lDate = lDate + lDay*31;
     else if(nc == -10)lDate = lDate - lDay;
     else lDate = lDate+lDay*(nc+1-jSem);
     if (new Date(lDate).getHours()!= 0)lDate = lDate + lDay/24;
     // Construct date
     Date wd= new Date(lDate);
     int ik = wd.getYear();
     // getYear counts from 1900, so small values become the full year; the key is year, two-digit
     // month and two-digit day, so string order equals date order.
     if(ik < 900)ik = 1900+ik;
     sDate= ""+ik;
     ik     =      wd.getMonth();
     ik     =      1+ik;
     if(ik  <       10)sDate = sDate+"0";
     sDate= sDate+ik;
     ik = wd.getDate();
     if(ik  <       10)sDate = sDate+"0";
     sDate= sDate+ik;
     // Search in dList
     iPos= 0;
     // Linear scan to the first entry not before the key; with an empty list ik still holds the
     // day of month, never 0, so bAct comes out false.
     while (iPos < iMax)
           {ik = sDate.compareTo(((ev_l)dList.elementAt(iPos)).dEvt);
            if(ik <= 0)  break;
            iPos++;
            }
     
     bAct = (ik==0);         
     // Without a match iAct keeps its previous value, so callers test bAct first.
     if(bAct)iAct = iPos;
     return bAct;
     }      
        
   // Update the status of the button
   public void selDate(int nc)
    {if (nc == -99)iActif = dDate.getDate()+jSem-2;
     if (iActif > -1)
          {dest = formURL(iActif,true);
           showStatus (dest);
          }
    }
    
  
   /**
    * Paints the whole applet into the buffer, then copies it to the screen in one drawImage;
    * synchronized so two updates never draw into offScreen at once.
    */
   public synchronized void update(Graphics g) 
        {if (offScreen != null) 
           {paintApplet(offScreen);
            g.drawImage(buffer,0,0,this);
            }
         else paintApplet(g);
         }
       
        
   public void paintApplet(Graphics g) 
    {int kq;
     int[] xPoints = {0,0,0};
     int[] yPoints = {0,0,0};
     String  cTitle = new String("");     
     int i;
     
     // Background
     if(bgimg == null)
       {g.setColor  (new Color(bC_a));
        g.fill3DRect(0,0,aWidth,aHeight,true);      
        g.fill3DRect(1,1,aWidth-2,aHeight-2,true);      
        // Calendar Title
        g.setColor  (new Color(bC_i));
        g.fillRect  (3,3,aWidth-5,2+iT);
        g.draw3DRect(3,3,aWidth-7,2+iT,false);
        }
      else g.drawImage(bgimg,0,0,this);
     
     // Bullets /Next/Previous
     g.setColor   (new Color(bC_a));
     g.fillRect   (6,6,12,iT-4);
     g.fillRect   (aWidth-21,6,12,iT-4);
     // The arrow boxes and the info box are drawn sunken while hovered.
     g.draw3DRect (6,6,12,iT-4,iActif!=-10); 
     g.draw3DRect (aWidth-21,6,12,iT-4,iActif!=-20);
     if(bReg==false) 
        {g.draw3DRect (aWidth-21,aHeight-iT+1,12,iT-5,iActif!=-30);
         g.setColor   (new Color(tC_w));
         g.drawString ("?",aWidth-18,aHeight-5);
        }

     g.setColor (new Color(tC_w));
     // Baseline that centres the title text in the iT-high title bar.
     kq = (iT-wMetrics.getHeight())/2+wMetrics.getHeight()+2;
     // Right-pointing triangle for the next month; the same y points are then reused for the left
     // one.
     xPoints[0] = aWidth-17;        //-
     xPoints[1] = xPoints[0];         
     xPoints[2] = aWidth-11;        //-
     yPoints[0] = 4+iT/6;
     yPoints[1] = 4+5*iT/6;         //-
     yPoints[2] = 4+iT/2;
     g.fillPolygon(xPoints,yPoints,3);//->
    
 
     xPoints[0] = 16;        //-
     xPoints[1] = xPoints[0];         
     xPoints[2] = 10;        //-
     g.fillPolygon(xPoints,yPoints,3);//<-
     g.setColor (new Color(tC_a));
     // Month and year title
     cTitle = cTitle + sM [dDate.getMonth()]+ "  "+(1900+dDate.getYear());
     g.drawString(cTitle,(aWidth-wMetrics.stringWidth(cTitle))/2,kq);
   
     // Event date
     if(iActif > -1)
     {Date dw = new Date(pDate.getTime()+lDay*(iActif+1-jSem));
      if (dw.getHours()!= 0)dw = new Date(dw.getTime()+lDay/24);
      cTitle = sD[dw.getDay()]+" "+dw.getDate()+" "+sM[dw.getMonth()]; 
      g.drawString  (cTitle,5,aHeight-5);
      }
    
     // Draw Calendar      
     g.setColor (new Color(tC_w));
      
     // Draw Headers
     if(bgimg == null)for(i=0;i<7;i++) 
       g.drawString (""+sD[i+iFD].charAt(0),8+(i+iWD)*iH,4+iT+iT);
     
     // Draw week numbers
     if (iWD==1)for(i=3;i<9;i++)
         {cTitle = ""+(jS1+i-3);if (jS1+i-3 == 0)cTitle = "53";
          else if(jS1+i-3 > 53)cTitle="1";
          // The label built above is right-aligned in the week column; a computed 0 was shown as
          // 53 and values over 53 as 1.
          g.drawString ((" "+cTitle),iH-3-wMetrics.stringWidth(cTitle),iT*i+4);
         }
     
     g.setColor (new Color(tC_a));
     // Cells are drawn in date order, so resetting iPos here lets drawEl's search continue forward
     // through dList instead of restarting for every cell.
     iPos   = 0;
      
     // 42 cells, six weeks.
     for(i=1;i<xMax+4;i++)
      {drawEl(g,i-1);
       }
     // The bubble comes last so it overlaps the cells, and only for the hovered event that
     // validDate found; drawEl has just set iX0 and iY0 if that event's cell was painted.
     if((iAct > -1)&&(iActif > -1)&&(bAct))
        drawBullet(g,((ev_l)dList.elementAt(iAct)).sHelp);
     }  
   
   public void start()
     {repaint();
      }
      
   // Draw one calendar cell   
   public void drawEl(Graphics g,int n0)    
       {String sn;
       
        int nI = 0;
        int nim= 0;
        // Cell n0 sits in row 3+n0/7, below the title and header rows, and in column n0%7, shifted
        // right by the week-number column.
        int k2 = 3 + n0/7;
        int k1 = n0%7 + iWD;
        // Draw caption
         g.setColor (new Color(bC_i));
         if(bgimg == null)g.fillRect (3+k1*iH,8+k2*iT-iT,iH,iT);
         Date d1 = new Date(pDate.getTime() + lDay*(n0+1-jSem));
         // One hour is added when the day offset crossed a daylight-saving change, as in formURL.
         if (d1.getHours()!= 0)d1 = new Date(d1.getTime()+lDay/24);
         nI    = 0;
         // The hovered cell gets a raised box, sunken while the button is held, and the bold font;
         // nI 1 selects the icon's hovered column.
         if (iActif == n0)
        {// Selected cell
          g.setColor (new Color(bC_s));
          g.fill3DRect(2+k1*iH+1,8+k2*iT-iT,iH-2,iT-1,!pressedButt);
          g.setFont (wFont2);
          nI    =  1;
          }
         else g.setFont  (wFont);
        
         // Build the yyyymmdd key and look for an event
         int wy = d1.getYear();
         if(wy < 900)wy = 1900+wy;
         sn= ""+wy;
         wy     =      d1.getMonth();
         wy     =      1+wy;
         if(wy  <       10)sn = sn+"0";
         sn= sn+wy;
         wy = d1.getDate();
         if(wy  <       10)sn = sn+"0";
         sn= sn+wy;
      
         // Continues from the previous cell's position; an empty list leaves wy as the day of
         // month, so bAppoint is false.
         while (iPos < iMax)
           {wy = sn.compareTo(((ev_l)dList.elementAt(iPos)).dEvt);
            if(wy <= 0)  break;
            iPos++;
            } 
     
         boolean bAppoint = (wy==0);
     
          // Days from the neighbouring months take the outside colours and never show events.
          if(d1.getMonth() != pDate.getMonth())
            {g.setColor  (new Color(bC_o));
             g.fillRect  (3+k1*iH,8+k2*iT-iT,iH,iT);
             g.setColor  (new Color(tC_o));
             }
          else if (!bAppoint)
              {// Standard cell
               if(iActif        ==    n0)g.setColor (new Color(tC_s));
               else                      g.setColor (new Color(tC_i));
               }
              else
                {int iC1 = ((ev_l)dList.elementAt(iPos)).iC1;
                 // When this cell holds the event chosen by validDate, the bubble anchor moves to
                 // the cell.
                 if(iPos               ==    iAct)
                   {iX0               = 4+k1*iH;
                    iY0               = 9+k2*iT;
                    }      
                 if(iC1                !=   -2)
                   {g.setColor (new Color(iC1));
                    g.fillRect (4+k1*iH,9+k2*iT-iT,iH-2,iT-2);
                    }
                 iC1    = ((ev_l)dList.elementAt(iPos)).iT1;
                 if(iC1                 ==   -2)
                                     iC1=tC_a;
                 g.setColor  (new Color(iC1));
       
                 // Only cells of the shown month reach here, so a matching day of month means
                 // dDate itself; nI becomes 2 or 3, the current-date icon columns.
                 if(d1.getDate() == dDate.getDate())
                   {// Selectioned item
                    if(nI> -1)nI = nI + 2;
                    }
                // Row iImg of the icon sheet, column nI; an index beyond the 39 cut cells, or a
                // cell with no image, draws nothing.
                nim =  nI+((ev_l)dList.elementAt(iPos)).iImg*4;
                if((nim>-1)&&(nim < xMax)&&(img[nim]!=null)) 
                      g.drawImage (img[nim],6+k1*iH,7+k2*iT-hImg,this);
                } 
       
         // Draw Date caption
         int iW = wMetrics.stringWidth("00");
         // Days with an event are underlined.
         if (bAppoint == true)
              g.drawLine(k1*iH+iH-iW,k2*iT+6,k1*iH+iH,k2*iT+6);

         // Day numbers are right-aligned and padded to two digits.
         if (d1.getDate()<10)
           g.drawString ("0"+d1.getDate(),k1*iH+iH-iW,k2*iT+4);
         else 
           g.drawString (""+d1.getDate(),k1*iH+iH-iW,k2*iT+4);
        
         // Restores the font changed for the selected cell.
         g.setFont(wFont);
         return;
        }
    
   public String getAppletInfo()
          {return "tcalevent v1.15 * Calendar Applet by J. SAMPLE (1998)\r\n E-Mail : info@calendar-applet.example\r\nURL :"+sR;}

   public boolean mouseDown(Event evt,int x,int y)
    {pressedButt = true;
     return true;
     }
           
   // Structure initialization
   public void init()     
      {// Initialize time interval for 1 hour -> Day in ms
       setLayout(null);
       // The difference between two times an hour apart on the same day, times 24, gives
       // milliseconds per day, the unit for every day offset.
       lDay = (new Date(97,1,2,2,0,0)).getTime() - (new Date(97,1,2,1,0,0)).getTime();
       lDay = lDay * 24;
       String sz;
       sM   = new String[12];
       sD   = new String[8];
       // Default value for month names and days
       sM[0]= new String("January") ;
       sM[1]= new String("February");
       sM[2]= new String("March")    ;
       sM[3]= new String("April")    ;
       sM[4]= new String("May")      ;
       sM[5]= new String("June")     ;
       sM[6]= new String("July") ;
       sM[7]= new String("August");
       sM[8]= new String("September");
       sM[9]= new String("October")   ;
       sM[10]= new String("November") ;
       sM[11]= new String("December")  ;
       sD[0]= new String  ("Sunday")    ;
       sD[7]= sD[0];
       sD[1]= new String  ("Monday")   ;
       sD[2]= new String  ("Tuesday")  ;
       sD[3]= new String  ("Wednesday");
       sD[4]= new String  ("Thursday") ;
       sD[5]= new String  ("Friday")   ;
       sD[6]= new String  ("Saturday") ;
       sz = getParameter("csep");
       // Only the first character of csep is used.
       if      (sz != null)cSep  = sz.charAt(0);     
       sz = getParameter("startsunday");
       // Without startsunday the week starts on Monday; otherwise its number becomes iFD, so 0
       // starts the week on Sunday.
       if  (sz == null)iFD=1;
       else iFD = Integer.parseInt(sz);
      
       sz =getParameter("fontsize");
       int    im;
       int    jm = 12;
       // fontsize is a decimal point size, 12 by default; the help bubble font is always 11
       // points.
       if      (sz != null)jm    = Integer.parseInt(sz);
       sz = getParameter("font");
       if  (sz != null)
        {wFont   = new Font(sz,Font.PLAIN,jm);
         wFont2  = new Font(sz,Font.BOLD,jm);
         wFontH  = new Font(sz,Font.PLAIN,11);
         }
       // Without a font parameter the applet's own font serves for plain and bold alike.
       if (wFont == null)
          {wFont = getFont();
           wFont2= getFont();
           wFontH= new Font(getFont().getName(),Font.PLAIN,11);
           }
       sz = getParameter("weeknumber");
       if  (sz == null)iWD = 1;
       else iWD = 0;
       
       try
        {aWidth = size().width;
         aHeight= size().height;
       
	 buffer = createImage(aWidth,aHeight);
	 offScreen = buffer.getGraphics();
      
         // Column width is the applet width less a 6-pixel margin, shared by 7 day columns plus
         // the week column when shown.
         iH  = (aWidth-6)/(7+iWD);
         }
       catch(Exception e)
         {offScreen = null;
          }
         {// Default sizes for fonts
          wMetricsH = getFontMetrics(wFontH);
          wMetrics  = getFontMetrics(wFont);
          }
       // Row height is 120% of the font height.
       iT       = wMetrics.getHeight()*120/100;
       // Looking for atributes    
       sz = getParameter("bgcolor");
       // Colour parameters go through Integer.parseInt, so they are decimal RGB values; the
       // selected and outside colours and the week-day text fall back to other colours when
       // absent.
       if      (sz == null)bC_a = 0xafafaf;
       else bC_a = Integer.parseInt(sz) ;
       sz = getParameter("bgcolor2");
       if     (sz  == null)bC_i = 0xe0e0e0;
       else bC_i = Integer.parseInt(sz) ;
       sz = getParameter("bgcolor3");
       if     (sz  == null)bC_s = bC_i;
       else bC_s = Integer.parseInt(sz) ;
       sz = getParameter("bgcolor4");
       if     (sz  == null)bC_o = bC_i;
       else bC_o = Integer.parseInt(sz) ;
       
       sz = getParameter("t_col1");
       if      (sz == null)tC_a = 0x000000;
       else    tC_a = Integer.parseInt(sz) ;
       sz = getParameter("t_col2");
       if      (sz == null)tC_i = 0x909090;
       else    tC_i = Integer.parseInt(sz) ;
       sz = getParameter("t_col3");
       if      (sz == null)tC_s = tC_i;
       else    tC_s = Integer.parseInt(sz) ;
       sz = getParameter("t_col4");
       if      (sz == null)tC_w = tC_a;
       else    tC_w = Integer.parseInt(sz) ;
       sz = getParameter("t_col5");
       if      (sz == null)tC_o = tC_i;
       else    tC_o = Integer.parseInt(sz) ;
        
       sz = getParameter("target");
       if      (sz == null)targ = "_self";
       else    targ = sz;
                    
       sz = getParameter("link");
       if      (sz == null)sDest = "";
       else    sDest = sz;
      
       // Current date
       sz = getParameter ("current");
       // A current date that Date.parse accepts is shown instead of today; one it rejects falls
       // back to today.
       if (sz != null) 
          {try 
             {minDate = Date.parse(sz);
              dDate   = new Date(minDate);
              }
            catch (Exception e)
              {dDate   = new Date();
               }
           initDate (-99);
           }
         else  initDate (-1);
       // Automatic translation of the months
       for(im=1;im<13;im++)
        {sz = getParameter ("month"+im);
         if (sz != null)sM[im-1]= new String(sz);
         }
        for(im=1;im<8;im++)
        {sz = getParameter ("day"+im);
         if (sz != null)sD[im-1]= new String(sz);
         }
         sD[7]=sD[0];
         
         // The tracker blocks until the background and the icon sheet are loaded, so loadIcon can
         // read the sheet's size.
         MediaTracker tk = new MediaTracker(this);
         
      // Background
       sz = getParameter ("bgImg");
       if (sz != null)
         {bgimg  = getImage(getCodeBase(),sz);
          tk.addImage(bgimg,0);
          }
       else bgimg = null;
     
      // Illustration pict
       sz = getParameter ("icon");
       if (sz != null)
            {icoimg  = getImage(getCodeBase(),sz);
             tk.addImage(icoimg,1);
             }
            else icoimg  = null;
       try {tk.waitForAll();}
          catch(InterruptedException e) {}
       loadIcon();
       
       // Events are read last, and initDate(-99) then rebuilds the grid for the chosen date.
       sz = getParameter("file");
       if(sz!= null)readFile(sz);
       initDate(-99);
       }
      
        
   // Mouse management
   public boolean mouseMove(Event evt,int x,int y) 
   {int kq;
    // Maps the pointer to cell 7*row+column over the six rows below the headers: with iH 20, iT 14
    // and a week column, x 50 and y 70 fall in row 2, column 1, cell 15.
    if( (x > 3+iH*iWD) && (x < 3+iH*(7+iWD)) && (y > 8+iT+iT) && (y < 8+8*iT))
        kq = 7*((y-8-iT-iT)/iT)+((x-3-iH*iWD)/iH);
   else kq = -1;
   // Event properties
   iX0 = x;
   iY0 = y;
   
   // Previous
   if((x > 5)&&(x <18)&&(y > 5)&&(y < 2+iT))
        kq = -10;
    // Next
    else if((x > aWidth-20)&&(x < aWidth-9)&&(y > 5)&&(y < 2+iT))
        kq  = -20;
    // Info button
    else if((x > aWidth-20)&&(x < aWidth-9)&&(y > aHeight-iT+1)&&(y < aHeight-3))
        kq = bReg ? kq:-30;
    // Close          
    else if((y <  -1)&&(x > aWidth-21) &&(x < aWidth-5))kq = -40;
    // Work happens only when the target changes. Days and arrows are checked for events. The info
    // button shows its link, and cells refresh dest through selDate, while -1 leaves dest empty.
    if(iActif != kq)
     {if (kq > -30) validDate(kq);
      do
        {iActif = kq;
         dest = new String("");
         if(iActif==-30)
           {dest = new String(sR);    
            showStatus(dest);
            }
         else if (iActif>-30)selDate(kq);
         }
      while (false);
      repaint();
      }
     return true;
     }
}
