/*
 * Drives the in-game menu pages, chosen by the static `state` number: a stats page, skill
 * upgrades, a quest list, a settings page, a scene-warp selector, an equipment panel, a shop and a
 * purchase prompt. handleInput reads key masks from InputHandler, and handleTouch maps touch
 * points to layout regions through HudPainter. Both change the shared static fields, and render
 * then draws the page that `state` names from SpriteRenderer layout sections. Pages must be
 * switched through setState, because it clears the cursors of the page being left and builds what
 * the new page needs, such as the quest list and the digit image. Many touch buttons only set a
 * pending action with a four-step timer, which handleInput carries out later, so the pressed
 * highlight is drawn before the effect happens.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import yc.billing.BillingManager;
import yc.billing.ShopManager;

public final class SkillMenuController {
   /**
    * Set true only while render draws the flagged purchase prompt, and cleared again right after
    * that draw.
    */
   private static boolean overlayActive;
   public static int itemIndex;
   /**
    * True while the shop's confirmation panel (section 20) is shown; touching its confirm or
    * cancel region clears it.
    */
   public static boolean confirmPending;
   public static boolean bought;
   /**
    * While true, the skill and warp pages swallow every key, and any press dismisses the message;
    * a touch forwards key code 6 to the canvas instead.
    */
   public static boolean messageShowing;
   /**
    * Current page number, -1 until the first setState; handleInput and render both switch on it,
    * and a value with no case draws and handles nothing.
    */
   public static int state = -1;
   /**
    * The page before the latest setState; the shop's back region returns here when the player has
    * flag 16384.
    */
   public static int prevState = -1;
   public static int savedState = -1;
   /**
    * Steps left for the highlight of section 0 region 3. A touch sets it to 4, render counts it
    * down, and at zero it sends key code 7 to the canvas.
    */
   public static int messageTimer = 0;
   public static int flashCount = 0;
   private static boolean pendingClaim = false;
   /**
    * The avatar's animation cursor {frame, tick}. It is advanced after each draw, so the avatar
    * drawn each frame shows the frame reached during the frame before it.
    */
   static short[] avatarCursor = new short[2];
   /**
    * Stat indices shown on page 0 in text slots 14 to 18; entry 0 is drawn as stats[2]/stats[3]
    * and entry 2 gets a charge bonus added, so only the other entries are shown as stored.
    */
   private static short[] statIndices = new short[]{2, 7, 6, 8, 0};
   /**
    * Skill row 0 to 3 on the skill page; -1 means no row is selected, which is the only time the
    * page-switch keys work there.
    */
   public static int selectedIndex = -1;
   /**
    * Set by the confirm mask on a selected row; the next handleInput call tries the upgrade and
    * clears it.
    */
   public static boolean actionPending = false;
   public static int id = 0;
   /**
    * Digit image for skill levels, loaded once by the first setState(1) and then kept.
    */
   static Image skillIcon = null;
   /**
    * First avatar action for each skill page, indexed by selectedIndex + 1. Entry 0 is the action
    * with no skill selected. The skill's current level is added to it, so slot 1 at level 2 draws
    * action 13.
    */
   public static short[] skillPageActions = new short[]{0, 11, 14, 17, 20};
   public static String message = "";
   /**
    * Set by drawSkills to selectedIndex + 1 so that -1 maps to entry 0 of skillPageActions.
    */
   public static int idx = 0;
   private static int listOffset = 0;
   private static boolean listReady = false;
   /**
    * Quests shown on page 2, rebuilt by every setState(2) in the order type 1, then type 99, then
    * type 100.
    */
   private static Vector listItems = null;
   /**
    * Number of full three-row pages; extraPage adds one more page for a partial or empty list.
    */
   private static byte pageCount = 0;
   private static byte currentPage = 0;
   /**
    * Row 0 to 2 inside the current page; the shown quest index is currentPage * 3 + rowCursor.
    */
   private static byte rowCursor = 0;
   private static byte lastRow = -1;
   /**
    * Page arrow touched (1 back, 2 forward), kept for one draw so drawItemList can highlight
    * element 22 or 23; 0 means none.
    */
   private static int pageTurn = 0;
   private static int extraPage = 1;
   /**
    * Settings cursor from -1 to 5; at -1 the left/right masks switch pages instead of moving the
    * cursor.
    */
   private static int menuCursor = 0;
   private static int spareCounter = 0;
   /**
    * While true, the settings page hands its keys to MenuScreen.updateSubMenu and render draws the
    * exit prompt from section 11.
    */
   public static boolean exitRequested = false;
   private static boolean dialogOpen = false;
   private static boolean helpOpen = false;
   /**
    * Touched settings button waiting to run (1 exit prompt, 2 restart dialog, 3 restart, 4 close
    * dialog, 5 close exit prompt); 0 means none.
    */
   private static int pendingAction = 0;
   /**
    * Steps left before pendingAction runs; each touch sets it to 4.
    */
   private static int actionTimer = 0;
   /**
    * Row of requiredPoints, block of nine in warpTargets and index into sceneIds for the warp
    * page; it is never changed here.
    */
   public static int skillSlot = 0;
   /**
    * Index into GameManager.resources whose value is compared with requiredPoints before a warp.
    */
   public static int resourceIndex = 31;
   /**
    * Thresholds indexed [skillSlot][skillIndex]; for example, slot 1 entry 2 opens only once the
    * resource reaches 24.
    */
   public static int[][] requiredPoints = new int[][]{{9, 12, 15}, {18, 21, 24}, {28, 34, 35}};
   /**
    * Triples {scene, tileX, tileY} at skillSlot * 9 + skillIndex * 3; slot 0 entry 1 reads 8, 5,
    * 16.
    */
   public static int[] warpTargets = new int[]{6, 5, 16, 8, 5, 16, 11, 5, 16, 16, 5, 16, 18, 5, 16, 22, 11, 18, 26, 5, 16, 30, 5, 16, 33, 5, 16};
   /**
    * Layout section drawn for each skillSlot on the warp page.
    */
   public static short[] sceneIds = new short[]{7, 8, 9};
   public static int skillIndex = 0;
   /**
    * Equipment slot 0 to 4 on page 17; a change immediately previews it on avatar parts 3 and 0.
    */
   public static int selectedSlot = 0;
   public static int lastIndex = 0;
   /**
    * Equipment sub panel (section 18), opened by panelAction 1 for a slot whose unlocked entry is
    * false.
    */
   public static boolean subPanelOpen = false;
   /**
    * Upgrade panel (section 20), opened by panelAction 1 for a slot whose unlocked entry is true.
    */
   public static boolean upgradePanelOpen = false;
   /**
    * When true, setState(17) keeps selectedSlot 0 instead of taking the avatar's chargeLevel, and
    * the leave action goes to scene 8 rather than 4.
    */
   public static boolean equipping = false;
   /**
    * Bounds of section 17 element 20, fetched by setState(17); drawEquip positions the avatar with
    * them, so page 17 must be entered through setState.
    */
   private static short[] panelBounds = null;
   /**
    * Equipment button waiting to run (1 open panel, 2 leave, 3 and 4 close sub panel); it works
    * like pendingAction, with panelTimer as its delay.
    */
   private static int panelAction = 0;
   private static int panelTimer = 0;
   /**
    * Per equipment slot; slot 0 starts false and the rest true. The shop and equipment touches
    * branch on it, and drawEquip draws an overlay on every slot marked true.
    */
   public static boolean[] unlocked = new boolean[]{false, true, true, true, true};

   /**
    * Handles keys for the current page. Each case finishes its work and returns, so one call acts
    * on at most one page.
    */
   public static void handleInput() {
      switch (state) {
         case 0:
            // Mask 131072 leaves the menu for scene 4 on pages 0 to 3; on the warp page it leads
            // to scene 8.
            if (InputHandler.isPressed(131072)) {
               InputHandler.clear();
               GameManager.changeScene((byte)4);
            } else {
               // Masks 1032 and 260 cycle the tabs 0, 1, 2, 3 forward and backward; on pages 1 and
               // 3 this works only while nothing is selected.
               if (InputHandler.isPressed(1032)) {
                  InputHandler.clear();
                  setState(1);
                  return;
               }

               if (InputHandler.isPressed(260)) {
                  InputHandler.clear();
                  setState(3);
                  return;
               }
            }

            return;
         case 1: // 技能列表
            // The input is cleared after a dismissal so the same press does nothing else on this
            // page.
            if (messageShowing) {
               if (InputHandler.isAnyPressed()) {
                  messageShowing = false;
               }

               InputHandler.clear();
               return;
            } else {
               if (!actionPending) {
                  if (InputHandler.isPressed(131072)) {
                     InputHandler.clear();
                     GameManager.changeScene((byte)4);
                     return;
                  }

                  // Mask 65 moves up and can reach -1 (nothing selected), where it stays. Mask
                  // 4098 moves down and wraps from 3 to 0; from -1 it selects row 0.
                  if (InputHandler.isPressed(65)) {
                     if (selectedIndex != -1) {
                        --selectedIndex;
                     }
                  } else if (InputHandler.isPressed(4098)) {
                     if (selectedIndex != -1) {
                        ++selectedIndex;
                        selectedIndex %= 4;
                        return;
                     }

                     selectedIndex = 0;
                  } else if (InputHandler.isPressed(260)) {
                     if (selectedIndex == -1) {
                        InputHandler.clear();
                        setState(0);
                     }
                  } else if (InputHandler.isPressed(1032)) {
                     if (selectedIndex == -1) {
                        InputHandler.clear();
                        setState(2);
                     }
                  } else if (InputHandler.isPressed(327680)) {
                     if (selectedIndex != -1) {
                        actionPending = true;
                     } else {
                        selectedIndex = 0;
                     }
                  }
               } else {
                  // Skills are stored three tiers per row at skills[row * 3 + level], and a row is
                  // capped at level 2. The cost compared with the points in stats[11] is taken
                  // from that tier, moved one tier on when avatars[0] already has it learnt (level
                  // nonzero). For example, row 1 at level 0 with tier 3 learnt checks the cost of
                  // skills[4].
                  if (GameManager.player.levels[selectedIndex] < 2) {
                     short points = GameManager.player.stats[11];
                     if (points >= GameManager.player.skills[selectedIndex * 3 + GameManager.player.levels[selectedIndex] + (GameManager.avatars[0].skills[selectedIndex * 3 + GameManager.avatars[0].levels[selectedIndex]].level == 0 ? 0 : 1)].getCost()) {
                        // A learnt current tier moves the row's level on first, so the following
                        // lines act on the next tier; an unlearnt tier stays, so the first
                        // purchase learns tier row * 3 itself.
                        if (GameManager.player.skills[selectedIndex * 3 + GameManager.player.levels[selectedIndex]].level != 0) {
                           GameManager.player.levels[selectedIndex]++;
                        }

                        // Writes the row level into the tier only for levels 1 and 2; at level 0
                        // the tier's level is left to upgrade().
                        if (GameManager.player.levels[selectedIndex] != 0) {
                           GameManager.player.skills[selectedIndex * 3 + GameManager.player.levels[selectedIndex]].level = GameManager.player.levels[selectedIndex];
                        }

                        // upgrade() returns an index into Skill.messages, which is shown as the
                        // result.
                        message = Skill.messages[GameManager.player.skills[selectedIndex * 3 + GameManager.player.levels[selectedIndex]].upgrade()];
                     } else {
                        message = "技能点不够!";
                     }
                  } else {
                     message = "等级已满!";
                  }

                  // Every attempt, whether it succeeds or fails, shows its message, and the flag
                  // is cleared so one confirm press gives exactly one attempt.
                  messageShowing = true;
                  actionPending = false;
               }

               return;
            }
         case 2: // 查看列表
            if (InputHandler.isPressed(131072)) {
               InputHandler.clear();
               GameManager.changeScene((byte)4);
            } else if (InputHandler.isPressed(260)) {
               InputHandler.clear();
               setState(1);
            } else if (InputHandler.isPressed(1032)) {
               InputHandler.clear();
               setState(3);
            } else if (InputHandler.isPressed(2)) {
               // Mask 2 moves down a row; past row 2 it opens the top row of the next page if
               // there is one. The last page is pageCount + extraPage - 1, so 7 quests give pages
               // 0 to 2.
               if (rowCursor < 2) {
                  ++rowCursor;
               } else if (currentPage < pageCount + extraPage - 1) {
                  ++currentPage;
                  rowCursor = 0;
               }
            } else if (InputHandler.isPressed(1)) {
               if (rowCursor > 0) {
                  --rowCursor;
               } else if (currentPage > 0) {
                  --currentPage;
                  rowCursor = 2;
               }
            }

            return;
         case 3:
            // a touched button takes effect after a short delay
            if (pendingAction != 0) {
               // Keys are ignored during the countdown. The action runs on the fourth call after
               // the touch, when the timer reaches 0, and is then cleared.
               --actionTimer;
               if (actionTimer <= 0) {
                  actionTimer = 0;
                  switch (pendingAction) {
                     case 1:
                        exitRequested = true;
                        break;
                     case 2:
                        dialogOpen = true;
                        break;
                     // Restart: resets the player and the tile buffer when they exist, unloads and
                     // then reinitialises the level, stops all sound and opens scene 2.
                     case 3:
                        InputHandler.clear();
                        Dialogue.loaded = false;
                        if (GameManager.player != null) {
                           Player2.resetAll();
                        }

                        if (GameManager.tileMap != null) {
                           TileMap.releaseBuffer();
                        }

                        GameManager.unloadLevel();
                        GameManager.initLevel();
                        MenuScreen.hintShown = false;
                        SoundManager.stopAll();
                        GameManager.changeScene((byte)2);
                        dialogOpen = false;
                        break;
                     case 4:
                        InputHandler.clear();
                        dialogOpen = false;
                        break;
                     // Closes the exit prompt and puts MenuScreen.menuState back to 0; render had
                     // set it to 4 while the prompt was open.
                     case 5:
                        exitRequested = false;
                        MenuScreen.menuState = 0;
                  }

                  pendingAction = 0;
               }

               return;
            }

            // While the exit prompt is open, MenuScreen takes all keys; otherwise an open help
            // overlay takes them.
            if (exitRequested) {
               MenuScreen.updateSubMenu();
               return;
            } else if (helpOpen) {
               // In help, the confirm mask pauses the game and 131072 only closes the overlay.
               if (InputHandler.isPressed(327680)) {
                  GameManager.pauseGame();
                  return;
               }

               if (InputHandler.isPressed(131072)) {
                  InputHandler.clear();
                  helpOpen = false;
               }

               return;
            } else {
               if (InputHandler.isPressed(131072)) {
                  InputHandler.clear();
                  GameManager.changeScene((byte)4);
                  return;
               }

               // Mask 260 at cursor -1 goes to the list page; otherwise it moves the cursor up,
               // and from 0 it reaches -1, so a second press then leaves the page.
               if (InputHandler.isPressed(260)) {
                  if (menuCursor == -1) {
                     InputHandler.clear();
                     setState(2);
                  } else if (menuCursor >= 0) {
                     --menuCursor;
                  }

                  return;
               }

               // Mask 1032 at cursor -1 goes to page 0; otherwise it moves the cursor down,
               // stopping at 5.
               if (InputHandler.isPressed(1032)) {
                  if (menuCursor == -1) {
                     InputHandler.clear();
                     setState(0);
                  } else if (menuCursor < 5) {
                     ++menuCursor;
                  }

                  return;
               }

               if (InputHandler.isPressed(327680)) {
                  if (menuCursor == -1) {
                     menuCursor = 0;
                     return;
                  }

                  // Confirm actions by cursor: 0 leaves to scene 4, 1 opens the exit prompt, 2
                  // turns sound on, 3 turns it off, 4 opens the restart dialog and 5 opens help.
                  switch (menuCursor) {
                     case 0:
                        GameManager.changeScene((byte)4);
                        break;
                     case 1:
                        exitRequested = true;
                        break;
                     case 2:
                        GameManager.soundOn = true;
                        GameManager.soundManager.replay();
                        break;
                     case 3:
                        GameManager.soundOn = false;
                        SoundManager.stopAll();
                        break;
                     case 4:
                        dialogOpen = true;
                        break;
                     case 5:
                        helpOpen = true;
                  }

                  return;
               }

               // Masks 4098 and 65 move the cursor like 1032 and 260 but never change page.
               if (InputHandler.isPressed(4098)) {
                  if (menuCursor < 5) {
                     ++menuCursor;
                  }

                  return;
               }

               if (InputHandler.isPressed(65) && menuCursor >= 0) {
                  --menuCursor;
               }

               return;
            }
         case 7:
            if (messageShowing) {
               if (InputHandler.isAnyPressed()) {
                  messageShowing = false;
               }

               InputHandler.clear();
               return;
            } else if (InputHandler.isPressed(131072)) {
               InputHandler.clear();
               GameManager.changeScene((byte)8);
            } else {
               if (InputHandler.isPressed(327680)) {
                  // Both bonuses are copied from the player before the check, so a refused warp
                  // still updates them.
                  GameManager.statBonusB = GameManager.player.stats[4];
                  GameManager.statBonusA = GameManager.player.stats[2];
                  // Warps only once the resource reaches the threshold. The target is the centre
                  // of the tile: tileX * width + width / 2, so tileX 5 with width 16 gives 88.
                  if (GameManager.resources[resourceIndex] >= requiredPoints[skillSlot][skillIndex]) {
                     short targetX = (short)(warpTargets[skillSlot * 9 + skillIndex * 3 + 1] * GameManager.tileMap.getTileWidth() + (GameManager.tileMap.getTileWidth() >> 1));
                     short targetY = (short)(warpTargets[skillSlot * 9 + skillIndex * 3 + 2] * GameManager.tileMap.getTileHeight() + (GameManager.tileMap.getTileHeight() >> 1));
                     GameManager.warp(warpTargets[skillSlot * 9 + skillIndex * 3], targetX, targetY, 1);
                     GameManager.sceneBusy = false;
                  } else {
                     messageShowing = true;
                     message = "当前场景尚未开启！";
                  }
               }

               return;
            }
            break;
         case 17:
            // Equipment touches act through panelAction after panelTimer counts down from 4;
            // nothing else on this page reads keys.
            if (panelTimer > 0) {
               --panelTimer;
               return;
            }

            if (panelAction != 0) {
               switch (panelAction) {
                  case 1:
                     // The same button opens the upgrade panel for an unlocked slot and the sub
                     // panel otherwise.
                     if (unlocked[selectedSlot]) {
                        upgradePanelOpen = true;
                     } else {
                        subPanelOpen = true;
                     }
                     break;
                  case 2:
                     if (equipping) {
                        GameManager.changeScene((byte)8);
                     } else {
                        GameManager.changeScene((byte)4);
                     }

                     // Resets avatar parts 3 and 0 to the stored chargeLevel when leaving, which
                     // undoes any preview from slot touches.
                     GameManager.avatars[0].setPart(3, GameManager.avatars[0].chargeLevel);
                     GameManager.avatars[0].setPart(0, GameManager.avatars[0].chargeLevel);
                     break;
                  case 3:
                  // Both close the sub panel; a confirm has already stored chargeLevel when it was
                  // touched.
                  case 4:
                     subPanelOpen = false;
                     break;
               }

               panelAction = 0;
               panelTimer = 0;
            }
      }
   }

   /**
    * Records the old page, clears the state of the page being left, then sets up the new one.
    * Calling it with the current page still reruns that page's setup.
    */
   public static void setState(int newState) {
      prevState = state;
      // Leaving the skill page resets the selection to row 0; leaving the list page resets
      // listOffset.
      switch (state) {
         case 1:
            selectedIndex = 0;
            break;
         case 2:
            listOffset = 0;
      }

      state = newState;
      switch (newState) {
         case 1:
            // The skill page always opens on row 0 and loads the digit image only the first time.
            selectedIndex = 0;
            idx = 0;
            if (skillIcon == null) {
               skillIcon = MathUtil.loadImage("skill_shuzi");
            }
            break;
         case 2:
            // extraPage is cleared first and set to 1 below only when the list needs a partial or
            // empty page.
            extraPage = 0;
            pageTurn = 0;
            listOffset = 0;
            // Three passes put active quests (type 1) first, then type 99, then type 100. Each of
            // the last two gets a status suffix, except a name that already contains "(", so
            // re-entering does not stack suffixes.
            Quest[] quests = Quest.all;
            listItems = new Vector();

            for (int i = 0; i < quests.length; ++i) {
               if (quests[i] != null && quests[i].type == 1) {
                  listItems.addElement(quests[i]);
               }
            }

            for (int i = 0; i < quests.length; ++i) {
               if (quests[i] != null && quests[i].type == 99) {
                  if (quests[i].name.indexOf("(") == -1) {
                     Quest quest = quests[i];
                     String name = quest.name;
                     quest.name = new StringBuilder(String.valueOf(name)).append("(未提交)").toString();
                  }

                  listItems.addElement(quests[i]);
               }
            }

            for (int i = 0; i < quests.length; ++i) {
               if (quests[i] != null && quests[i].type == 100) {
                  if (quests[i].name.indexOf("(") == -1) {
                     Quest quest = quests[i];
                     String name = quest.name;
                     quest.name = new StringBuilder(String.valueOf(name)).append("(已完成)").toString();
                  }

                  listItems.addElement(quests[i]);
               }
            }

            // For example, 7 quests give pageCount 2 plus an extraPage for the remainder, so 3
            // pages; 6 give 2 pages; 0 give one empty page.
            pageCount = (byte)(listItems.size() / 3);
            if (listItems.size() % 3 != 0 || pageCount == 0) {
               extraPage = 1;
            }

            currentPage = 0;
            rowCursor = 0;
            break;
         case 3:
            // Settings always open with the cursor on entry 0 and the exit prompt closed.
            menuCursor = 0;
            exitRequested = false;
            break;
         case 7:
            skillIndex = 0;
            break;
         case 17:
            // Closes the sub panel and caches panelBounds. When not equipping and on slot 0, it
            // starts from the avatar's chargeLevel; the chosen slot is then previewed on parts 3
            // and 0.
            subPanelOpen = false;
            panelBounds = SpriteRenderer.getBounds(17, 20);
            if (selectedSlot == 0 && !equipping) {
               selectedSlot = GameManager.avatars[0].chargeLevel;
            }

            GameManager.avatars[0].setPart(3, selectedSlot);
            GameManager.avatars[0].setPart(0, selectedSlot);
            break;
         case 19:
            itemIndex = 0;
            break;
         case 20:
            bought = false;
      }
   }

   /**
    * Draws the page named by state, then runs the highlight countdown shared by all pages.
    */
   public static void render(Graphics graphics) {
      switch (state) {
         case 0:
            drawSectionFrame(graphics, 0);
            SpriteRenderer.drawActiveElement(graphics, 0, 9);
            // The avatar is drawn near the bottom-right corner of element 13, 25 pixels left of
            // its right edge and 15 up from its bottom.
            short[] bounds = SpriteRenderer.getBounds(0, 13);
            // avatarCursor[0] holds the frame reached in the frame before, and the cursor is advanced
            // right after the draw.
            GameManager.player.getAnimation().draw(graphics, 0, avatarCursor[0], bounds[0] + bounds[2] - 25, bounds[1] + bounds[3] - 15, false, GameManager.player.avatarImage);
            GameManager.player.getAnimation().advanceFrame(0, avatarCursor);

            // Stat i goes into text slot i + 14; for i == 2 that is stats[6] plus
            // Player2.bonusTable at the player's chargeLevel.
            for (int i = 0; i < statIndices.length; ++i) {
               if (i == 0) {
                  HudPainter.drawTextInSlot(graphics, new StringBuilder(String.valueOf(GameManager.player.stats[2])).append("/").append(GameManager.player.stats[3]).toString(), i + 14);
               } else if (i == 2) {
                  HudPainter.drawTextInSlot(graphics, new StringBuilder(String.valueOf(GameManager.player.stats[statIndices[i]] + Player2.bonusTable[GameManager.player.chargeLevel])).toString(), i + 14);
               } else {
                  HudPainter.drawTextInSlot(graphics, new StringBuilder(String.valueOf(GameManager.player.stats[statIndices[i]])).toString(), i + 14);
               }
            }
            break;
         case 1:
            drawSkills(graphics);
            break;
         case 2:
            drawItemList(graphics);
            break;
         case 3:
            drawSectionFrame(graphics, 3);
            SpriteRenderer.drawActiveElement(graphics, 3, 10);
            // The sound toggle shows element 13 when sound is on and 14 when it is off.
            if (GameManager.soundOn) {
               SpriteRenderer.drawActiveElement(graphics, 3, 13);
            } else {
               SpriteRenderer.drawActiveElement(graphics, 3, 14);
            }

            // While the exit prompt is open, render keeps MenuScreen.menuState at 4 and draws
            // section 11 on top.
            if (exitRequested) {
               MenuScreen.menuState = 4;
               drawSectionFrame(graphics, 11);
            }

            if (dialogOpen) {
               drawSectionFrame(graphics, 6);
               SpriteRenderer.drawActiveElement(graphics, 6, 6);
            }

            // During a pending action's countdown, the touched button is drawn in its pressed
            // element.
            if (pendingAction != 0) {
               switch (pendingAction) {
                  case 1:
                     SpriteRenderer.drawActiveElement(graphics, 3, 12);
                     break;
                  case 2:
                     SpriteRenderer.drawActiveElement(graphics, 3, 15);
                     break;
                  case 3:
                     SpriteRenderer.drawActiveElement(graphics, 6, 3);
                     break;
                  case 4:
                     SpriteRenderer.drawActiveElement(graphics, 6, 4);
                     break;
                  case 5:
                     SpriteRenderer.drawActiveElement(graphics, 11, 3);
               }
            }
            break;
         case 7:
            drawSkillUpgrade(graphics);
            break;
         case 17:
            drawEquip(graphics);
            break;
         case 19:
            drawShop(graphics);
            break;
         case 20:
            // With flag 16384, text 11 is shown and pendingClaim is set again on each draw, so
            // touching region 3 buys item 11 at most once between two draws.
            if (GameManager.player.hasFlag(16384)) {
               overlayActive = true;
               drawSectionFrame(graphics, 20);
               SpriteRenderer.drawText(graphics, ShopManager.texts[11], 20, 2, 20, 62203, -1, 0);
               overlayActive = false;
               pendingClaim = true;
            } else {
               // While payState is nonzero, the frame is drawn clipped to the 353 x 163 box at
               // 127, 79, and the clip is then restored to the full 600 x 360 area.
               if (BillingManager.payState == 0) {
                  drawSectionFrame(graphics, 20);
               } else {
                  graphics.setClip(127, 79, 353, 163);
                  drawSectionFrame(graphics, 20);
                  graphics.setClip(0, 0, 600, 360);
               }

               SpriteRenderer.drawText(graphics, ShopManager.texts[10], 20, 2, 20, 62203, -1, 0);
            }
      }

      // For example, after a touch sets the timer to 4, four renders show element 20 and the
      // fourth one sends key code 7.
      if (messageTimer != 0) {
         --messageTimer;
         SpriteRenderer.drawActiveElement(graphics, 0, 20);
         if (messageTimer <= 0) {
            messageTimer = 0;
            CMIDlet.canvas.keyPressed(7);
         }
      }
   }

   /**
    * Resets SpriteRenderer and then draws every element of the layer in index order.
    */
   public static void drawSectionFrame(Graphics graphics, int section) {
      SpriteRenderer.reset();
      int count = SpriteRenderer.layers[section].length;

      for (int i = 0; i < count; ++i) {
         SpriteRenderer.drawElement(graphics, section, i);
      }
   }

   /**
    * Maps a touch to the current page. While a message is shown, any touch only forwards key code
    * 6, plays a sound and does nothing else.
    */
   public static void handleTouch(GameManager canvas, int x, int y) {
      if (messageShowing) {
         canvas.keyPressed(6);
         SoundManager.play(11, 1);
      } else {
         // On pages 0 to 3, tabs in section 0 regions 9 to 12 switch to page i; touching the
         // current tab is consumed without a sound.
         if (state != 7 && state != 17 && state != 19 && state != 20) {
            for (int i = 0; i < 4; ++i) {
               if (HudPainter.isTouchInRegion(0, i + 9, x, y)) {
                  if (state != i) {
                     SoundManager.play(11, 1);
                     setState(i);
                  }

                  return;
               }
            }
         }

         // Outside the shop, and while the exit prompt is closed, section 0 region 3 starts the
         // four-step highlight.
         if (state != 19 && HudPainter.isTouchInRegion(0, 3, x, y) && !exitRequested) {
            SoundManager.play(11, 1);
            messageTimer = 4;
         } else {
            touchSwitch:
            switch (state) {
               case 1:
                  // The first touch on skill icon i selects it; a second touch on the same icon
                  // forwards key code 6 to the canvas.
                  for (int i = 0; i < 4; ++i) {
                     if (HudPainter.isTouchInRegion(1, i + 11, x, y)) {
                        if (selectedIndex == i) {
                           SoundManager.play(12, 1);
                           canvas.keyPressed(6);
                        } else {
                           SoundManager.play(11, 1);
                           selectedIndex = i;
                        }
                        break;
                     }
                  }
                  break;
               case 2:
                  // Rows are regions 19 to 21. Regions 22 and 23 turn the page, always setting
                  // pageTurn for the highlight even when no page is left, and a turn resets the
                  // row to 0.
                  for (int i = 0; i < 3; ++i) {
                     if (HudPainter.isTouchInRegion(2, i + 19, x, y)) {
                        SoundManager.play(11, 1);
                        rowCursor = (byte)i;
                        break touchSwitch;
                     }
                  }

                  if (HudPainter.isTouchInRegion(2, 22, x, y)) {
                     SoundManager.play(11, 1);
                     pageTurn = 1;
                     if (currentPage > 0) {
                        --currentPage;
                        rowCursor = 0;
                     }
                  } else if (HudPainter.isTouchInRegion(2, 23, x, y)) {
                     SoundManager.play(11, 1);
                     pageTurn = 2;
                     if (currentPage < pageCount + extraPage - 1) {
                        ++currentPage;
                        rowCursor = 0;
                     }
                  }
                  break;
               case 3:
                  // An open exit prompt or restart dialog takes every touch; without them, the
                  // sound toggle acts at once while the exit and restart buttons wait for
                  // actionTimer.
                  if (exitRequested) {
                     if (HudPainter.isTouchInRegion(11, 3, x, y)) {
                        SoundManager.play(11, 1);
                        pendingAction = 5;
                        actionTimer = 4;
                     }
                  } else if (dialogOpen) {
                     if (HudPainter.isTouchInRegion(6, 3, x, y)) {
                        SoundManager.play(11, 1);
                        pendingAction = 3;
                        actionTimer = 4;
                     }

                     if (HudPainter.isTouchInRegion(6, 4, x, y)) {
                        SoundManager.play(11, 1);
                        pendingAction = 4;
                        actionTimer = 4;
                     }
                  } else if (HudPainter.isTouchInRegion(3, 13, x, y) && !exitRequested && !dialogOpen) {
                     SoundManager.play(11, 1);
                     boolean soundEnabled = !GameManager.soundOn;
                     GameManager.soundOn = soundEnabled;
                     if (soundEnabled) {
                        SoundManager.replay();
                     } else {
                        SoundManager.stopAll();
                     }
                  } else if (HudPainter.isTouchInRegion(3, 12, x, y) && !exitRequested) {
                     SoundManager.play(11, 1);
                     pendingAction = 1;
                     actionTimer = 4;
                  } else if (HudPainter.isTouchInRegion(3, 15, x, y) && !dialogOpen) {
                     SoundManager.play(11, 1);
                     pendingAction = 2;
                     actionTimer = 4;
                  }
                  break;
               case 7:
                  // Regions 4 to 6 pick the warp entry; touching the picked one again forwards key
                  // code 6 to the canvas.
                  for (int i = 0; i < 3; ++i) {
                     if (HudPainter.isTouchInRegion(7, i + 4, x, y)) {
                        if (skillIndex == i) {
                           SoundManager.play(12, 1);
                           canvas.keyPressed(6);
                        } else {
                           SoundManager.play(11, 1);
                           skillIndex = i;
                        }
                     }
                  }
                  break;
               case 17:
                  // In the sub panel, region 2 stores the slot as the avatar's chargeLevel at once
                  // and then closes the panel; region 3 closes it without storing.
                  if (subPanelOpen) {
                     if (HudPainter.isTouchInRegion(18, 2, x, y)) {
                        GameManager.avatars[0].chargeLevel = selectedSlot;
                        panelAction = 3;
                        panelTimer = 4;
                        SoundManager.play(11, 1);
                     } else if (HudPainter.isTouchInRegion(18, 3, x, y)) {
                        panelAction = 4;
                        panelTimer = 4;
                        SoundManager.play(11, 1);
                     }
                  } else {
                     // Slot regions 4 to 8: the first touch previews the slot. A second touch buys
                     // item selectedSlot - 1 when the slot's unlocked entry is true, and otherwise
                     // schedules panelAction 1.
                     for (int i = 0; i < 5; ++i) {
                        if (HudPainter.isTouchInRegion(17, i + 4, x, y)) {
                           if (selectedSlot != i) {
                              selectedSlot = i;
                              GameManager.avatars[0].setPart(3, i);
                              GameManager.avatars[0].setPart(0, i);
                           } else if (unlocked[selectedSlot]) {
                              ShopManager.purchase(selectedSlot - 1);
                           } else {
                              panelAction = 1;
                              panelTimer = 4;
                           }

                           SoundManager.play(11, 1);
                           break touchSwitch;
                        }
                     }

                     // Region 27 schedules leaving the page; region 26 schedules opening the panel
                     // for the current slot.
                     if (HudPainter.isTouchInRegion(17, 27, x, y)) {
                        panelAction = 2;
                        panelTimer = 4;
                        SoundManager.play(11, 1);
                     }

                     if (HudPainter.isTouchInRegion(17, 26, x, y)) {
                        SoundManager.play(11, 1);
                        panelAction = 1;
                        panelTimer = 4;
                     }

                     // Confirming the upgrade panel buys item selectedSlot - 1, so slot 1 maps to
                     // shop item 0.
                     if (upgradePanelOpen) {
                        if (HudPainter.isTouchInRegion(20, 3, x, y)) {
                           panelAction = 3;
                           panelTimer = 4;
                           SoundManager.play(11, 1);
                           upgradePanelOpen = false;
                           confirmPending = false;
                           ShopManager.purchase(selectedSlot - 1);
                        } else if (HudPainter.isTouchInRegion(20, 4, x, y)) {
                           panelAction = 4;
                           panelTimer = 4;
                           SoundManager.play(11, 1);
                           upgradePanelOpen = false;
                        }
                     }
                  }
                  break;
               case 19:
                  // While confirming, region 3 buys itemIndex and marks bought; region 4 only
                  // cancels.
                  if (confirmPending) {
                     if (HudPainter.isTouchInRegion(20, 3, x, y)) {
                        SoundManager.play(11, 1);
                        bought = true;
                        confirmPending = false;
                        ShopManager.purchase(itemIndex);
                     } else if (HudPainter.isTouchInRegion(20, 4, x, y)) {
                        SoundManager.play(11, 1);
                        confirmPending = false;
                     }
                  } else if (HudPainter.isTouchInRegion(19, 19, x, y)) {
                     // Region 19 opens the confirmation when itemIndex is 4 or more or the next
                     // unlocked entry is true; otherwise it shows the already-bought dialog.
                     if (itemIndex >= 4 || unlocked[itemIndex + 1]) {
                        confirmPending = true;
                     } else {
                        GameManager.dialogVisible = true;
                        GameManager.dialogText = "已经购买";
                     }
                  } else if (HudPainter.isTouchInRegion(19, 18, x, y)) {
                     SoundManager.play(11, 1);
                     InputHandler.clear();
                     if (GameManager.player.hasFlag(16384)) {
                        setState(prevState);
                     } else {
                        GameManager.changeScene((byte)4);
                     }
                  } else if (HudPainter.isTouchInRegion(19, 9, x, y)) {
                     ShopManager.purchase(4);
                  } else if (HudPainter.isTouchInRegion(19, 27, x, y)) {
                     ShopManager.purchase(5);
                  } else if (HudPainter.isTouchInRegion(19, 28, x, y)) {
                     ShopManager.purchase(6);
                  } else if (HudPainter.isTouchInRegion(19, 29, x, y)) {
                     ShopManager.purchase(7);
                  } else if (HudPainter.isTouchInRegion(19, 30, x, y)) {
                     ShopManager.purchase(8);
                  } else if (HudPainter.isTouchInRegion(19, 10, x, y)) {
                     ShopManager.purchase(9);
                  } else {
                     // Item regions 4 to 7 set itemIndex to i and buy item i at once when
                     // unlocked[i + 1] is true.
                     for (int i = 0; i < 4; ++i) {
                        if (HudPainter.isTouchInRegion(19, i + 4, x, y)) {
                           itemIndex = i;
                           if (unlocked[i + 1]) {
                              ShopManager.purchase(i + 0);
                           } else {
                              GameManager.dialogVisible = true;
                              GameManager.dialogText = "已经购买";
                           }
                        }
                     }
                  }
                  break;
               case 20:
                  // With flag 16384, region 3 buys item 11 only while pendingClaim is set. A touch
                  // in region 4 passes both following checks, so the second one also unloads the
                  // level, runs the collector and stops sound before changing to scene 2 again.
                  if (GameManager.player.hasFlag(16384)) {
                     if (HudPainter.isTouchInRegion(20, 3, x, y)) {
                        if (pendingClaim) {
                           ShopManager.purchase(11);
                           pendingClaim = false;
                        }
                        break;
                     }

                     if (HudPainter.isTouchInRegion(20, 4, x, y)) {
                        SoundManager.play(11, 1);
                        GameManager.changeScene((byte)2);
                     }

                     if (HudPainter.isTouchInRegion(20, 4, x, y)) {
                        SoundManager.play(11, 1);
                        InputHandler.clear();
                        GameManager.unloadLevel();
                        System.gc();
                        SoundManager.stopAll();
                        GameManager.changeScene((byte)2);
                     }
                  } else if (HudPainter.isTouchInRegion(20, 3, x, y)) {
                     SoundManager.play(11, 1);
                     ShopManager.purchase(10);
                  } else if (HudPainter.isTouchInRegion(20, 4, x, y)) {
                     SoundManager.play(11, 1);
                     InputHandler.clear();
                     GameManager.changeScene((byte)4);
                     // Declining the prompt writes 755 into attrs[8].
                     GameManager.player.attrs[8] = 755;
                  }
            }
         }
      }
   }

   /**
    * Draws the shop: the potion count at element 22, the highlight for itemIndex, the fixed
    * buttons 11 to 17 and 23 to 26, and the confirmation panel with text itemIndex while it is
    * pending.
    */
   private static void drawShop(Graphics graphics) {
      drawSectionFrame(graphics, 19);
      short[] bounds = SpriteRenderer.getBounds(19, 22);
      HudPainter.drawImageNumber(graphics, GameManager.panelImage, GameManager.potionCount, bounds[0], bounds[1], 1);
      SpriteRenderer.drawActiveElement(graphics, 19, itemIndex + 4);

      for (int i = 0; i < 7; ++i) {
         SpriteRenderer.drawActiveElement(graphics, 19, i + 11);
      }

      for (int i = 0; i < 4; ++i) {
         SpriteRenderer.drawActiveElement(graphics, 19, i + 23);
      }

      if (confirmPending) {
         drawSectionFrame(graphics, 20);
         SpriteRenderer.drawText(graphics, ShopManager.texts[itemIndex], 20, 2, 20, 62203, -1, 0);
      }
   }

   /**
    * Draws the skill page: the selected-row highlight, the avatar posed for the selected row's
    * level, one level number per row, the selected skill's name and description, the skill points
    * and any result message.
    */
   private static void drawSkills(Graphics graphics) {
      drawSectionFrame(graphics, 1);
      SpriteRenderer.drawActiveElement(graphics, 1, 8);
      TextDraw.drawText(graphics, "点击技能图标可对技能升级", 300, 45, 17, 62203);
      SpriteRenderer.drawActiveElement(graphics, 1, selectedIndex + 11);
      idx = selectedIndex + 1;
      short[] bounds = SpriteRenderer.getBounds(1, 15);
      // Entry 0 stays 0, so with nothing selected the avatar uses skillPageActions[0] with no
      // level offset.
      short[] skillLevels = new short[5];
      skillLevels[1] = GameManager.avatars[0].levels[0];
      skillLevels[2] = GameManager.avatars[0].levels[1];
      skillLevels[3] = GameManager.avatars[0].levels[2];
      skillLevels[4] = GameManager.avatars[0].levels[3];
      // The avatar action is skillPageActions[idx] + that skill's level; idx 0 means nothing is
      // selected and the avatar's level is left at 0.
      int action = skillPageActions[idx] + skillLevels[idx];
      GameManager.avatars[0].getAnimation().draw(graphics, action, avatarCursor[0], bounds[0] + bounds[2] - 25, bounds[3] + bounds[1] - 15, false, GameManager.avatars[0].avatarImage);
      GameManager.avatars[0].getAnimation().advanceFrame((short)(skillPageActions[idx] + skillLevels[idx]), avatarCursor);

      // Each row's level number is centred on its slot and moved 7 pixels left for each tens digit
      // value, so level 12 moves 7 pixels; it sits a fifth of the slot height below the top, minus
      // one.
      for (int i = 0; i < 4; ++i) {
         short[] slot = SpriteRenderer.getBounds(1, i + 17);
         Image icon = skillIcon;
         int level = GameManager.avatars[0].skills[i * 3 + GameManager.avatars[0].levels[i]].level;
         int iconX = slot[0] + slot[2] / 2 - GameManager.avatars[0].skills[i * 3 + GameManager.avatars[0].levels[i]].level / 10 * 7;
         short slotTop = slot[1];
         HudPainter.drawImageNumber(graphics, icon, level, iconX, slot[3] / 5 + slotTop - 1, 0);
      }

      if (selectedIndex != -1) {
         // The name always comes from the row's first tier, and the description from the tier at
         // the row's current level.
         SpriteRenderer.drawText(graphics, new StringBuilder(String.valueOf(GameManager.avatars[0].skills[selectedIndex * 3].getName())).append("&").append(GameManager.avatars[0].skills[selectedIndex * 3 + GameManager.avatars[0].levels[selectedIndex]].getDescription()).toString(), 1, 16, 20, 62203, -1, 0);
      }

      HudPainter.drawNumber(graphics, GameManager.avatars[0].stats[11]);
      if (messageShowing) {
         HudPainter.drawDialog(graphics, message);
      }
   }

   /**
    * Draws the quest page: the current row highlight, a one-draw page-arrow highlight, a page
    * progress bar, up to three quest names and the description and detail of the row under the
    * cursor.
    */
   private static void drawItemList(Graphics graphics) {
      drawSectionFrame(graphics, 2);
      SpriteRenderer.drawActiveElement(graphics, 2, 10);
      SpriteRenderer.drawActiveElement(graphics, 2, rowCursor + 12);
      if (pageTurn != 0) {
         // pageTurn + 21 gives element 22 or 23; it is then cleared, so the highlight lasts one
         // draw.
         SpriteRenderer.drawActiveElement(graphics, 2, pageTurn + 22 - 1);
         pageTurn = 0;
      }

      HudPainter.drawProgressBar(graphics, currentPage, pageCount + extraPage);

      for (int i = 0; i < 3; ++i) {
         // Rows past the end of the list are skipped, so the last or empty page shows fewer names.
         if (currentPage * 3 + i < listItems.size()) {
            Quest quest = (Quest)listItems.elementAt(currentPage * 3 + i);
            int color = 16777215;
            // Completed quests (type 100) are drawn in a different colour from the others.
            if (quest.type == 100) {
               color = 10535638;
            }

            SpriteRenderer.drawText(graphics, quest.name, 2, i + 19, 17, color, 0, -1);
            if (rowCursor == i) {
               // The clip is reset to the full screen before the description so it is not cut by
               // the name's area.
               graphics.setClip(0, 0, 600, 360);
               SpriteRenderer.drawText(graphics, quest.getDescription(), 2, 17, 20, 16777215, 0, 0);
               SpriteRenderer.drawText(graphics, quest.getDetail(), 2, 18, 20, 16777215, 0, 0);
            }
         }
      }
   }

   /**
    * Draws the warp page for skillSlot: elements 4 to 6 for each entry whose threshold the
    * resource reaches, the skillIndex highlight at element 8 + skillIndex, and any message.
    */
   private static void drawSkillUpgrade(Graphics graphics) {
      drawSectionFrame(graphics, sceneIds[skillSlot]);

      for (int i = 0; i < 3; ++i) {
         if (GameManager.resources[resourceIndex] >= requiredPoints[skillSlot][i]) {
            SpriteRenderer.drawActiveElement(graphics, sceneIds[skillSlot], i + 4);
         }
      }

      SpriteRenderer.drawActiveElement(graphics, sceneIds[skillSlot], skillIndex + 8);
      if (messageShowing) {
         HudPainter.drawDialog(graphics, message);
      }
   }

   /**
    * Draws the equipment page: the potion count, the five slots with an overlay on each unlocked
    * one, the selected slot's highlight and name, the avatar, any open panel and the pressed
    * highlight of a pending panelAction.
    */
   private static void drawEquip(Graphics graphics) {
      drawSectionFrame(graphics, 17);
      short[] bounds = SpriteRenderer.getBounds(17, 30);
      HudPainter.drawImageNumber(graphics, GameManager.panelImage, GameManager.potionCount, bounds[0], bounds[1] + 6, 1);
      SpriteRenderer.drawActiveElement(graphics, 17, selectedSlot + 4);

      for (int i = 0; i < 5; ++i) {
         SpriteRenderer.drawActiveElement(graphics, 17, i + 9);
      }

      for (int i = 0; i < 5; ++i) {
         if (unlocked[i]) {
            SpriteRenderer.drawOverlay(graphics, i + 9);
         }
      }

      SpriteRenderer.drawActiveElement(graphics, 17, selectedSlot + 14);
      // panelBounds comes from setState(17), and the avatar always uses action
      // skillPageActions[0], whatever slot is selected.
      GameManager.avatars[0].getAnimation().draw(graphics, skillPageActions[0], avatarCursor[0], panelBounds[0] + panelBounds[2] - 25, panelBounds[1] + panelBounds[3] - 15, false, GameManager.avatars[0].avatarImage);
      GameManager.avatars[0].getAnimation().advanceFrame(skillPageActions[0], avatarCursor);
      SpriteRenderer.drawText(graphics, ShopManager.names[selectedSlot], 17, 19, 20, 62203, -1, 0);
      if (subPanelOpen) {
         drawSectionFrame(graphics, 18);
      }

      if (upgradePanelOpen) {
         drawSectionFrame(graphics, 20);
         // The upgrade panel shows shop text selectedSlot - 1, the same index its confirm buys.
         SpriteRenderer.drawText(graphics, ShopManager.texts[selectedSlot - 1], 20, 2, 20, 62203, -1, 0);
      }

      if (panelAction > 0) {
         switch (panelAction) {
            case 1:
               SpriteRenderer.drawActiveElement(graphics, 17, 26);
               break;
            case 2:
               SpriteRenderer.drawActiveElement(graphics, 17, 27);
               break;
            case 3:
               SpriteRenderer.drawActiveElement(graphics, 18, 2);
               break;
            case 4:
               SpriteRenderer.drawActiveElement(graphics, 18, 3);
               break;
         }
      }
   }
}
