/*
 * Runs the title screen as a state machine keyed by menuState: 0 is the main list, 1 and 2 hand
 * input and drawing to GameMenu's save menu, 3 is a two-option sound setting, and 4 and 5 show
 * framed panels. updateMenu reads InputHandler keys, drawMenu paints the current state, and
 * handlePointer maps touches onto the same states, sometimes by injecting key codes. savedIndex
 * remembers the main-list row so leaving a sub-state restores it. The story intro runs through
 * drawStory and updateStory, which share storyPhase, storyTimer and the fade fields; initMenu
 * loads the menu sprites and resetState releases them.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.billing.ResourcePaths;
import yc.billing.ShopManager;

public final class MenuScreen {
   /**
    * 0 main list, 1 and 2 save menu, 3 sound setting, 4 and 5 panels; any other value draws and
    * updates nothing.
    */
   public static byte menuState;
   public static int selectedIndex;
   /**
    * Main-list row that opened the current sub-state; copied back into selectedIndex when
    * returning to state 0.
    */
   public static int savedIndex;
   /**
    * Touch-triggered close: 1, 2 or 3 picks the highlight drawMenu shows, actionTimer counts the
    * frames before the key is injected, and 0 means none is pending.
    */
   public static int pendingAction = 0;
   public static int actionTimer = 0;
   public static boolean hintShown = false;
   public static boolean subMenuOpen = false;
   static int scrollY = 0;
   static int scrollX = 0;
   static int offsetX = 0;
   static int offsetY = 0;
   static int pageIndex = 0;
   static int pageOffset = 0;
   static boolean introPlaying = true;
   static byte subState = 0;
   public static int tick = 0;
   public static short firstAction = 0;
   static int frameCounter = 0;
   static short[] firstCursor = new short[2];
   static short[] secondCursor = new short[2];
   static short[] thirdCursor = new short[2];
   public static byte transitionState = 0;
   /**
    * Half-height reached so far by drawSlidingPanel's opening; grows by 8 per call and is not
    * reset by that method.
    */
   public static int slideOffset = 8;
   public static int overlayColor = -1358102484;
   public static int whiteColor = 16777215;
   public static int accentColor = 2434103;
   /**
    * Slot of the slider cursor; setting it to cursorLimit makes drawCursorSlider restart the slide
    * from -2 or 2.
    */
   public static byte cursorIndex = 0;
   public static byte cursorLimit = 100;
   /**
    * Rows per box id, read as x at [1], y at [2], width at [3] and height at [4]; the first entry
    * is the panel and the second, where present, the slider track.
    */
   private static int[][][] layoutTable = new int[][][]{{{-1, 8, 240, 584, 90}, {-1, 2, 267, 103, 15}}, {{-1, 8, 240, 584, 90}, {-1, 483, 267, 103, 15}}, {{-1, 0, 302, 600, 58}, {-1, 0, 286, 16, 16}}, {{-1, 8, 116, 584, 78}}};
   /**
    * Alpha of the black fade over the story, lowered by 8 per frame while fadeState is 1.
    */
   private static short fadeAlpha = 255;
   /**
    * Alpha of the black veil over the story picture; coverFadeStep is subtracted each frame, so
    * positive steps reveal the picture and negative ones darken it.
    */
   private static short coverAlpha = 255;
   private static byte coverFadeStep = 0;
   public static Hashtable imageCache = new Hashtable();
   public static Hashtable textCache = new Hashtable();
   public static Image moreGameImage;
   /** Items and equipment kept in the store, as the trade page lists them. */
   public static Vector stockItems = new Vector(), stockEquips = new Vector();
   public static String[] menuItems = new String[]{"开始游戏", "继续游戏", "设置", "帮助", "关于"};
   private static Image[] frameImages = new Image[2];
   private static int storyTimer;
   private static byte storyPhase;
   /**
    * Pixel length of the scrolling story text as returned by MathUtil.drawScrollingText; the story
    * ends when storyTimer comes within 70 of it.
    */
   private static int storyLength;
   private static byte fadeState;
   private static int itemHeight = 21;
   public static boolean slideDone;
   public static boolean paused = false;
   private static final String[] soundLabels = new String[]{"声音开启", "声音关闭"};
   private static int itemCount = 0;
   static boolean ready = true;
   static int introFrame = 0;

   /**
    * Resets the list and the intro animation, loads the menu sprite set, clears game variable 44
    * and starts sound 2 looping (-1).
    */
   public static void initMenu() {
      selectedIndex = 0;
      ScreenFlags.redrawAll = true;
      frameCounter = 0;
      GameManager.loadSprites(ResourcePaths.uires, new int[1], GameManager.menuSprites, GameManager.menuSpriteData);
      firstAction = 0;
      GameManager.gameVars[44] = 0;
      GameManager.soundManager.play(2, -1);
      moreGameImage = MathUtil.loadImageOnce("moregame_sms", moreGameImage);
   }

   /**
    * Paints the main menu under every state's overlay, then runs the touch delay: while
    * pendingAction is set it highlights the tapped button and, once actionTimer reaches 0 (three
    * frames after handlePointer set it), sends key 7 to the canvas so the close goes through
    * normal key handling.
    */
   public static void drawMenu(Graphics g) {
      switch (menuState) {
         case 0:
            drawMainMenu(g);
            break;
         case 1:
         case 2:
            GameManager.drawBackground(g, 0);
            drawMainMenu(g);
            GameMenu.paintSaveMenu(g);
            break;
         case 3:
            drawMainMenu(g);
            SkillMenuController.drawSectionFrame(g, 12);
            SpriteRenderer.drawHighlight(g, 12, selectedIndex + 7);
            break;
         case 4:
         case 5:
            drawMainMenu(g);
            SkillMenuController.drawSectionFrame(g, 10);
            if (menuState == 4) {
               SkillMenuController.drawSectionFrame(g, 11);
            } else {
               SkillMenuController.drawSectionFrame(g, 13);
            }
      }

      if (pendingAction != 0) {
         switch (pendingAction) {
            case 1:
               SpriteRenderer.drawHighlight(g, 12, 6);
               break;
            case 2:
               SpriteRenderer.drawHighlight(g, 11, 3);
               break;
            case 3:
               SpriteRenderer.drawHighlight(g, 13, 5);
         }

         --actionTimer;
         if (actionTimer <= 0) {
            pendingAction = 0;
            actionTimer = 0;
            CMIDlet.canvas.keyPressed(7);
         }
      }

   }

   /**
    * boxId must be one of getLayout's four ids; any other id gives null and the row lookup throws.
    */
   public static final void drawLayoutBox(Graphics g, int boxId) {
      int[][] boxLayout = getLayout(boxId);
      drawSlidingPanel(g, boxLayout[0]);
   }

   /**
    * Each call opens the panel further: slideOffset grows by 8 until it reaches half the layout
    * height, then is clamped and slideDone is set. For the 90-tall box it goes 16, 24, 32, 40, 48,
    * then snaps to 45. The fill and top corners move up by slideOffset from the box's vertical
    * centre while the bottom pieces move down by it, so the frame expands from the middle.
    * Transform 2 mirrors the right-hand pieces cut from GameManager.frameImage.
    */
   public static final void drawSlidingPanel(Graphics g, int[] layoutEntry) {
      if (slideOffset < layoutEntry[4] >> 1) {
         slideOffset += 8;
      } else {
         slideOffset = layoutEntry[4] >> 1;
         slideDone = true;
      }

      int panelX = layoutEntry[1] - 4;
      int panelY = layoutEntry[2] + layoutEntry[4] / 2 - slideOffset + 28;
      int panelW = layoutEntry[3] + 8;
      int panelH = layoutEntry[4] / 2 - 5 + slideOffset;
      MathUtil.fillTranslucentRect(g, panelX, panelY, panelW, panelH, overlayColor);
      g.drawRegion(GameManager.frameImage, 0, 0, 30, 27, 0, layoutEntry[1] - 8, layoutEntry[2] + layoutEntry[4] / 2 - slideOffset + 28, 0);
      g.drawRegion(GameManager.frameImage, 0, 0, 30, 27, 2, layoutEntry[1] - 8 + 600 - 30, layoutEntry[2] + layoutEntry[4] / 2 - slideOffset - 4 + 32, 0);
      g.drawRegion(GameManager.frameImage, 29, 0, 31, 21, 0, layoutEntry[1] - 9, layoutEntry[2] + layoutEntry[4] / 2 + slideOffset + 6, 0);
      g.drawRegion(GameManager.frameImage, 29, 0, 31, 21, 2, layoutEntry[1] - 8 + 600 - 30, layoutEntry[2] + layoutEntry[4] / 2 + slideOffset + 6, 0);

      int sideCount = 15;
      int repeatX;
      // The top border is 15 copies of a 37-pixel strip starting at x + 18, 555 pixels in all.
      for(repeatX = 0; repeatX < 15; ++repeatX) {
         g.drawRegion(GameManager.frameImage, 30, 20, 37, 3, 0, repeatX * 37 + (layoutEntry[1] - 8 + 26), layoutEntry[2] + layoutEntry[4] / 2 - slideOffset - 5 + 32, 0);
      }

      // the height of the side borders follows the number of choice lines shown
      if (GameManager.choiceLines == null) {
         sideCount = 3;
      } else {
         // Lengths other than 2 or 3 leave sideCount at 15, the value the top border loop used.
         switch (GameManager.choiceLines.length) {
            case 2:
               sideCount = 2;
               break;
            case 3:
               sideCount = 4;
               break;
         }
      }

      // Left and right borders are stacks of 15-pixel pieces starting 59 pixels below the moving
      // top edge.
      for(repeatX = 0; repeatX < sideCount; ++repeatX) {
         g.drawRegion(GameManager.frameImage, 60, 0, 6, 15, 0, layoutEntry[1] - 7, repeatX * 15 + (layoutEntry[2] + layoutEntry[4] / 2 - slideOffset - 4 + 59), 0);
      }

      for(repeatX = 0; repeatX < sideCount; ++repeatX) {
         g.drawRegion(GameManager.frameImage, 60, 0, 6, 15, 2, layoutEntry[1] - 8 + 600 - 7, repeatX * 15 + (layoutEntry[2] + layoutEntry[4] / 2 - slideOffset - 4 + 59), 0);
      }

      // Bottom trim: 8 pieces stepping left from the right edge and 8 stepping right from the
      // left, meeting at the mirrored centre ornament drawn next.
      for(repeatX = 0; repeatX < 8; ++repeatX) {
         g.drawRegion(GameManager.frameImage, 65, 0, 32, 9, 0, layoutEntry[1] - 8 + 600 - 61 - repeatX * 31, layoutEntry[2] + layoutEntry[4] / 2 + slideOffset + 17, 0);
      }

      for(repeatX = 0; repeatX < 8; ++repeatX) {
         g.drawRegion(GameManager.frameImage, 65, 0, 32, 9, 0, repeatX * 31 + (layoutEntry[1] + 20), layoutEntry[2] + layoutEntry[4] / 2 + slideOffset + 17, 0);
      }

      g.drawRegion(GameManager.frameImage, 65, 10, 38, 10, 0, layoutEntry[1] + 262, layoutEntry[2] + layoutEntry[4] / 2 + slideOffset + 16, 0);
      g.drawRegion(GameManager.frameImage, 65, 10, 38, 10, 2, layoutEntry[1] + 300, layoutEntry[2] + layoutEntry[4] / 2 + slideOffset + 16, 0);
   }

   /**
    * In the main list, regions 3 to 7 of group 10 are the five rows: a touch selects the row and
    * injects key 6 through game.keyPressed. A touch outside the rows but inside the fixed box {0,
    * 80, 94, 141} opens the more-games link.
    */
   public static void handlePointer(GameManager game, int x, int y) {
      int i;
      switch (menuState) {
         case 0:
            for(i = 0; i < 5; ++i) {
               if (HudPainter.isTouchInRegion(10, i + 3, x, y)) {
                  selectedIndex = i;
                  game.keyPressed(6);
                  GameManager.soundManager.play(12, 1);
                  return;
               }
            }

            if (MathUtil.containsPointInBox(x, y, new short[]{0, 80, 94, 141})) {
               ShopManager.showMoreGames();
            }
            break;
         case 1:
         case 2:
            GameMenu.handlePointer(game, x, y);
            break;
         case 3:
            // Close buttons do not act at once: they set pendingAction and a 3-frame timer that
            // drawMenu counts down.
            if (HudPainter.isTouchInRegion(12, 6, x, y)) {
               pendingAction = 1;
               actionTimer = 3;
               GameManager.soundManager.play(11, 1);
            } else {
               for(i = 0; i < 2; ++i) {
                  // Touching the sound option already selected injects key 5; touching the other
                  // one only moves the selection.
                  if (HudPainter.isTouchInRegion(12, i + 7, x, y)) {
                     if (selectedIndex == i) {
                        game.keyPressed(5);
                        GameManager.soundManager.play(12, 1);
                     } else {
                        selectedIndex = i;
                        GameManager.soundManager.play(11, 1);
                     }
                     break;
                  }
               }
            }
            break;
         case 4:
            if (HudPainter.isTouchInRegion(11, 3, x, y)) {
               pendingAction = 2;
               actionTimer = 3;
               GameManager.soundManager.play(11, 1);
            }
            break;
         case 5:
            if (HudPainter.isTouchInRegion(13, 5, x, y)) {
               pendingAction = 3;
               actionTimer = 3;
               GameManager.soundManager.play(11, 1);
            }
      }

   }

   /**
    * Maps the box ids 327680 to 327683 to layoutTable rows in that order; any other id returns
    * null.
    */
   public static final int[][] getLayout(int id) {
      int[][] r = null;
      switch (id) {
         case 327680:
            r = layoutTable[0];
            break;
         case 327681:
            r = layoutTable[1];
            break;
         case 327682:
            r = layoutTable[2];
            break;
         case 327683:
            r = layoutTable[3];
      }

      return r;
   }

   /**
    * Releases the menu sprites only when both arrays exist, so calling it before initMenu skips
    * the release.
    */
   public static void resetState() {
      selectedIndex = 0;
      GameManager.dialogVisible = false;
      frameCounter = 0;
      MathUtil.cachedText = null;
      if (GameManager.menuSprites != null && GameManager.menuSpriteData != null) {
         GameManager.releaseSprites(new int[1], GameManager.menuSprites, GameManager.menuSpriteData);
      }

   }

   /**
    * In phase 0 each frame scrolls the text up one pixel (its top is 120 minus the incremented
    * storyTimer), frames it with the cover and its 180-degree rotated copy, and schedules pictures
    * by storyTimer: at 5 the first loads and clears by 20 per frame, at 80 it darkens by 10, at
    * 155 it is dropped, at 160 the second loads clearing by 40, and at 250 it darkens by 20. Phase
    * 1 switches to state 0.
    */
   public static void drawStory(Graphics g) {
      GameManager.drawBackground(g, 0);
      switch (storyPhase) {
         case 0:
            storyLength = MathUtil.drawScrollingText(g, "剑士雷迪尔平静的生活随着和女精灵卡琳娜的相遇而结束，为了帮助卡琳娜寻找水晶顺便寻找失踪已久的师傅，雷迪尔带上手中的利剑踏上了旅途。&当他用手中的利剑战胜途中一个个强大的敌人时，几十年前那段黑暗的历史，也伴随着一个个的胜利，悄然付出水面。&什么才是绝对的正义或邪恶？它以极端的方式，拷问着大陆上的每一个幸存者的心灵......", 120 - ++storyTimer, new short[]{-1, 120, 210, 360, 130}, 16764536);
            g.drawImage(GameManager.dialogCover, 300, 210, 17);
            g.drawRegion(GameManager.dialogCover, 0, 0, GameManager.dialogCover.getWidth(), GameManager.dialogCover.getHeight(), 3, 300, 350, 33);
            switch (storyTimer) {
               case 5:
                  if (GameManager.storyImage == null) {
                     coverAlpha = 255;
                     GameManager.storyImage = MathUtil.loadImage("gushi1");
                     coverFadeStep = 20;
                  }
                  break;
               case 80:
                  coverFadeStep = -10;
                  break;
               case 155:
                  GameManager.storyImage = null;
                  break;
               case 160:
                  if (GameManager.storyImage == null) {
                     coverAlpha = 255;
                     GameManager.storyImage = MathUtil.loadImage("gushi2");
                  }

                  coverFadeStep = 40;
                  break;
               case 250:
                  coverFadeStep = -20;
            }

            if (GameManager.storyImage != null) {
               g.drawImage(GameManager.storyImage, 300, 4, 17);
               // The clamps keep the alpha within 0 to 255; from 255 a step of 20 reaches 0 on the
               // 13th frame.
               coverAlpha = (short)(coverAlpha - coverFadeStep);
               if (coverAlpha < 0) {
                  coverAlpha = 0;
               }

               if (coverAlpha > 255) {
                  coverAlpha = 255;
               }

               // The alpha goes into the top byte with zero colour bits, giving a black veil over
               // the picture area.
               MathUtil.fillTranslucentRect(g, 0, 0, 600, 210, coverAlpha << 24);
            }

            // The story ends 70 pixels before the text length is used up, moving to phase 1 and
            // starting the fade.
            if (storyTimer + 70 >= storyLength) {
               storyTimer = 0;
               storyPhase = 1;
               fadeState = 1;
            }
            break;
         case 1:
            GameManager.changeState(0);
      }

      // From 255 the overlay is drawn 31 times, at alpha 247 down to 7; when it goes negative
      // fadeState becomes -1 and nothing more is drawn.
      switch (fadeState) {
         case 1:
            fadeAlpha = (short)(fadeAlpha - 8);
            if (fadeAlpha >= 0) {
               MathUtil.fillTranslucentRect(g, 0, 0, 600, 360, fadeAlpha << 24);
               return;
            }

            fadeState = -1;
         default:
      }
   }

   /**
    * Slides the slider cursor back to slot 0: for box 327680, cursorLimit resets it to -2 and
    * later calls step -2, -1, 0; for 327681 it resets to 2 and steps 2, 1, 0. Once at 0 it stays
    * there. boxId needs a second layout row, so only 327680 to 327682 work. The image and
    * sliderLabel sit cursorIndex half-widths of the track from its left edge.
    */
   public static void drawCursorSlider(Graphics g, int boxId) {
      int[] layoutEntry = getLayout(boxId)[1];
      switch (boxId) {
         case 327680:
            if (cursorIndex == cursorLimit) {
               cursorIndex = -2;
            } else {
               cursorIndex = (byte)(++cursorIndex < 0 ? cursorIndex : 0);
            }
            break;
         case 327681:
            if (cursorIndex == cursorLimit) {
               cursorIndex = 2;
            } else {
               cursorIndex = (byte)(--cursorIndex > 0 ? cursorIndex : 0);
            }
      }

      int seg = layoutEntry[3] >> 1;
      g.drawImage(GameManager.sliderImage, layoutEntry[1] + cursorIndex * seg + 2, layoutEntry[2] + layoutEntry[4] - 14, 36);
      TextDraw.drawText(g, GameManager.sliderLabel, seg * cursorIndex + layoutEntry[1] + seg + 7, layoutEntry[2] - 26, 17, 16776960);
   }

   public static void updateMenu() {
      String[] options;
      int selected;
      switch (menuState) {
         case 0:
            // While the sub-menu flag is set only its two keys are handled and the list does not
            // move.
            if (subMenuOpen) {
               if (InputHandler.isPressed(327680)) {
                  InputHandler.clear();

                  // Any exception from the sleep or from openPlatformUrl is ignored and the
                  // sub-menu stays open.
                  try {
                     Thread.sleep(100L);
                     GameData2.openPlatformUrl();
                  } catch (Exception e) {
                  }
               }

               if (InputHandler.isPressed(131072)) {
                  InputHandler.clear();
                  subMenuOpen = false;
               }
               break;
            }

            options = menuItems;
            selected = selectedIndex;
            // Key 10 moves down with wrap-around: with five entries, row 4 goes to 0.
            if (InputHandler.isPressed(10)) {
               // move down, skipping empty entries
               for(selected = (selected + 1) % options.length; options[selected] == null || options[selected].equals(""); selected = selected % options.length) {
                  ++selected;
               }
            } else if (InputHandler.isPressed(5)) {
               --selected;
               if (selected < 0) {
                  selected = options.length - 1;
               }

               while(options[selected] == null || options[selected].equals("")) {
                  --selected;
                  if (selected > options.length - 1) {
                     selected = 0;
                  }
               }
            }

            selectedIndex = selected;
            if (InputHandler.isPressed(327680)) {
               InputHandler.clear();
               // Rows 0 and 1 both prepare the game and open the save menu, differing only in
               // GameMenu.saveMenuMode and the state number; row 2 preselects the current sound
               // setting, 0 for on and 1 for off.
               switch (selectedIndex) {
                  case 0:
                     GameMenu.saveMenuMode = 0;
                     savedIndex = 0;
                     menuState = 1;
                     GameManager.prepareGame();
                     GameMenu.resetSaveMenu();
                     return;
                  case 1:
                     GameMenu.saveMenuMode = 1;
                     savedIndex = 1;
                     menuState = 2;
                     GameManager.prepareGame();
                     GameMenu.resetSaveMenu();
                     return;
                  case 2:
                     savedIndex = 2;
                     menuState = 3;
                     selectedIndex = GameManager.soundOn ? 0 : 1;
                     return;
                  case 3:
                     savedIndex = 3;
                     menuState = 4;
                     return;
                  case 4:
                     savedIndex = 4;
                     menuState = 5;
               }
            }
            break;
         case 1:
         case 2:
            GameMenu.updateSaveMenu();
            break;
         case 3:
            // 131072 leaves without changing the sound setting.
            if (InputHandler.isPressed(131072)) {
               InputHandler.clear();
               returnToMain();
            }

            // A direction key moves the cursor to the other of the two sound options.
            if (InputHandler.isPressed(15)) {
               selectedIndex = 1 - selectedIndex;
            }

            // Row 0 turns sound on and restarts sound 2 looping; row 1 stops every sound. Either
            // way the menu returns to the main list.
            if (InputHandler.isPressed(327680)) {
               if (selectedIndex == 0) {
                  GameManager.soundOn = true;
                  GameManager.soundManager.play(2, -1);
               } else {
                  GameManager.soundOn = false;
                  SoundManager.stopAll();
               }

               returnToMain();
            }
            break;
         case 4:
         case 5:
            updateSubMenu();
            break;
         default:
            break;
      }

   }

   /**
    * Draws the background and three menu animations, advancing each by one frame after drawing it.
    * firstAction starts at 0 and changes to 1 the first time advanceFrame leaves firstCursor at
    * {0, 0}; only after that are the row highlight and the more-games image drawn.
    */
   private static void drawMainMenu(Graphics g) {
      GameManager.drawBackground(g, 0);
      Animation.bindData(GameManager.menuSpriteData);
      GameManager.menuSprites[0].draw(g, firstAction, firstCursor[0], 178, 180, false);
      GameManager.menuSprites[0].draw(g, 2, secondCursor[0], 350, 70, false);
      GameManager.menuSprites[0].draw(g, 3, thirdCursor[0], 130, 100, false);
      GameManager.menuSprites[0].advanceFrame(firstAction, firstCursor);
      GameManager.menuSprites[0].advanceFrame(2, secondCursor);
      GameManager.menuSprites[0].advanceFrame(3, thirdCursor);
      if (firstCursor[0] == 0 && firstCursor[1] == 0) {
         firstAction = 1;
      }

      if (firstAction == 1) {
         SpriteRenderer.drawHighlight(g, 10, selectedIndex + 3);
         if (moreGameImage != null) {
            g.drawImage(moreGameImage, 0, 100, 0);
         }
      }

   }

   /**
    * Same effect as returnToMain, for callers outside this class.
    */
   public static void restoreSelection() {
      selectedIndex = savedIndex;
      menuState = 0;
   }

   private static void returnToMain() {
      selectedIndex = savedIndex;
      menuState = 0;
   }

   /**
    * 131072 closes the panel back to the main list, drops any dialog lines and clears
    * SkillMenuController.exitRequested. Keys 8 and 4 move selectedIndex within 0 to itemCount - 1
    * without wrapping.
    */
   public static void updateSubMenu() {
      if (InputHandler.isPressed(131072)) {
         InputHandler.clear();
         menuState = 0;
         GameManager.dialogLines = null;
         selectedIndex = savedIndex;
         SkillMenuController.exitRequested = false;
      }

      if (InputHandler.isPressed(8)) {
         if (selectedIndex < itemCount - 1) {
            ++selectedIndex;
         }
      } else if (InputHandler.isPressed(4) && selectedIndex > 0) {
         --selectedIndex;
      }

   }

   /**
    * Restarts the story from phase 0 and drops the picture; fadeAlpha, fadeState and coverAlpha
    * keep their values.
    */
   public static void resetStory() {
      storyPhase = 0;
      storyTimer = 0;
      GameManager.storyImage = null;
   }

   /**
    * Must run before drawStory, which draws dialogCover every frame of phase 0.
    */
   public static void loadStoryCover() {
      GameManager.dialogCover = MathUtil.loadImage("dialogCover");
   }

   /**
    * Key 16 skips the story: it restarts the fade from 255 and advances storyPhase. Once the phase
    * is past 0, by skipping or by drawStory finishing, each call switches to
    * GameManager.nextState.
    */
   public static void updateStory() {
      if (InputHandler.isPressed(16)) {
         fadeAlpha = 255;
         fadeState = 1;
         storyTimer = 0;
         ++storyPhase;
      }

      if (storyPhase > 0) {
         GameManager.changeState(GameManager.nextState);
      }

   }
}
