/*
 * Draws HUD and dialog overlays: digit strings cut from strip images, a progress mark, a
 * translucent panel, a dialog box that opens over several frames before showing its text, and
 * touch hit tests. Positions come from SpriteRenderer.getRegion rectangles shifted by the view
 * offset, so drawing and hit testing agree. Digit strips are loaded into GameManager fields on
 * first use and then reused. drawDialog and resetDialog share dialogTimer, dialogHeight and
 * textDone, so resetDialog must run before a new dialog for its opening to replay.
 */
package app.game;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudPainter {
   public static short pulseOffset = 0;
   /**
    * Opening countdown for drawDialog; it drops by 5 per call, so from 20 the panel opens fully on
    * the fourth call.
    */
   public static short dialogTimer = 20;
   public static short dialogHeight = 20;
   private static short[] regionTable = new short[45];
   public static int[] slotX = new int[4];
   public static int[] slotY = new int[4];
   public static int cursorX = 0;
   public static int cursorY = 0;
   private static int offsetX = 0;
   private static int offsetY = 0;
   private static int phaseCounter = 0;
   private static int blinkState = 0;
   private static int scrollX = 0;
   private static int scrollY = 0;
   private static int marginX = 10;
   private static int marginY = 10;
   private static boolean visible = true;
   private static short counter = 0;
   private static String dialogText = "";
   /**
    * Holds the last rectangle from SpriteRenderer.getRegion as x, y, width, height; each
    * region-based drawing call replaces it.
    */
   static short[] regionBuffer = new short[4];
   static Image[] digitImages = new Image[4];
   static Image backgroundImage;
   /**
    * Set by drawDialog once dialogTimer reaches zero and cleared only by resetDialog.
    */
   public static boolean textDone;
   static Image pendingImage;

   public static void resetDialog() {
      textDone = false;
      dialogTimer = 20;
      dialogHeight = 20;
      GameManager.dialogLines = null;
   }

   /**
    * Cells are 9 by 12 at x 9 × digit, so 305 reads x 27, 0 and 45 and places them 9 pixels apart;
    * negative values draw as 0.
    */
   public static void drawNumber(Graphics g, int value) {
      regionBuffer = SpriteRenderer.getRegion(1, 21);
      int startX = regionBuffer[0] - 1 - SpriteRenderer.viewX;
      int startY = regionBuffer[1] + 4 - SpriteRenderer.viewY;
      if (value < 0) {
         value = 0;
      }

      if (GameManager.bigDigitImage == null) {
         GameManager.bigDigitImage = MathUtil.loadImage("UI_shuzi_n");
      }

      Image activeImage = GameManager.bigDigitImage;
      String digits = String.valueOf(value);

      for(int i = 0; i < digits.length(); ++i) {
         g.drawRegion(activeImage, (digits.charAt(i) - 48) * 9, 0, 9, 12, 0, startX + i * 9, startY, 20);
      }

   }

   /**
    * The black bar sits (height - 2) × current / max below the region top and is height / max
    * tall: height 102, current 3 and max 10 give 30 and 10. max must be non-zero or the division
    * throws.
    */
   public static void drawProgressBar(Graphics g, int current, int max) {
      short[] AdrList = SpriteRenderer.getRegion(2, 16);
      int top = AdrList[1] - SpriteRenderer.viewY;
      int height = (AdrList[3] - 2) * current / max;
      g.setColor(0);
      g.fillRect(AdrList[0] - SpriteRenderer.viewX, top + height, AdrList[2], AdrList[3] / max);
   }

   /**
    * The top edge is fixed at y 98; the DirectGraphics polygon fill takes the colour with its
    * alpha byte.
    */
   public static void drawTranslucentPanel(Graphics g, int x, int w, int h) {
      DirectUtils.getDirectGraphics(g).fillPolygon(new int[]{x, x + w, x + w, x}, 0, new int[]{98, 98, 98 + h, 98 + h}, 0, 4, -1728053248);
   }

   /**
    * Call every frame until textDone. The box height is line height × (lines - 1) + 20, and the
    * fill spans dialogHeight × 2 - dialogTimer × 2 centred on y 180, so the panel grows outward
    * from the middle as the timer falls. Text wraps at 575 for the bitmap font and 505 otherwise.
    */
   public static void drawDialog(Graphics g, String content) {
      dialogTimer = (short)(dialogTimer - 5);
      if (dialogTimer <= 0) {
         dialogTimer = 0;
         textDone = true;
      }

      if (GameManager.useBitmapFont) {
         GameManager.dialogLines = MathUtil.wrapText(content, 575);
      } else {
         GameManager.dialogLines = MathUtil.wrapText(content, 505);
      }

      dialogHeight = (short)((GameManager.useBitmapFont ? Fonts.fontHeight : Fonts.boldFont.getHeight() - 1 - 8) * (GameManager.dialogLines.length - 1) + 20);
      int top = 180 - dialogHeight;
      MathUtil.fillTranslucentRect(g, 0, top + dialogTimer, 600, dialogHeight * 2 - dialogTimer * 2, -802610135);
      g.setColor(11265340);
      g.drawLine(0, 180 - dialogHeight + dialogTimer, 600, 180 - dialogHeight + dialogTimer);
      g.drawLine(0, 180 - dialogHeight - 1 + dialogTimer, 600, 180 - dialogHeight - 1 + dialogTimer);
      g.drawLine(0, dialogHeight + 180 - 1 - dialogTimer, 600, dialogHeight + 180 - 1 - dialogTimer);
      g.drawLine(0, dialogHeight + 180 - dialogTimer, 600, dialogHeight + 180 - dialogTimer);
      // the text is only drawn once the panel has fully opened
      if (dialogTimer == 0) {
         for(int i = 0; i < GameManager.dialogLines.length; ++i) {
            if (GameManager.useBitmapFont) {
               // Bitmap lines are centred on y 180: 3 lines with fontHeight 20 start at 160, 180
               // and 200.
               TextDraw.drawText(g, GameManager.dialogLines[i], 300, 180 - (Fonts.fontHeight >> 1) * (GameManager.dialogLines.length - 1) + Fonts.fontHeight * i, 3, 16764023);
            } else {
               g.setColor(16764023);
               g.drawString(GameManager.dialogLines[i], 300, 180 - dialogHeight + 3 + (Fonts.boldFont.getHeight() - 1) * i, 17);
            }
         }

      }
   }

   public static void drawTextInSlot(Graphics g, String text, int i) {
      regionBuffer = SpriteRenderer.getRegion(0, i);
      int startX = regionBuffer[0] - 1 - SpriteRenderer.viewX;
      int startY = regionBuffer[1] + 4 - SpriteRenderer.viewY;
      drawDigitString(g, text, startX, startY, 2);
   }

   /**
    * Styles 0 and 1 use 6-by-7 cells, style 2 uses 9-by-12 cells, and '/' takes the cell after the
    * ten digits. A space is skipped but keeps its slot because x is i × cell width; any other
    * style draws nothing.
    */
   public static void drawDigitString(Graphics g, String str, int x, int y, int style) {
      for(int i = 0; i < str.length(); ++i) {
         if (str.charAt(i) != ' ') {
            switch (style) {
               case 0:
                  if (GameManager.smallDigitImage == null) {
                     GameManager.smallDigitImage = MathUtil.loadImage("UI_shuzi");
                  }

                  g.drawRegion(GameManager.smallDigitImage, str.charAt(i) == '/' ? 60 : 6 * (str.charAt(i) - 48), 0, 6, 7, 0, x + i * 6, y, 20);
                  break;
               case 1:
                  if (GameManager.smallDigitDownImage == null) {
                     GameManager.smallDigitDownImage = MathUtil.loadImage("UI_shuzi_down");
                  }
                  g.drawRegion(GameManager.smallDigitDownImage, str.charAt(i) == '/' ? 60 : 6 * (str.charAt(i) - 48), 0, 6, 7, 0, x + i * 6, y, 20);
                  break;
               case 2:
                  if (GameManager.bigDigitImage == null) {
                     GameManager.bigDigitImage = MathUtil.loadImage("UI_shuzi_n");
                  }

                  g.drawRegion(GameManager.bigDigitImage, str.charAt(i) == '/' ? 90 : (str.charAt(i) - 48) * 9, 0, 9, 12, 0, x + i * 9, y, 20);
                  break;
            }
         }
      }

   }

   /**
    * The image holds ten equal cells ordered 1 to 9 then 0, so '0' is cell 9 and digit d is cell d
    * - 1. Multi-digit numbers start 5 pixels further left and step by w - space; in a 100-wide
    * image, 20 reads x 10 then 90.
    */
   public static void drawImageNumber(Graphics g, Image img, int num, int startX, int startY, int space) {
      String str = String.valueOf(num);
      int w = img.getWidth() / 10;
      if (str.length() > 1) {
         startX -= 5;
      }

      for(int i = 0; i < str.length(); ++i) {
         g.drawRegion(img, (str.charAt(i) == '0' ? 9 : str.charAt(i) - 48 - 1) * w, 0, w, img.getHeight(), 0, startX + (w - space) * i, startY, 20);
      }

   }

   /**
    * Shifts the world-space region by the view offset, the same way the drawing methods place it,
    * before testing the touch point.
    */
   public static boolean isTouchInRegion(int group, int region, int tx, int ty) {
      short[] AdrList = SpriteRenderer.getRegion(group, region);
      int left = AdrList[0] - SpriteRenderer.viewX;
      int top = AdrList[1] - SpriteRenderer.viewY;
      int right = AdrList[2] + AdrList[0] - SpriteRenderer.viewX;
      int bottom = AdrList[3] + AdrList[1] - SpriteRenderer.viewY;
      return MathUtil.containsPoint(tx, ty, left, top, right, bottom);
   }
}
