class ev_l {

   public String dEvt, sDesc, sHelp, sURL, sTarg = "";
   public int iC1 = -2, iT1 = -2, iImg = -10;

   // Splits sText at cDelim: small numbers fill iImg, iC1, iT1 in order,
   // other tokens fill dEvt, sDesc, sURL, sTarg; a later token starting with '?' is the help text.
   public boolean get(ev_l E, String sText, char cDelim) {
      int iA = 0, iC = 0, iP = 0, k, i, iV = 0;
      String sTok;
      if (sText == null)return false;
      while (true) {
         k = sText.indexOf(cDelim, iA);
         if (k > -1)
            sTok = new String(sText.substring(iA, k).trim());
         else
            sTok = new String(sText.substring(iA).trim());
         try {
            // parseInt accepts a sign, so "-3" fills a number slot; 18000101 itself still counts
            // as a number.
            iV = Integer.parseInt(sTok);
            // numbers above this look like dates and are kept as text
            if (iV > 18000101)
               i = 0;
            else
               i = 1;
         } catch (java.lang.NumberFormatException ex) {
            i = 0;
         }
         if (k > -1 || sTok.length() > 0) {
            // A '?' token becomes help text only after some text field is filled; as the first
            // text token it is stored as dEvt. The '?' is kept in sHelp.
            if (iC > 0 && sTok.startsWith("?")) {
               E.sHelp = new String(sTok);
            } else {
               if (i == 1) {
                  if (iP == 0)
                     E.iImg = iV;
                  if (iP == 1)
                     E.iC1 = iV;
                  if (iP == 2)
                     E.iT1 = iV;
                  // Numbers past the third are counted but not stored, as is text past the fourth.
                  iP++;
               } else {
                  if (iC == 0)
                     E.dEvt = new String(sTok);
                  if (iC == 1)
                     E.sDesc = new String(sTok);
                  if (iC == 2)
                     E.sURL = new String(sTok);
                  if (iC == 3)
                     E.sTarg = new String(sTok);
                  iC++;
               }
            }
         }
         if (k == -1) {
            if (iC + iP > 0 && E.dEvt != null)
               return true;
            return false;
         }
         // For example, "evt;3;desc;?x" gives dEvt "evt", iImg 3, sDesc "desc" and sHelp "?x".
         iA = k + 1;
      }
   }
}
