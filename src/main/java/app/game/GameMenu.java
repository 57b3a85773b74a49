/*
 * Holds the static state behind the in-game menu frames and the save-slot screen, and the code
 * that switches between them. switchFrame records the previous and new frame id, calls leaveFrame
 * on the old one to drop its data, and calls enterFrame on the new one to rebuild its lists,
 * cursors and images. The save screen runs as three cooperating calls each frame: paintSaveMenu
 * draws it, handlePointer turns touches into a pending button step or a forwarded key, and
 * updateSaveMenu either counts that step down and runs it or reads keys to move, delete, load or
 * start a game. dismissMessage gates both input paths while a dialog is on screen. Every field is
 * static and shared with the other game classes, so the order of frame changes decides what data
 * is present.
 */
package app.game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import yc.billing.ResourcePaths;

/**
 * All members are static; the class is used only through its fields and static methods, never
 * through an instance.
 */
public final class GameMenu {
    public static int savedCount;
    /**
     * Row index into the GameData shop tables, read when frame 15 is entered with saveSlotMode 0.
     */
    public static byte mapId;
    /**
     * Set on entering frame 15 in mode 0 to ten times the first shopInfo value of the map; for
     * example, 12 gives 120.
     */
    public static short maxHealth;
    public static byte subPage;
    /**
     * Row indices into GameData.suitInfo, assigned only on the first entry to frame 36; frame 35
     * reads the entry at pendingSlot.
     */
    public static byte[] suitSlotIds;
    public static short scrollPosition;
    public static short statBonusA;
    public static short statBonusB;
    public static short statBonusC;
    public static short statBonusD;
    /**
     * Copy of actor 0's stats taken each time frame 1 is entered; it is allocated once, so its
     * length is fixed by the first stats array seen.
     */
    public static short[] savedCellValues;
    public static byte selectedSuitIndex;
    /**
     * Read by paintFrame in frame 2, where tabs 1 to 4 hide the avatar drawing.
     */
    public static byte selectedTab;
    public static int previousFrame;
    /**
     * Highlighted save row, 0 to 2; updateSaveMenu turns it into the 1-based
     * SaveManager.currentSlot.
     */
    private static byte selectedRow;
    private static String[] menuLabels;
    private static boolean lockFlag;
    private static byte selectedSubTab;
    private static String[] suitLabels;
    private static Image suitImage;
    private static short[] savedCellGrid;
    private static byte phaseFlag;
    private static Item suitItem;
    private static byte listSelection;
    private static byte listOffset;
    private static Item cursorItem;
    private static int cursorX;
    private static int cursorY;
    private static int cursorZ;
    public static Item focusItem;
    public static Item targetItem;
    public static byte menuPageA;
    public static byte menuPageB;
    public static byte menuPageC;
    public static boolean messageShown;
    public static byte subCursorA;
    public static byte subCursorB;
    /**
     * Filled by Item.listAll when frame 17 is entered and set to null again when it is left.
     */
    public static Item[] itemLists;
    /**
     * Save-screen phase: resetSaveMenu sets 0, the next paint moves it to 1, and only phase 1
     * draws or takes input.
     */
    public static byte subState;
    /** 0 when the save screen starts a new game, 1 when it continues a saved one. */
    public static byte saveMenuMode;
    static Image menuImage;
    /**
     * True while a delete question is open; it diverts touches to the yes and no regions and
     * changes what the back key does.
     */
    public static boolean confirmPending;
    public static byte actionState;
    /**
     * Chooses the source of the frame 15 lists: 0 the shop tables of mapId, 1 or 2 actor 0's
     * inventory, 3 the MenuScreen stock; it goes back to 0 on leaving frame 15 unless lockFlag is
     * set.
     */
    public static byte saveSlotMode;
    static short tempShort = 0;
    public static boolean selectedFlag = false;
    public static int selectedIndex = -1;
    public static int hoverIndex = -1;
    public static int hoverSlot = -1;
    public static GameObject frameCanvas = null;
    static byte tickCounter = 0;
    static int tickValue = 0;
    static short tickShort = 0;
    private static boolean holdFlag = false;
    private static int holdCounter = 0;
    public static byte shopPage = 0;
    static byte[] navKeyCodes = {9, 2, 3, 4, 5, 1, 8, 13, -1};
    static byte navStep = 0;
    /**
     * Text of the delete question, or null when none is open.
     */
    public static String messageText = null;
    /**
     * Pending save-screen button: 1 confirms a delete, 2 cancels it, 3 goes back, 0 means none; it
     * is drawn highlighted until scrollTimer runs out and updateSaveMenu acts on it.
     */
    public static int scrollStep = 0;
    /**
     * Ticks left before the pending scrollStep runs; touches set it to 4.
     */
    public static int scrollTimer = 0;
    public static byte lastAction = 0;
    /**
     * Filled by the static initializer with 68 values; entries 2 and 3 are never assigned and keep
     * 0.
     */
    public static final int[] frameIds;
    private static boolean pendingFlagA = false;
    private static boolean pendingFlagB = false;

    /**
     * Two tables of ten text lines, one line for each level from 1 to 10.
     */
    public static String[][] optionLabels = new String[][]{
            {"天赋1级：获得经验增加10% &体力恢复3/秒 连击倍数*2",
                    "天赋2级：获得经验增加20%  体力恢复6/秒  连击倍数*2",
                    "天赋3级：获得经验增加30%  体力恢复9/秒  连击倍数*2",
                    "天赋4级：获得经验增加40%  体力恢复12/秒 连击倍数*2",
                    "天赋5级：获得经验增加50%  体力恢复15/秒 连击倍数*2",
                    "天赋6级：获得经验增加60%  体力恢复18/秒 连击倍数*3",
                    "天赋7级：获得经验增加70%  体力恢复21/秒 连击倍数*3",
                    "天赋8级：获得经验增加80%  体力恢复24/秒 连击倍数*3",
                    "天赋9级：获得经验增加90%  体力恢复27/秒 连击倍数*3",
                    "天赋10级：获得经验增加100%  体力恢复30/秒  连击倍数*3"},
            {"天赋1级：获得金钱增加20% 幸运值增加1 生命恢复1%/秒",
                    "天赋2级：获得金钱增加30% 幸运值增加2 生命恢复2%/秒",
                    "天赋3级：获得金钱增加40% 幸运值增加3 生命恢复3%/秒",
                    "天赋4级：获得金钱增加50% 幸运值增加4 生命恢复4%/秒",
                    "天赋5级：获得金钱增加60% 幸运值增加5 生命恢复5%/秒",
                    "天赋6级：获得金钱增加70% 幸运值增加6 生命恢复6%/秒",
                    "天赋7级：获得金钱增加80% 幸运值增加7 生命恢复7%/秒",
                    "天赋8级：获得金钱增加90% 幸运值增加8 生命恢复8%/秒",
                    "天赋9级：获得金钱增加100% 幸运值增加9 生命恢复9%/秒",
                    "天赋10级：获得金钱增加110% 幸运值增加10 生命恢复10%/秒"}};
    /**
     * Compared with the player's mounted pet in frame 6, where a match hides layout element 11;
     * cleared on leaving frame 6.
     */
    public static Pet pointerRegion = null;
    private static final String[] tradeLabels = new String[]{"买入", "卖出", "存入", "取出"};
    public static int slotCursor = -1;
    public static Item savedOwner = null;
    /**
     * Six id lists built on entering frame 15: list 0 holds goods or category-0 items, and lists 1
     * to 5 hold equipment grouped by column 3 of GameData.itemInfo (values 0 to 4).
     */
    private static short[][] slotLists = new short[6][];
    public static final short[][] slotSizes = new short[][]{{26, 0, 25, 20}, {26, 43, 25, 22}, {0, 20, 25, 24},
            {52, 20, 22, 24}, {97, 15, 46, 22}, {167, 15, 46, 22}};
    public static byte pendingSlot = 0;
    public static String rewardMessage = "恭喜您已经获得X一套，装备已经放入背包，请注意存档，删除存档时装备如未防区仓库则会丢失。祝你游戏愉快！";
    private static boolean resetPending = false;
    private static Item detailItem = null;
    static boolean pendingDialog = false;
    public static int pickedRow = -1;
    public static Image menuPanelImage = null;
    /**
     * Two-value animation cursor passed to draw and advanceFrame for the avatar; replaced by a
     * fresh array when frame 5 is left.
     */
    static short[] avatarCursor = new short[2];
    public static int panelIndex = -1;
    public static int pickedCol = -1;
    public static int pickedSlot = -1;
    public static int pickedTab = -1;
    /**
     * Five id arrays rebuilt on entering frame 2: inventory categories 0, 4, 1 and 2 go in slots
     * 0, 2, 3 and 4, and every key of itemsByKey goes in slot 1.
     */
    private static int[][] itemGroups = new int[5][];
    private static int[] menuColors = null;
    static boolean slotBusy = false;
    static boolean slotLocked = false;
    static boolean slotFull = false;
    static boolean mergeAllowed = false;
    static boolean refreshNeeded = false;
    public static short tickBase = 0;
    static boolean isBuyMode = false;
    static boolean isSellMode = false;
    static boolean isStoreMode = false;
    static boolean isCollectMode = false;
    static Image levelImage = null;
    static Image numberImage = null;
    private static byte lastSkillA = -1;
    private static byte lastSkillB = -1;
    private static byte lastSkillC = -1;
    public static String statusText = "";
    private static byte lastSelected = -1;
    private static byte[] slotIdList = new byte[]{8, 9, 10, 11, 12, 13, 14, 15, 16};
    private static Vector sortedItems = null;
    private static byte pageMax = 0;
    private static byte pageStart = 0;
    private static byte pageCursor = 0;
    private static byte pickedIndex = -1;
    private static byte pickedMode = 0;
    private static String exchangeOkText = "兑换成功!";
    private static String exchangeFailText = "素材不够兑换失败!";
    private static final short[] priceTable = new short[]{300, 350, 400, 350, 300, 600, 300, 600, 800, 500, 500,
            350, 600, 400, 600, 800, 1000, 1000};
    private static int pageCount = 0;
    private static int pageOffset = 0;
    private static int pageSize = 8;
    static int frameSerial = 0;
    private static StringBuffer textBuffer = new StringBuffer();
    private static int spinCount = 3;
    static byte lastIndex = -1;
    /**
     * Five entries where -1 marks an empty place; addFreeSlot fills them front to back.
     */
    public static byte[] freeSlots = new byte[]{-1, -1, -1, -1, -1};
    public static byte activeSlot = -1;
    public static boolean resetRequested = false;
    private static byte lastSlotMode = 0;
    // frame ids that switchFrame accepts without a warning
    private static int[] frameTable = {0, 1, 2, 4, 6, 5, 7, 23, 15, 18, 5, 17, 25, 6, 27, 32, 34, 29, 35, 36, 31, 33};
    /**
     * The menu starts in frame 1; switchFrame moves the old value into previousFrame.
     */
    public static int currentFrame = 1;

    static {
        // Built in a local array and then assigned once, because frameIds is final and can only be
        // set here.
        int[] values = new int[68];
        values[0] = 80;
        values[1] = 96;
        values[4] = 80;
        values[5] = 96;
        values[6] = 80;
        values[7] = 96;
        values[8] = 80;
        values[9] = 96;
        values[10] = 58;
        values[11] = 44;
        values[12] = 58;
        values[13] = 44;
        values[14] = 76;
        values[15] = 68;
        values[16] = 58;
        values[17] = 44;
        values[18] = 76;
        values[19] = 68;
        values[20] = 76;
        values[21] = 68;
        values[22] = 76;
        values[23] = 68;
        values[24] = 58;
        values[25] = 44;
        values[26] = 100;
        values[27] = 20;
        values[28] = 100;
        values[29] = 20;
        values[30] = 100;
        values[31] = 20;
        values[32] = 109;
        values[33] = 55;
        values[34] = 100;
        values[35] = 20;
        values[36] = 91;
        values[37] = 50;
        values[38] = 80;
        values[39] = 96;
        values[40] = 35;
        values[41] = 86;
        values[42] = 35;
        values[43] = 86;
        values[44] = 35;
        values[45] = 86;
        values[46] = 91;
        values[47] = 50;
        values[48] = 91;
        values[49] = 50;
        values[50] = 91;
        values[51] = 50;
        values[52] = 91;
        values[53] = 50;
        values[54] = 109;
        values[55] = 55;
        values[56] = 109;
        values[57] = 55;
        values[58] = 100;
        values[59] = 20;
        values[60] = 100;
        values[61] = 20;
        values[62] = 100;
        values[63] = 20;
        values[64] = 100;
        values[65] = 20;
        values[66] = 100;
        values[67] = 20;
        frameIds = values;
    }

    /**
     * Called on entering frame 5: clears any pending button, highlights the first slot, and sets
     * subState to 0 so the next paint goes to phase 1, then asks SaveManager to refresh its slot
     * data.
     */
    public static void resetSaveMenu() {
        scrollStep = 0;
        selectedRow = 0;
        subState = 0;
        SaveManager.refresh();
    }

    /**
     * Writes the value into the first -1 entry only; with {3, -1, -1, -1, -1} and value 7 the
     * result is {3, 7, -1, -1, -1}, and when all five entries are taken the value is dropped with
     * no error.
     */
    public static void addFreeSlot(byte value) {
        for (int i = 0; i < freeSlots.length; i++) {
            if (freeSlots[i] == -1) {
                freeSlots[i] = value;
                break;
            }
        }
    }

    /**
     * From currentFrame 1, switchFrame(2) sets previousFrame 1 and currentFrame 2, calls
     * leaveFrame(1), then calls enterFrame(2).
     */
    public static void switchFrame(int frame) {
        boolean known = false;
        for (int i = 0; i < frameTable.length; i++) {
            if (frameTable[i] == frame) {
                known = true;
                previousFrame = currentFrame;
                currentFrame = frame;
                break;
            }
        }
        // Ids missing from frameTable still switch; the only difference is the console line.
        if (!known) {
            System.out.println("frameManager中不含值为" + frame + "的Frame,请检查!");
            previousFrame = currentFrame;
            currentFrame = frame;
        }
        // Asking for the frame that is already current skips leaveFrame but still reruns
        // enterFrame, so that frame's setup is redone and previousFrame ends equal to it.
        if (previousFrame != currentFrame) {
            leaveFrame(previousFrame);
        }
        enterFrame(currentFrame);
    }

    /**
     * Phase 0 draws nothing and only moves to phase 1, so the first paint after a reset shows the
     * previous picture.
     */
    public static void paintSaveMenu(Graphics g) {
        switch (subState) {
            case 0:
                subState = 1;
                break;
            case 1:
                paintFrame(g, 5);
                // The highlight overlay for row r is layout 5 element r + 2, the same element
                // whose bounds frame that row's name below.
                SpriteRenderer.drawOverlay(g, 5, selectedRow + 2);
                for (int i = 0; i < 3; i++) {
                    short[] rect = SpriteRenderer.getElementRect(5, i + 2);
                    // Element bounds are in layout space, so the renderer offsets are subtracted
                    // to get screen positions; the name is lifted 8 pixels and gets a different
                    // color when it is the selected row.
                    TextPainter.drawBoxText(g, SaveManager.slotNames[i], 10, rect[0] - SpriteRenderer.offsetX,
                            rect[1] - SpriteRenderer.offsetY - 8, rect[2], rect[3] + 2, 17,
                            selectedRow == i ? 60159 : 32896, -1);
                }
                // The delete confirmation appears only in new-game mode (saveMenuMode == 0) and only
                // while a delete is awaiting an answer.
                if (saveMenuMode == 0 && confirmPending) {
                    paintFrame(g, 6);
                    SpriteRenderer.drawOverlay(g, 6, 5);
                    SpriteRenderer.drawElementText(g, messageText, 6, 2, 17, 62203, -1, 0);
                }
                // Shows the pressed look of the pending button while scrollTimer counts down,
                // before updateSaveMenu runs the action.
                if (scrollStep != 0) {
                    switch (scrollStep) {
                        case 1:
                            SpriteRenderer.drawOverlay(g, 6, 3);
                            break;
                        case 2:
                            SpriteRenderer.drawOverlay(g, 6, 4);
                            break;
                        case 3:
                            SpriteRenderer.drawOverlay(g, 5, 9);
                            break;
                        default:
                            break;
                    }
                }
                // Drawn last so the dialog covers the slots and any open question.
                if (messageShown) {
                    HudPainter.drawDialog(g, statusText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws every element of the layout in order, after an optional hint image, and inserts the
     * avatar animation before certain elements of frames 1 and 2.
     */
    public static void paintFrame(Graphics g, int layout) {
        SpriteRenderer.beginFrame();
        // In mode 17 the hint image is loaded on first use and kept in GameState until closeFrame
        // clears it; frames 32 and 18 leave it out.
        if (GameState.mode == 17) {
            if (GameState.hintImage == null) {
                GameState.hintImage = MathUtil.loadImage("uitishi");
            }
            if (currentFrame != 32 && 18 != currentFrame) {
                g.drawImage(GameState.hintImage, 300, 15, 17);
            }
        }
        int length = SpriteRenderer.layouts[layout].length;
        for (int i = 0; i < length; i++) {
            // The avatar is anchored 33 pixels left of the element's right edge and 5 pixels below
            // its bottom; bounds (10, 20, 50, 40) place it at (27, 65). The element itself is
            // still drawn after this.
            if (1 == currentFrame && i == 15) {
                short[] rect = SpriteRenderer.getElementBounds(1, 15);
                GameState.actors[0].getAnimation().draw(g, 32, avatarCursor[0], rect[0] + rect[2] - 33,
                        rect[1] + rect[3] + 5, true, GameState.actors[0].avatarImage);
                GameState.actors[0].getAnimation().advanceFrame(32, avatarCursor);
            } else if (2 == currentFrame && i == 2) {
                // The avatar shows in frame 2 only on tabs other than 1 to 4, when no slot is busy
                // or locked, outside layout 27, and only in mode 17.
                if (selectedTab != 2 && selectedTab != 1 && selectedTab != 4 && selectedTab != 3
                        && !slotBusy && !slotLocked && layout != 27 && GameState.mode == 17) {
                    short[] rect = SpriteRenderer.getElementBounds(2, 2);
                    GameState.actors[0].getAnimation().draw(g, 32, avatarCursor[0], rect[0] + rect[2] - 33,
                            rect[1] + rect[3] + 5, true, GameState.actors[0].avatarImage);
                    SpriteRenderer.drawElement(g, 2, 3);
                    GameState.actors[0].getAnimation().advanceFrame(0, avatarCursor);
                }
            } else if (2 == currentFrame && i == 3 && layout != 6 && layout != 3) {
                continue;
            }
            // In frame 6, element 11 is hidden while the player's mounted pet is pointerRegion;
            // every other element, including those after an avatar, is drawn here.
            if (6 != currentFrame || i != 11 || GameState.player.mountedPet != pointerRegion) {
                SpriteRenderer.drawElement(g, layout, i);
            }
        }
    }

    /**
     * Touch handling goes by priority: an open dialog takes the touch, then an open delete
     * question, then the phase 1 buttons and rows.
     */
    public static void handlePointer(GameState game, int x, int y) {
        // dismissMessage already clears the dialog when a key is pressed; key 6 is still forwarded
        // so the game sees a press.
        if (dismissMessage()) {
            game.keyPressed(6);
        } else if (confirmPending) {
            // Yes and no only set a pending step and a 4-tick timer; updateSaveMenu does the
            // delete or cancel after the countdown.
            if (HudPainter.isTouchInRegion(6, 3, x, y)) {
                scrollStep = 1;
                scrollTimer = 4;
                GameState.soundPlayer.play(11, 1);
            }
            if (HudPainter.isTouchInRegion(6, 4, x, y)) {
                scrollStep = 2;
                scrollTimer = 4;
                GameState.soundPlayer.play(11, 1);
            }
        } else {
            switch (subState) {
                case 1:
                    // Region 7 is the back button; it goes through the same countdown as the
                    // question buttons, as step 3.
                    if (HudPainter.isTouchInRegion(5, 7, x, y)) {
                        scrollStep = 3;
                        scrollTimer = 4;
                        GameState.soundPlayer.play(11, 1);
                        break;
                    }
                    if (HudPainter.isTouchInRegion(5, 8, x, y)) {
                        game.keyPressed(Canvas.KEY_NUM0);
                        GameState.soundPlayer.play(11, 1);
                        break;
                    }
                    // A touch on the row that is already selected sends key 5 to act on it; a
                    // touch on any other row only moves the highlight.
                    for (byte row = 0; row < 3; row++) {
                        if (HudPainter.isTouchInRegion(5, row + 2, x, y)) {
                            if (selectedRow == row) {
                                game.keyPressed(5);
                                GameState.soundPlayer.play(12, 1);
                                break;
                            }
                            selectedRow = row;
                            GameState.soundPlayer.play(11, 1);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs once per tick: nothing happens while a dialog is shown, a pending button step runs when
     * its timer expires, and otherwise the keys are read.
     */
    public static void updateSaveMenu() {
        boolean purchased = false;
        if (!dismissMessage()) {
            if (scrollStep != 0) {
                // With scrollTimer at 4 the action runs on the fourth tick, when the timer goes 3,
                // 2, 1 and then 0.
                if (--scrollTimer <= 0) {
                    scrollTimer = 0;
                    switch (scrollStep) {
                        case 1:
                            // Removes all three record stores of the slot, gives it 30 fresh false
                            // flags, clears the story progress and play time, marks the slot
                            // unused, then saves the shared record so the cleared state is stored.
                            SaveManager.delete("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
                            SaveManager.delete("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                            SaveManager.delete("RMS_SJL_SEN_HD2", SaveManager.currentSlot);
                            // currentSlot is 1-based, so per-slot arrays are indexed with
                            // currentSlot - 1.
                            GameState.saveFlags[SaveManager.currentSlot - 1] = new boolean[30];
                            GameState.storyStage = 0;
                            GameState.storyStep = 0;
                            GameState.storyFlag = 0;
                            SaveManager.playTimes[SaveManager.currentSlot - 1] = 0;
                            GameState.slotUsed[SaveManager.currentSlot - 1] = false;
                            messageText = null;
                            confirmPending = false;
                            SaveManager.save("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                            scrollStep = 0;
                            break;
                        case 2:
                            confirmPending = false;
                            scrollStep = 0;
                            break;
                        // The back button: in new-game mode it first closes an open confirmation, and
                        // otherwise it leaves to state 2.
                        case 3:
                            if (saveMenuMode == 0) {
                                if (confirmPending) {
                                    messageText = null;
                                    confirmPending = false;
                                    break;
                                }
                                MenuScreen.hintShown = false;
                                MenuScreen.restoreSelection();
                                GameState.setState((byte) 2);
                                break;
                            }
                            MenuScreen.restoreSelection();
                            MenuScreen.hintShown = false;
                            GameState.setState((byte) 2);
                            MenuScreen.selectedIndex = 1;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Re-derived every tick from the highlighted row, so row 0 always means slot 1 for
                // the actions below.
                SaveManager.currentSlot = (byte) (selectedRow + 1);
                switch (subState) {
                    case 1:
                        if (InputHandler.isPressed(1)) {
                            // Adding 2 modulo 3 steps up with wrap-around: row 0 goes to 2 and row
                            // 2 goes to 1; the next branch steps down, 2 to 0.
                            selectedRow = (byte) ((selectedRow += 2) % 3);
                            break;
                        }
                        if (InputHandler.isPressed(2)) {
                            selectedRow = (byte) (++selectedRow % 3);
                            break;
                        }
                        // A delete is offered only in new-game mode and only for a slot that holds
                        // data.
                        if (InputHandler.isPressed(16)) {
                            if (saveMenuMode == 0 && SaveManager.slotData[SaveManager.currentSlot - 1] != null) {
                                messageText = "确认删除该存档?";
                                confirmPending = true;
                            }
                            break;
                        }
                        // Confirm: in new-game mode an open question deletes at once, an empty
                        // slot starts a new game, and a used slot shows a message; in continue
                        // mode a slot with data is loaded.
                        if (InputHandler.isPressed(327680)) {
                            SaveManager.slotTouched = true;
                            if (saveMenuMode == 0) {
                                if (confirmPending) {
                                    SaveManager.delete("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
                                    SaveManager.delete("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                                    SaveManager.delete("RMS_SJL_SEN_HD2", SaveManager.currentSlot);
                                    GameState.saveFlags[SaveManager.currentSlot - 1] = new boolean[30];
                                    GameState.storyStage = 0;
                                    GameState.storyStep = 0;
                                    GameState.storyFlag = 0;
                                    SaveManager.playTimes[SaveManager.currentSlot - 1] = 0;
                                    GameState.slotUsed[SaveManager.currentSlot - 1] = false;
                                    messageText = null;
                                    confirmPending = false;
                                    SaveManager.save("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                                    break;
                                }
                                // A false result from loading the role record is taken as an empty
                                // slot, which is then set up for a new game.
                                if (!SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.currentSlot)) {
                                    MenuScreen.restoreSelection();
                                    GameState.currentLevel = 0;
                                    MenuScreen.transitionState = 0;
                                    GameState.storyStage = 0;
                                    GameState.saveFlags[SaveManager.currentSlot - 1] = new boolean[30];
                                    SaveManager.load("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                                    // a skill stays unlocked only if every slot has it unlocked
                                    boolean[] unlockedAll = new boolean[5];
                                    // Index 0 starts false and therefore stays false; indices 1 to
                                    // 4 start true and are cleared by any slot that lacks them.
                                    unlockedAll[1] = true;
                                    unlockedAll[2] = true;
                                    unlockedAll[3] = true;
                                    unlockedAll[4] = true;
                                    for (int slot = 0; slot < 3; slot++) {
                                        // Each load overwrites SkillMenuController.unlocked, so
                                        // the merged array is only assigned after the loop; if
                                        // slot 1 has skill 2 unlocked and slot 2 does not, the
                                        // result has it locked.
                                        SaveManager.load("RMS_SUN_SMS", slot + 1);
                                        for (int k = 0; k < SkillMenuController.unlocked.length; k++) {
                                            if (!SkillMenuController.unlocked[k]) {
                                                unlockedAll[k] = false;
                                            }
                                        }
                                    }
                                    // The merged result is written into the current slot's record.
                                    SkillMenuController.unlocked = unlockedAll;
                                    SaveManager.save("RMS_SUN_SMS", SaveManager.currentSlot);
                                    boolean purchasedAny = false;
                                    // The flag is true if any of the three slots has it, and the
                                    // loop stops at the first such slot.
                                    for (int slot = 1; slot <= 3; slot++) {
                                        SaveManager.load("RMS_SUN_SMS", slot);
                                        if (Player2.autoReload) {
                                            purchasedAny = true;
                                            break;
                                        }
                                    }
                                    // The current slot's record is loaded again so its own values
                                    // are in place, and then the flag is replaced by the combined
                                    // result.
                                    SaveManager.load("RMS_SUN_SMS", SaveManager.currentSlot);
                                    Player2.autoReload = purchasedAny;
                                    GameState.storyStep = 0;
                                    GameState.storyFlag = 0;
                                    GameState.frameDelay = 50L;
                                    GameState.setState((byte) 15);
                                    break;
                                }
                                statusText = "此存档已经使用！";
                                messageShown = true;
                                break;
                            }
                            // In continue mode a slot counts as empty only if it has no data and
                            // is not marked used.
                            if (SaveManager.slotData[SaveManager.currentSlot - 1] == null
                                    && !GameState.slotUsed[SaveManager.currentSlot - 1]) {
                                statusText = "当前存档为空！";
                                messageShown = true;
                                break;
                            }
                            MenuScreen.restoreSelection();
                            MenuScreen.transitionState = 1;
                            // All three records are loaded first, so loadLevel uses the
                            // currentLevel they leave behind; autoReload is combined across slots
                            // the same way as for a new game.
                            SaveManager.load("RMS_SJL_SEN_HD2", SaveManager.currentSlot);
                            SaveManager.load("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
                            SaveManager.load("RMS_SJL_PUB_HD2", SaveManager.currentSlot);
                            for (int slot = 1; slot <= 3; slot++) {
                                SaveManager.load("RMS_SUN_SMS", slot);
                                if (Player2.autoReload) {
                                    purchased = true;
                                    break;
                                }
                            }
                            SaveManager.load("RMS_SUN_SMS", SaveManager.currentSlot);
                            Player2.autoReload = purchased;
                            GameState.loadLevel(GameState.currentLevel);
                            break;
                        }
                        if (InputHandler.isPressed(131072)) {
                            // Input is cleared so the same back press is not read again on a later
                            // tick.
                            InputHandler.clear();
                            // In new-game mode the back key first closes an open question and
                            // leaves the screen only when none is open.
                            if (saveMenuMode == 0) {
                                if (confirmPending) {
                                    messageText = null;
                                    confirmPending = false;
                                    break;
                                }
                                MenuScreen.hintShown = false;
                                MenuScreen.restoreSelection();
                                GameState.setState((byte) 2);
                                break;
                            }
                            MenuScreen.restoreSelection();
                            MenuScreen.hintShown = false;
                            GameState.setState((byte) 2);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets up the frame that was just entered; most cases reset cursors or pages, build lists from
     * actor 0's data, or load images that leaveFrame later releases.
     */
    private static void enterFrame(int frame) {
        int index = 0;
        switch (frame) {
            case 0:
                // Sets the position of every digit slot to the same point.
                for (int i = 0; i < HudPainter.digitImages.length; i++) {
                    HudPainter.slotX[i] = 69;
                    HudPainter.slotY[i] = 78;
                }
                break;
            case 1:
                // Only the first slot is moved, shifted by the renderer offsets into layout space.
                HudPainter.slotX[0] = 69 - SpriteRenderer.offsetX;
                HudPainter.slotY[0] = 78 - SpriteRenderer.offsetY;
                if (savedCellValues == null) {
                    savedCellValues = new short[GameState.actors[0].stats.length];
                }
                for (int i = 0; i < savedCellValues.length; i++) {
                    savedCellValues[i] = GameState.actors[0].stats[i];
                }
                menuPanelImage = MathUtil.loadImage("dian");
                // Buy mode uses focusItem and keeps the message chosen by useItem's result; sell
                // mode equips targetItem. Both rely on leaveFrame(2) keeping those items while the
                // modes are set.
                if (isBuyMode) {
                    if (focusItem != null) {
                        statusText = Player2.itemUseMessages[GameState.actors[0].useItem(focusItem)];
                    }
                    break;
                }
                if (isSellMode) {
                    GameState.actors[0].equip(targetItem);
                }
                break;
            case 2:
                // The groups are rebuilt only outside buy and sell mode; store mode also keeps the
                // suit index it had.
                if (!isBuyMode && !isSellMode) {
                    if (!isStoreMode) {
                        selectedSuitIndex = 0;
                    }
                    menuColors = new int[]{60159, 8604854, 3248705, 16696880};
                    // Inventory keys are decimal id strings. Each group's buffer is sized to the
                    // whole inventory and trimmed by arraycopy, so with 5 items of which 2 are
                    // category 0, itemGroups[0] has length 2, in the table's enumeration order.
                    Enumeration keys = GameState.actors[0].inventory.keys();
                    int[] ids = new int[GameState.actors[0].inventory.size()];
                    int count = 0;
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        if (((Item) GameState.actors[0].inventory.get(key)).getCategory() == 0) {
                            ids[count] = Integer.parseInt(key);
                            count++;
                        }
                    }
                    itemGroups[0] = new int[count];
                    System.arraycopy(ids, 0, itemGroups[0], 0, count);

                    Enumeration equipKeys = GameState.actors[0].itemsByKey.keys();
                    int[] equipIds = new int[GameState.actors[0].itemsByKey.size()];
                    int equipCount = 0;
                    while (equipKeys.hasMoreElements()) {
                        equipIds[equipCount] = Integer.parseInt((String) equipKeys.nextElement());
                        equipCount++;
                    }
                    itemGroups[1] = new int[equipCount];
                    System.arraycopy(equipIds, 0, itemGroups[1], 0, equipCount);

                    Enumeration materialKeys = GameState.actors[0].inventory.keys();
                    int[] materialIds = new int[GameState.actors[0].inventory.size()];
                    int materialCount = 0;
                    while (materialKeys.hasMoreElements()) {
                        String key = (String) materialKeys.nextElement();
                        if (((Item) GameState.actors[0].inventory.get(key)).getCategory() == 4) {
                            materialIds[materialCount] = Integer.parseInt(key);
                            materialCount++;
                        }
                    }
                    itemGroups[2] = new int[materialCount];
                    System.arraycopy(materialIds, 0, itemGroups[2], 0, materialCount);

                    Enumeration otherKeys = GameState.actors[0].inventory.keys();
                    int[] otherIds = new int[GameState.actors[0].inventory.size()];
                    int otherCount = 0;
                    while (otherKeys.hasMoreElements()) {
                        String key = (String) otherKeys.nextElement();
                        if (((Item) GameState.actors[0].inventory.get(key)).getCategory() == 1) {
                            otherIds[otherCount] = Integer.parseInt(key);
                            otherCount++;
                        }
                    }
                    itemGroups[3] = new int[otherCount];
                    System.arraycopy(otherIds, 0, itemGroups[3], 0, otherCount);

                    // reuses the buffer of the previous group
                    Enumeration lastKeys = GameState.actors[0].inventory.keys();
                    int lastCount = 0;
                    while (lastKeys.hasMoreElements()) {
                        String key = (String) lastKeys.nextElement();
                        if (((Item) GameState.actors[0].inventory.get(key)).getCategory() == 2) {
                            otherIds[lastCount] = Integer.parseInt(key);
                            lastCount++;
                        }
                    }
                    itemGroups[4] = new int[lastCount];
                    System.arraycopy(otherIds, 0, itemGroups[4], 0, lastCount);
                }
                break;
            case 4:
                // All three pages start at 0 and the last-skill markers at -1; the two images
                // loaded here are set to null again on leaving frame 4.
                menuPageA = 0;
                menuPageB = 0;
                menuPageC = 0;
                lastSkillA = -1;
                lastSkillB = -1;
                lastSkillC = -1;
                levelImage = MathUtil.loadImage("lv");
                numberImage = MathUtil.loadImage("skill_shuzi");
                break;
            case 5:
                resetSaveMenu();
                break;
            case 6:
                actionState = 0;
                break;
            case 7:
                subCursorA = 0;
                subCursorB = 0;
                lastSelected = -1;
                break;
            case 15:
                // A new array each time, so lists from an earlier visit never remain.
                slotLists = new short[6][];
                switch (saveSlotMode) {
                    case 0:
                        {
                            // List 0 is the shop's goods array itself, not a copy.
                            slotLists[0] = GameData.shopGoods[mapId];
                            maxHealth = GameData.shopInfo[mapId][0];
                            maxHealth = (short) (maxHealth * 10);
                            // group the equipment by its slot type
                            short[][] groups = new short[5][GameData.shopEquips[mapId].length];
                            short[] groupSizes = new short[5];
                            for (int i = 0; i < groups[0].length; i++) {
                                short id = GameData.shopEquips[mapId][i];
                                short type = GameData.itemInfo[id][3];
                                groups[type][groupSizes[type]++] = id;
                            }
                            for (int i = 0; i < 5; i++) {
                                slotLists[i + 1] = new short[groupSizes[i]];
                                System.arraycopy(groups[i], 0, slotLists[i + 1], 0, groupSizes[i]);
                            }
                            return;
                        }
                    case 1:
                    case 2:
                        {
                            // Modes 1 and 2 read actor 0's inventory for list 0 and its itemsByKey
                            // table for the equipment, looking up the group type through getType
                            // instead of the id.
                            short[] ids = new short[GameState.actors[0].inventory.size()];
                            Enumeration items = GameState.actors[0].inventory.elements();
                            int count = 0;
                            while (items.hasMoreElements()) {
                                Item item = (Item) items.nextElement();
                                if (item.getCategory() == 0) {
                                    ids[count] = item.getId();
                                    count++;
                                }
                            }
                            slotLists[0] = new short[count];
                            System.arraycopy(ids, 0, slotLists[0], 0, count);
                            short[][] groups = new short[5][GameState.actors[0].itemsByKey.size()];
                            short[] groupSizes = new short[5];
                            Enumeration equips = GameState.actors[0].itemsByKey.elements();
                            while (equips.hasMoreElements()) {
                                Item item = (Item) equips.nextElement();
                                short type = GameData.itemInfo[item.getType()][3];
                                groups[type][groupSizes[type]++] = item.getId();
                            }
                            for (int i = 0; i < 5; i++) {
                                slotLists[i + 1] = new short[groupSizes[i]];
                                System.arraycopy(groups[i], 0, slotLists[i + 1], 0, groupSizes[i]);
                            }
                            return;
                        }
                    case 3:
                        {
                            // Mode 3 uses the MenuScreen stock tables the same way as modes 1 and
                            // 2 use the inventory.
                            slotLists[0] = new short[MenuScreen.stockItems.size()];
                            Enumeration items = MenuScreen.stockItems.elements();
                            int count = 0;
                            while (items.hasMoreElements()) {
                                Item item = (Item) items.nextElement();
                                if (item.getCategory() == 0) {
                                    slotLists[0][count] = item.getId();
                                    count++;
                                }
                            }
                            short[][] groups = new short[5][MenuScreen.stockEquips.size()];
                            short[] groupSizes = new short[5];
                            Enumeration equips = MenuScreen.stockEquips.elements();
                            while (equips.hasMoreElements()) {
                                Item item = (Item) equips.nextElement();
                                short type = GameData.itemInfo[item.getType()][3];
                                groups[type][groupSizes[type]++] = item.getId();
                            }
                            for (int i = 0; i < 5; i++) {
                                slotLists[i + 1] = new short[groupSizes[i]];
                                System.arraycopy(groups[i], 0, slotLists[i + 1], 0, groupSizes[i]);
                            }
                            return;
                        }
                    default:
                        return;
                }
            case 17:
                itemLists = null;
                itemLists = Item.listAll();
                pageCount = 0;
                pageOffset = 0;
                break;
            case 18:
                listSelection = 0;
                scrollPosition = 0;
                break;
            case 23:
                selectedSubTab = 0;
                break;
            case 29:
                menuImage = MathUtil.loadImage("shopjiantou");
                break;
            case 31:
                menuImage = MathUtil.loadImage("shopjiantou");
                break;
            case 32:
                {
                    // Loads animation ids 0 and 1 from the shared resource path, then builds the
                    // animations from that data.
                    String path = ResourcePaths.animation;
                    int[] ids = new int[2];
                    ids[1] = 1;
                    GameState.loadAnimation(path, ids, GameState.resourceTable, GameState.animationData);
                    Animation.load(GameState.animationData);
                    holdFlag = false;
                    break;
                }
            case 33:
                {
                    // Orders quests by type: type 1 first, then 99 and then 100, each group in
                    // array order.
                    Quest[] quests = Quest.all;
                    sortedItems = new Vector();
                    for (int i = 0; i < quests.length; i++) {
                        if (quests[i] != null && quests[i].type == 1) {
                            sortedItems.addElement(quests[i]);
                        }
                    }
                    for (int i = 0; i < quests.length; i++) {
                        if (quests[i] != null && quests[i].type == 99) {
                            // The name suffix is added only if the name has no "(" yet, so
                            // entering the frame again does not add it twice; the change stays on
                            // the Quest objects.
                            if (quests[i].name.indexOf("(") == -1) {
                                Quest quest = quests[i];
                                quest.name += "(未提交)";
                            }
                            sortedItems.addElement(quests[i]);
                        }
                    }
                    for (int i = 0; i < quests.length; i++) {
                        if (quests[i] != null && quests[i].type == 100) {
                            if (quests[i].name.indexOf("(") == -1) {
                                Quest quest = quests[i];
                                quest.name += "(已完成)";
                            }
                            sortedItems.addElement(quests[i]);
                        }
                    }
                    // Integer division: 17 quests give 2 and 8 quests give 1.
                    pageMax = (byte) (sortedItems.size() / 8);
                    pageStart = 0;
                    pageCursor = 0;
                    pickedMode = 0;
                    if (Quest.currentIndex != -1) {
                        Quest current = Quest.all[Quest.currentIndex];
                        // The current quest is found by identity; if it is not in the list,
                        // pickedIndex keeps its earlier value.
                        for (; index < sortedItems.size(); index++) {
                            if (current == sortedItems.elementAt(index)) {
                                pickedIndex = (byte) index;
                                break;
                            }
                        }
                    }
                    break;
                }
            case 34:
                // The first two entries are empty strings, so the names start at index 2.
                menuLabels = new String[]{"", "", "南港平原", "达兰斯废桥", "达兰斯森林", "丛林岔道", "达兰斯遗迹",
                        "丛林山洞", "达兰斯平原", "达兰斯湖畔", "祭坛通路", "达兰斯祭坛", "罗兰平原", "罗兰湖畔",
                        "罗兰高地", "罗兰森林", "罗兰遗迹", "罗兰流域", "北方高地", "罗兰矿洞", "废弃矿坑", "神隐之森",
                        "神隐之地", "百花密林", "罗兰工房", "工房港口", "艾尔港口", "艾尔外域", "艾尔庭院", "艾尔皇城"};
                break;
            case 35:
                {
                    // Requires suitSlotIds, which is set only on entering frame 36; column 2 of
                    // the suit's row is parsed as a decimal int and added to mana entries 2 and 3.
                    int value = Integer.parseInt(GameData.suitInfo[suitSlotIds[pendingSlot]][2]);
                    GameState.actors[0].addMana(2, value);
                    GameState.actors[0].addMana(3, value);
                    phaseFlag = 0;
                    break;
                }
            case 36:
                // This setup runs once, guarded by savedCellGrid being null; later entries only
                // reset pendingSlot. The avatar data is copied when present, otherwise the
                // animation's frame array is taken as it is.
                if (savedCellGrid == null) {
                    if (GameState.actors[0].avatarImage == null) {
                        savedCellGrid = GameState.actors[0].getAnimation().getFrames();
                    } else {
                        savedCellGrid = new short[GameState.actors[0].avatarImage.length];
                        System.arraycopy(GameState.actors[0].avatarImage, 0, savedCellGrid, 0,
                                GameState.actors[0].avatarImage.length);
                    }
                    // The seven ids line up with the seven labels by index.
                    suitSlotIds = new byte[]{50, 54, 58, 62, 66, 70, 37};
                    suitLabels = new String[]{"幸运套装", "不死套装", "战神套装", "海王套装", "暗黑套装", "幽龙套装", "套装宝箱"};
                    suitImage = MathUtil.loadImage("suit");
                }
                pendingSlot = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Leaves the current frame without entering another; currentFrame keeps its value. Clearing
     * the hint image makes paintFrame load it again next time.
     */
    public static void closeFrame() {
        leaveFrame(currentFrame);
        pageCount = 0;
        pageOffset = 0;
        GameState.hintImage = null;
    }

    /**
     * Releases the data that enterFrame built for the frame being left, so the next visit starts
     * fresh.
     */
    private static void leaveFrame(int frame) {
        switch (frame) {
            case 1:
                targetItem = null;
                pickedRow = -1;
                menuPanelImage = null;
                break;
            case 2:
                // Selection and cursors are kept while buy, sell or store mode is set, so frame 1
                // can still use focusItem and targetItem.
                if (!isBuyMode && !isSellMode && !isStoreMode) {
                    pickedCol = -1;
                    pickedSlot = -1;
                    pickedTab = -1;
                    focusItem = null;
                    targetItem = null;
                    cursorItem = null;
                    cursorX = 0;
                    cursorY = 0;
                    cursorZ = 0;
                    menuColors = null;
                }
                break;
            case 4:
                levelImage = null;
                numberImage = null;
                break;
            case 5:
                // The avatar cursor restarts from zero and any pending save-screen button is
                // dropped.
                resetRequested = true;
                avatarCursor = new short[2];
                scrollStep = 0;
                break;
            case 6:
                actionState = 0;
                pointerRegion = null;
                break;
            case 15:
                // While lockFlag is set, the frame 15 cursors, mode and owner survive the exit.
                if (!lockFlag) {
                    cursorY = 0;
                    cursorZ = 0;
                    saveSlotMode = 0;
                    savedOwner = null;
                    savedCount = 0;
                }
                break;
            case 17:
                itemLists = null;
                pageCount = 0;
                pageOffset = 0;
                break;
            case 18:
                statBonusA = 0;
                statBonusB = 0;
                statBonusC = 0;
                statBonusD = 0;
                listOffset = 0;
                resetPending = false;
                detailItem = null;
                break;
            case 23:
                selectedSubTab = 0;
                subPage = 0;
                break;
            case 29:
                shopPage = 0;
                menuImage = null;
                break;
            case 31:
                lastSlotMode = 0;
                menuImage = null;
                break;
            case 33:
                sortedItems = null;
                break;
            case 34:
                menuLabels = null;
                break;
            case 35:
                suitItem = null;
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for as long as a dialog is shown and its text has finished, including the tick
     * on which a key closes it, so that press is not also used as menu input; while the text is
     * still running it returns false and input goes through.
     */
    private static boolean dismissMessage() {
        boolean shown = false;
        if (messageShown && HudPainter.textDone) {
            if (InputHandler.anyKeyPressed()) {
                messageShown = false;
                HudPainter.resetDialog();
                statusText = "";
            }
            shown = true;
        }
        return shown;
    }
}
