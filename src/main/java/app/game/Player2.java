/*
 * Drives the player-controlled fighter. Each tick, update runs timers, regeneration and key-combo
 * tracking, turns key presses into an inputState code, and dispatches on the state number in
 * attrs[3] to one of the updateX handlers. Those handlers request transitions through setState,
 * which runs per-state entry work such as skill checks, stamina charges and action delays.
 * performAttack resolves hits on each animation attack frame and leaves critical, hit-position and
 * combo results in static fields and instance flags that paint later turns into effects and a
 * combo bar. Equipment and carried items live in string-keyed Hashtables: equip and unequipItem
 * add and remove item contributions in the stats array and then call refreshStats, which rebuilds
 * derived values from the per-job growth curve in calcStat, while paint triggers levelUp once
 * attackCharge reaches reach.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps its status in inherited arrays. attrs[3] is the state number that update dispatches on,
 * and attrs[8] and attrs[9] are the position. stats[2] against stats[3] and stats[4] against
 * stats[5] are the two pools that heal and restoreStamina fill up to their caps. stats[0] is the
 * level and stats[20] the job row used for the growth and skill tables. Most static fields are
 * shared by every instance and carry hit results from the attack code to paint.
 */
public class Player2 extends GameObject {
    /**
     * Highest maxCombo reached by any instance; update raises it, and nothing in this class lowers
     * it.
     */
    static int recordCombo;
    static boolean pendingExit;
    /**
     * One-shot request read by paint: when set, the next paint spawns digit effects for comboCount
     * / 50 and clears the flag.
     */
    static boolean showCombo;
    /**
     * Set when the last resolved hit rolled a critical. paint spawns one critical effect at hitX,
     * hitY once effect slot 5 is free, then clears the flag.
     */
    static boolean critical;
    /**
     * Written as the opposite of critical each time attackShooter or performAttack resolves a full
     * hit.
     */
    static boolean missed;
    /**
     * Counts paint calls since the last level-up, which sets it to 0. paint clears recentlyLeveled
     * only when this is non-zero, so the flag survives at least the frame that spawned the
     * level-up effect.
     */
    static int frameTimer;
    /**
     * Target position of the last resolved hit, kept so the deferred critical effect appears where
     * that hit landed.
     */
    static int hitX;
    static int hitY;
    /**
     * One row per state 0 to 31, each holding the frame that updateFrame passes to setFrame. Row i
     * holds i, row 0 being a zeroed one-element array. Any state number from 32 upward other than
     * 100 would index past the table.
     */
    public static final short[][] stateActions = {new short[1], {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10},
            {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}, {20}, {21}, {22}, {23}, {24}, {25}, {26}, {27},
            {28}, {29}, {30}, {31}};
    /**
     * Flat damage added per chargeLevel 0 to 4. For example, chargeLevel 2 adds 40 to a melee hit,
     * and adds it a second time to a skill hit because the skill formula adds levelBonus again.
     */
    public static int[] levelBonus = new int[]{0, 20, 40, 60, 80};
    /**
     * Indexed by bonus kind. equip and unequipItem write it through addMana, and refreshStats
     * reads kinds 3, 5, 6 and 7.
     */
    public static short[] statBonus = new short[12];
    public static int killCount = 0;
    public static short maxStat = 99;
    /**
     * While true, update refills both pools to their caps on every tick; init clears it.
     */
    public static boolean usingItem = false;
    /**
     * Cleared by init and updateDeath.
     */
    public static boolean inDialogFlag = false;
    public static boolean damageEnabled = true;
    /**
     * Unless this is set, takeDamage turns every hit into 0 damage. It also blocks the stage-end
     * mode switch in update.
     */
    public static boolean autoReload = false;
    public static byte menuState = 0;
    // column indices into skillSlots rows
    public static int IDX_STATUS = 0;
    /**
     * When two rows complete in the same readInput pass, the one with the higher value wins. Among
     * equal priorities, the row found first keeps the input.
     */
    public static int IDX_PRIORITY = 1;
    /**
     * Ticks since the row's last matched key. readInput resets the row once this reaches a
     * multiple of IDX_PERIOD.
     */
    public static int IDX_COUNTER = 2;
    /**
     * A value of 1 marks a hold row. While the last key of its combo is still pressed, the row
     * stays complete and reports its skill again on the next tick.
     */
    public static int IDX_TYPE = 3;
    /**
     * Input code that readInput reports when the row's combo completes.
     */
    public static int IDX_SKILL = 4;
    /**
     * How long a partly entered combo may wait for its next key. With a period of 6, the row
     * resets on the sixth readInput without a new match.
     */
    public static int IDX_PERIOD = 5;
    /**
     * While set, setState changes no state. It only runs performAttack, then clears this flag and
     * drops attrs[3] to 0 once the animation is done.
     */
    public static boolean holdAttack = false;
    /**
     * One-shot: the next skill state that passes its checks in setState gets its skill timer set
     * to 0.
     */
    public static boolean resetCooldown = false;
    public static final String[] equipMessages = new String[]{"装备成功!", "等级不够!", "这是其它职业的装备!", "这件装备你已经穿上了!"};
    public static final String[] itemUseMessages = new String[]{"使用成功!", "没有此物品!", "体力值已满!", "生命值已满!"};
    /**
     * Same array object as levelBonus, so a write through either name shows up in both.
     */
    public static int[] bonusTable = levelBonus;
    static int maxDamage;
    static boolean inBattle;
    static boolean enemyKilled;
    /**
     * Running total of hp removed by takeDamage, after defense and the other reductions.
     */
    int damageTaken;
    /**
     * Best comboCount / 50 this instance has reached; update refreshes it each tick.
     */
    int maxCombo;
    int hitCount;
    /**
     * Ticks since the current knock-up arc began. update moves along the arc only on even values,
     * so the arc advances at half the tick rate.
     */
    public int jumpTicks;
    /**
     * Lets updateRise wait one extra tick after its animation ends before moving to state 30.
     */
    boolean waitFlag;
    /**
     * paint sets these three flags each frame to whether EffectManager slots 2, 5 and 0 hold an
     * unfinished effect. Deferred effects are only spawned into a slot that is free.
     */
    boolean effectTwoActive;
    boolean effectFiveActive;
    boolean effectZeroActive;
    /**
     * Set when a skill state is entered from a different state. paint spawns effect 53 attached to
     * this object once effect slot 2 is free, then clears the flag.
     */
    boolean pendingFlash;
    /**
     * Highest experience value recorded by addExperience. It keeps the full total even when
     * stats[10] is capped at 32767.
     */
    public int maxPoints;
    /**
     * Sum of GameState.frameDelta over every paint call.
     */
    public int timeAcc;
    /**
     * When true, update only moves the character by direct input, and paint draws the plain
     * inherited sprite. setSuspended sets and clears it.
     */
    public boolean suspended;
    int lastInputState;
    /**
     * Ground line of the character. update copies attrs[9] into it while no arc is running, and an
     * arc ends when attrs[9] returns to it. isInRange measures vertical reach from it rather than
     * from the current height.
     */
    public short restY;
    /**
     * True during a knock-up arc started by takeDamage. Every second tick, jumpSpeed is added to
     * attrs[9] and jumpAccel to jumpSpeed.
     */
    public boolean jumping;
    public short jumpSpeed;
    public short jumpAccel;
    boolean recentlyLeveled;
    /**
     * Text drawn in a dialog by paint while hasStatus is true.
     */
    public String statusMessage;
    /**
     * Input code for this tick from readInput. 0 means nothing and 1 to 4 a single press. Larger
     * values come from completed skillSlots rows: 9 to 12 for double presses, 18, 19 to 22 for the
     * skill keys, and 30 or 31 for quick items.
     */
    public int inputState;
    /**
     * Set by readDirection when the input points straight against the current heading; walking and
     * running stop on it.
     */
    public boolean turnBlocked;
    /**
     * Step within the light chain (states 3 to 6, as stage + 3) or the heavy chain (states 7 to 9,
     * as stage + 7).
     */
    public int attackStage;
    /**
     * Index into levelBonus. At 1, melee hits also heal a tenth of their damage whenever cooldown
     * has run out.
     */
    public int chargeLevel;
    /**
     * Ticks before the next heal-on-hit. update lowers it toward 0, and each such heal sets it to
     * 20.
     */
    public int cooldown;
    /**
     * Grows by 50 for each landed hit, plus 2 or 3 with a mounted pet, so comboCount / 50 is the
     * shown combo. update sets it to 0 when comboTimer reaches 49 modulo 50.
     */
    public int comboCount;
    /**
     * Progress toward the next level, filled by addCharge. paint calls levelUp(1) once it reaches
     * reach, and levelUp sets it back to 0, discarding any surplus.
     */
    public int attackCharge;
    /**
     * Level threshold for attackCharge, taken from growth curve row 11 by refreshStats, levelUp
     * and init.
     */
    public int reach;
    int idleTicks;
    public int activeSlot = -1;
    public int[] equipLevels = new int[5];
    public boolean[] unlockedFlags = new boolean[30];
    /**
     * Five equipment rows of item keys, with -1 meaning empty. stats[22] to stats[26] map item
     * slots 0 to 4 to a row, and init makes row stats[26] two keys wide so it can hold two items.
     */
    public int[][] equipSlots = new int[5][];
    /**
     * Base skill state for skill inputs 19 to 22. The state entered is slotSkillIds[i] +
     * slotBonus[i], so input 20 with a bonus of 1 enters state 15.
     */
    public short[] slotSkillIds = {11, 14, 17, 20};
    public short[] slotBonus = new short[4];
    /**
     * Same array object as slotBonus.
     */
    public short[] levels = slotBonus;
    public final int baseLevel;
    /**
     * Ticks of protection. While above 0, takeDamage ignores hits and isSolid is false. Entering a
     * skill, state 29 or state 31 sets it to 40, and update counts it down to -1.
     */
    public int actionDelay;
    public Vector titles;
    /**
     * Twelve skills; a skill state s from 11 to 22 uses skills[s - 11].
     */
    Skill[] skills;
    /**
     * Raw skill table values: the same first entries of each pair that built skills.
     */
    short[] skillBase;
    /**
     * Growth curve values for rows 0 to 10 at the current level, rebuilt by refreshStats.
     */
    public short[] baseStats;
    /**
     * Accumulated item effects for effect indices other than 0 and 2, added by useItem.
     */
    public short[] extraStats;
    /**
     * Ticks since the last passive regeneration; attack, skill and death states hold it at 0.
     */
    int ticks;
    /**
     * Number of ticks for which readInput reports no input. updateRun sets it to 2 so the key held
     * during the run is not read straight away.
     */
    int inputDelay;
    /**
     * Whether the current attack frame damaged something. update advances frameState[1] only on
     * frames where this stays false.
     */
    boolean damageDone;
    /**
     * Attack presses buffered during a chain. Each tick with input 18 adds one, and each animation
     * end consumes one to move to the next stage.
     */
    int phaseTimer;
    /**
     * Ticks since the last landed melee hit. performAttack sets it to 0, and paint counts it up to
     * 49, drawing the combo bar while it is below 49 modulo 50. The starting value of 49 hides the
     * bar and, through update, keeps comboCount at 0.
     */
    public int comboTimer;
    /**
     * Row i is the key sequence for skillSlots row i. update matches it one key per press, and the
     * row's last key decides whether a hold row keeps firing.
     */
    public int[][] keyCombos;
    /**
     * Rows of six ints, with columns named by the IDX_ fields. IDX_STATUS is -2 for a disabled
     * row, -1 for a completed combo, and otherwise the number of keys matched so far.
     */
    public int[][] skillSlots;
    /**
     * Object index latched by updateWalk, or -1. It is set back to -1 on entering states 1 and 3
     * to 6 and whenever this character is hit.
     */
    int targetIndex;
    public boolean hasStatus;
    /**
     * Equipment by key string. equip, unequipItem and checkSetBonus look up every key stored in
     * equipSlots here and cast the result without a null check.
     */
    public Hashtable itemsByKey;
    /**
     * Carried items by key string, with the count in data[2].
     */
    public Hashtable inventory;
    /**
     * Pets held; addItem treats 6 entries as full.
     */
    public Hashtable petInventory;
    /**
     * Pet currently mounted, which placePet keeps inside GameState.objects.
     */
    public Pet mountedPet;
    public int facingDir;
    boolean active;
    /**
     * Key of the item pushed out of a one-key row by the last equip.
     */
    public int replacedKey;
    /**
     * During equip, these hold the type ids of the item pushed out (-1 when none) and of the one
     * put on. When they are equal, the set bonus update is skipped in both equip and the nested
     * unequipItem. The end of equip restores -1 and -2, which differ, so a plain unequip does
     * update bonuses.
     */
    public int replacedId;
    public int equippedId;
    private int lastDamage;

    /**
     * Only sets defaults. skills and the equipment rows stay null until init creates them.
     */
    public Player2() {
        this.baseLevel = 2;
        this.actionDelay = -1;
        this.titles = new Vector();
        this.skills = null;
        this.skillBase = null;
        this.baseStats = new short[12];
        this.extraStats = new short[12];
        this.ticks = (int) (GameState.tickBase - 1L);
        this.inputDelay = 0;
        this.damageDone = false;
        this.phaseTimer = 0;
        // A starting value of 49 keeps the combo bar hidden until the first hit resets it.
        this.comboTimer = 49;
        this.keyCombos = new int[][]{new int[0], {32}, {128}, {2048}, {8192}, {16384}, {32768}, {262656}, {262656},
                {260, 260}, {1032, 1032}, {65, 65}, {4098, 4098}};
        // Row 0 stays disabled for good, because resetSkillSlot never touches a -2 status. Example
        // row {0, 1, 0, 0, 19, 6}: idle, priority 1, counter 0, not a hold row, reports input 19,
        // and resets after 6 ticks without progress.
        this.skillSlots = new int[][]{{-2, -1, 0, 1, 0, 1}, {0, 1, 0, 0, 19, 6}, {0, 1, 0, 0, 20, 6},
                {0, 1, 0, 0, 21, 6}, {0, 1, 0, 0, 22, 6}, {0, 1, 0, 0, 30, 6}, {0, 1, 0, 0, 31, 6},
                {0, 2, 0, 0, 18, 1}, {0, 2, 0, 1, 18, 1}, {0, 1, 0, 1, 11, 6}, {0, 1, 0, 1, 12, 6},
                {0, 1, 0, 1, 9, 6}, {0, 1, 0, 1, 10, 6}};
        this.targetIndex = -1;
        this.hasStatus = false;
        this.itemsByKey = new Hashtable();
        this.inventory = new Hashtable();
        this.petInventory = new Hashtable(2);
        this.mountedPet = null;
        this.facingDir = 1;
        this.active = true;
        this.replacedKey = -1;
        this.replacedId = -1;
        // -2 differs from replacedId's -1, so outside equip the set bonus paths run.
        this.equippedId = -2;
        this.lastDamage = 0;
    }

    public static void clearStatics() {
    }

    public static void releaseStatics() {
    }

    public static void resetAll() {
        releaseStatics();
    }

    /**
     * Both hit tests defer to isInRange, so the answer depends only on the other object and this
     * one's ground line.
     */
    public final boolean isHitBy(GameObject attacker) {
        return this.isInRange(attacker);
    }

    public final boolean canBeHitBy(GameObject attacker) {
        return this.isInRange(attacker);
    }

    public final void hitShooter(GameObject target, int attackType) {
        this.attackShooter(target, attackType);
    }

    /**
     * Feeds attackCharge, not the experience total that addExperience keeps.
     */
    public final void addExp(int amount) {
        this.addCharge(amount);
    }

    public final void addLevels(int levels) {
        this.levelUp(levels);
    }

    /** Stores a weapon or suit bonus; refreshStats adds statBonus to the stats. */
    public final void addMana(int kind, int value) {
        statBonus[kind] = (short) value;
    }

    public static Player2 orNull(Player2 player) {
        return player == null ? null : player;
    }

    /**
     * Reports whether four items of one set are worn outside the weapon row stats[22]. It walks
     * the rows in order and fails at once on an empty row, on an item without a set id, or on an
     * item from a different set. Each matching item is counted, but in a two-key row a first item
     * from another set is simply left uncounted. Once the count reaches 4, later items are no
     * longer compared. Example: rows 1 to 3 hold set 7 and row 4 holds one set-7 item, so matched
     * reaches 4 and result[0] becomes 7.
     */
    private boolean checkSetBonus(int[] result) {
        boolean complete = false;
        String setId = "";
        Item item = null;
        int slot = 0;
        int matched = 0;
        while (slot < this.equipSlots.length) {
            String current;
            // The weapon row is skipped and passes the running set id through unchanged.
            if (slot != this.stats[22]) {
                int[] keys = this.equipSlots[slot];
                if (keys.length == 1) {
                    if (keys[0] == -1) {
                        return complete;
                    }
                    item = (Item) this.itemsByKey.get(String.valueOf(keys[0]));
                } else {
                    // A fully empty two-key row ends the check as incomplete.
                    if (keys[0] == -1 && keys[1] == -1) {
                        return complete;
                    }
                    if (keys[0] != -1 && keys[1] != -1) {
                        String firstId = ((Item) this.itemsByKey.get(String.valueOf(keys[0]))).setId();
                        if (!setId.equals("") && !firstId.equals(setId)) {
                            item = (Item) this.itemsByKey.get(String.valueOf(keys[1]));
                        } else {
                            matched++;
                            item = (Item) this.itemsByKey.get(String.valueOf(keys[1]));
                        }
                    } else if (keys[0] != -1) {
                        item = (Item) this.itemsByKey.get(String.valueOf(keys[0]));
                    } else if (keys[1] != -1) {
                        item = (Item) this.itemsByKey.get(String.valueOf(keys[1]));
                    }
                }
                current = item.setId();
                // The first counted item fixes the set id. After that, an item with an empty id or
                // a different id fails the check, unless four matches were already counted.
                if (!setId.equals("") && !current.equals(setId) && matched != 4
                        || (current.equals("") || current == null) && matched != 4) {
                    return complete;
                }
                if (matched != 4) {
                    matched++;
                } else {
                    current = setId;
                }
            } else {
                current = setId;
            }
            slot++;
            setId = current;
        }
        // result, when given, receives the set id parsed as an int. A non-numeric id makes
        // Integer.parseInt throw NumberFormatException.
        if (matched == 4) {
            if (result != null && !"".equals(setId)) {
                result[0] = Integer.parseInt(setId);
            }
            complete = true;
        }
        return complete;
    }

    /**
     * Builds inputState for this tick. Direct presses give 1 to 4, and then every completed
     * skillSlots row (status -1) competes for the input. The first completed row claims inputState
     * if nothing did yet, and a later row takes over only with a strictly higher priority,
     * resetting the row it displaced. best starts at disabled row 0, whose priority is -1, so any
     * completed row overrides a plain press. Rows still in progress age by one tick and reset at
     * their period.
     */
    private void readInput() {
        // While effect slot 8 holds an effect of kind 5, input is frozen: inputState and
        // lastInputState keep their previous values.
        if (EffectManager.slots[8] == null || EffectManager.slots[8].kind != 5) {
            this.lastInputState = this.inputState;
            // Only mode 4 reads keys; every other mode reports no input.
            if (GameState.mode != 4) {
                this.inputState = 0;
            } else {
                this.inputState = 0;
                if (this.inputDelay > 0) {
                    this.inputDelay--;
                } else {
                    // The checks run in this order, so when several of these keys are down the
                    // earliest one wins.
                    if (InputHandler.isPressed(65)) {
                        this.inputState = 1;
                    } else if (InputHandler.isPressed(4098)) {
                        this.inputState = 2;
                    } else if (InputHandler.isPressed(260)) {
                        this.inputState = 3;
                    } else if (InputHandler.isPressed(1032)) {
                        this.inputState = 4;
                    }
                    int best = 0;
                    for (int slot = 0; slot < this.skillSlots.length; slot++) {
                        if (this.skillSlots[slot][IDX_STATUS] == -1) {
                            if (this.inputState == 0) {
                                this.inputState = this.skillSlots[slot][IDX_SKILL];
                                // A row that is not a hold row, or whose last key was released,
                                // fires once and resets. A hold row whose key is still down stays
                                // complete and fires again on the next tick.
                                if (this.skillSlots[slot][IDX_TYPE] != 1
                                        || !InputHandler.isPressed(this.keyCombos[slot][this.keyCombos[slot].length - 1])) {
                                    // Input 18 from a hold row is dropped while
                                    // GameState.pickupEnabled is false.
                                    if (!GameState.pickupEnabled && this.skillSlots[slot][IDX_TYPE] == 1
                                            && this.skillSlots[slot][IDX_SKILL] == 18) {
                                        this.inputState = 0;
                                    }
                                    this.resetSkillSlot(slot);
                                    best = slot;
                                    continue;
                                }
                                // A held row reporting 18 is likewise dropped and reset while
                                // pickups are disabled.
                                if (!GameState.pickupEnabled && this.skillSlots[slot][IDX_SKILL] == 18) {
                                    this.inputState = 0;
                                    this.resetSkillSlot(slot);
                                    best = slot;
                                    continue;
                                }
                            } else {
                                // Equal or lower priority loses, so among equals the earlier row
                                // keeps the input.
                                if (this.skillSlots[slot][IDX_PRIORITY] <= this.skillSlots[best][IDX_PRIORITY]) {
                                    continue;
                                }
                                this.resetSkillSlot(best);
                                this.inputState = this.skillSlots[slot][IDX_SKILL];
                                if (this.skillSlots[slot][IDX_TYPE] != 1
                                        || !InputHandler.isPressed(this.keyCombos[slot][this.keyCombos[slot].length - 1])) {
                                    if (!GameState.pickupEnabled && this.skillSlots[slot][IDX_TYPE] == 1
                                            && this.skillSlots[slot][IDX_SKILL] == 18) {
                                        this.inputState = 0;
                                    }
                                    this.resetSkillSlot(slot);
                                    best = slot;
                                    continue;
                                }
                                if (!GameState.pickupEnabled && this.skillSlots[slot][IDX_SKILL] == 18) {
                                    this.inputState = 0;
                                    this.resetSkillSlot(slot);
                                    best = slot;
                                    continue;
                                }
                            }
                            best = slot;
                        } else if (this.skillSlots[slot][IDX_STATUS] >= 0) {
                            // update restarts the counter at 0 on each matched key, and this
                            // increment runs after it in the same tick. With a period of 6, the
                            // row therefore resets on the sixth readInput without another match.
                            this.skillSlots[slot][IDX_COUNTER]++;
                            if (this.skillSlots[slot][IDX_COUNTER] % this.skillSlots[slot][IDX_PERIOD] == 0) {
                                this.resetSkillSlot(slot);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns rows to status 0 with a fresh counter; an argument of -1 means every row. Rows
     * marked -2 are left alone, so they never become active.
     */
    private void resetSkillSlot(int slot) {
        if (slot == -1) {
            for (int i = 0; i < this.skillSlots.length; i++) {
                if (this.skillSlots[i][IDX_STATUS] != -2) {
                    this.skillSlots[i][IDX_STATUS] = 0;
                    this.skillSlots[i][IDX_COUNTER] = 0;
                }
            }
            return;
        }
        if (this.skillSlots[slot][IDX_STATUS] != -2) {
            this.skillSlots[slot][IDX_STATUS] = 0;
            this.skillSlots[slot][IDX_COUNTER] = 0;
        }
    }

    /**
     * Takes an equipped item off. It clears the item's key from its row, removes the row total and
     * the item's attribute and resistance additions from stats, recomputes derived stats, marks
     * the item unworn in data[6], and clears weapon or set bonuses unless this runs inside a
     * same-type swap in equip. The key must be in itemsByKey and the item's slot must be 0 to 4,
     * or the lookups below throw.
     */
    private boolean unequipItem(int key) {
        Item item = (Item) this.itemsByKey.get(String.valueOf(key));
        int slotStat;
        switch (item.slot()) {
            case 0:
                slotStat = 22;
                break;
            case 1:
                slotStat = 23;
                break;
            case 2:
                slotStat = 24;
                break;
            case 3:
                slotStat = 25;
                break;
            case 4:
                slotStat = 26;
                break;
            default:
                slotStat = -1;
                break;
        }
        // stats[22] to stats[26] hold the equipSlots row for each item slot. Adding 5 reaches
        // stats[27] to stats[31], which hold each row's sum of data[4].
        short slotIndex = this.stats[slotStat];
        int[] keys = this.equipSlots[slotIndex];
        if (keys.length == 1) {
            keys[0] = -1;
            slotStat += 5;
            this.stats[slotStat] = 0;
        } else {
            // data[11] records which position of a two-key row the item took in equip.
            keys[item.data[11]] = -1;
            slotStat += 5;
            this.stats[slotStat] -= item.data[4];
        }
        item.data[11] = -1;
        short[] attributes = item.attributes;
        // Attributes and resistances are stored as kind, value pairs. Attribute kinds 0 to 3 map
        // to stats[34] to stats[37], and resistance kinds 0 to 4 map to stats[42], [43], [44],
        // [41] and [40], the same mapping equip adds with.
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i += 2) {
                short kind = attributes[i];
                short value = attributes[i + 1];
                switch (kind) {
                    case 0:
                        this.stats[34] -= value;
                        break;
                    case 1:
                        this.stats[35] -= value;
                        break;
                    case 2:
                        this.stats[36] -= value;
                        break;
                    case 3:
                        this.stats[37] -= value;
                        break;
                    default:
                        break;
                }
            }
        }
        short[] resistances = item.resistances;
        if (resistances != null) {
            for (int i = 0; i < resistances.length; i += 2) {
                short kind = resistances[i];
                short value = resistances[i + 1];
                switch (kind) {
                    case 0:
                        this.stats[42] -= value;
                        break;
                    case 1:
                        this.stats[43] -= value;
                        break;
                    case 2:
                        this.stats[44] -= value;
                        break;
                    case 3:
                        this.stats[41] -= value;
                        break;
                    case 4:
                        this.stats[40] -= value;
                        break;
                    default:
                        break;
                }
            }
        }
        // Runs after the attribute removal so the derived stats drop along with it.
        this.refreshStats((byte) 1, true);
        item.data[6] = 0;
        if (this.replacedId != this.equippedId) {
            // Removing the weapon clears the job's weapon bonus kind: 0 for job 0 and 6 for job 1.
            // Removing other gear clears set bonus kinds 2 and 3, but only if the set is no longer
            // complete.
            if (item.slot() == 0) {
                switch (this.stats[20]) {
                    case 0:
                        this.addMana(0, 0);
                        break;
                    case 1:
                        this.addMana(6, 0);
                        break;
                    default:
                        break;
                }
            } else if (!this.checkSetBonus(null)) {
                this.addMana(2, 0);
                this.addMana(3, 0);
            }
        }
        return true;
    }

    /**
     * Unless flag 8192 is set, this takes 50000 hp, clamped at 0. Reaching 0 enters state 31 and
     * sets flag 16384, as takeDamage does.
     */
    public final void instantKill() {
        if (!this.hasFlag(8192)) {
            this.stats[2] = (short) Math.max(0, this.stats[2] - 50000);
            if (this.stats[2] <= 0) {
                this.setState((short) 31);
                this.setFlag(16384);
            }
        }
    }

    /**
     * Damages every solid, non-pet prop whose body box meets this attack box. Damage is (attack
     * type - 1) * 20, so an attack type 4 frame deals 60. Each hit spawns a random hit effect
     * offset from 31 and sets damageDone.
     */
    public final void strikeObstacles() {
        for (int i = 0; i < GameState.propCount; i++) {
            GameObject target = GameState.objects[GameState.propIndices[i]];
            if (target != null && !(target instanceof Pet) && this.canAttack(target) && target.isSolid()
                    && MathUtil.intersects(this.getAttackBox(), target.getBodyBox())) {
                target.takeDamage(this, (GameState.animations[this.attrs[6]].attackType(this.attrs[7], this.frameState[0]) - 1) * 20);
                int effect = MathUtil.random(6) + 31;
                EffectManager.spawnHit(GameState.effectLayer, (short) effect, target.attrs[8], target.attrs[9]);
                this.damageDone = true;
            }
        }
    }

    /**
     * True for states 3 to 9 and 11 to 22; state 10 is not included.
     */
    public final boolean isAttacking() {
        return this.attrs[3] == 3 || this.attrs[3] == 4 || this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7
                || this.attrs[3] == 8 || this.attrs[3] == 9 || this.attrs[3] == 11 || this.attrs[3] == 12
                || this.attrs[3] == 13 || this.attrs[3] == 14 || this.attrs[3] == 15 || this.attrs[3] == 16
                || this.attrs[3] == 17 || this.attrs[3] == 18 || this.attrs[3] == 19 || this.attrs[3] == 20
                || this.attrs[3] == 21 || this.attrs[3] == 22;
    }

    /**
     * Releases the pet: clears mounted and flags 16 and 8, sets flag 8192, and forgets the
     * reference. placePet does the reverse.
     */
    public final void dismountPet() {
        if (this.mountedPet != null) {
            this.mountedPet.mounted = false;
            this.mountedPet.clearFlag(16);
            this.mountedPet.clearFlag(8);
            this.mountedPet.setFlag(8192);
            this.mountedPet = null;
        }
    }

    /**
     * Makes sure the mounted pet sits in GameState.objects at the index stored in its attrs[1]. A
     * free slot is taken when that index is out of range or holds a non-pet. The pet is then
     * marked mounted and placed 10 units above the player. With no free slot it returns early,
     * leaving mountedPet set but the pet not placed.
     */
    public final void placePet() {
        if (this.mountedPet != null) {
            if (this.mountedPet.attrs[1] >= GameState.objects.length
                    || !(GameState.objects[this.mountedPet.attrs[1]] instanceof Pet)) {
                int slot = GameState.freeSlot();
                if (slot == -1) {
                    return;
                }
                GameState.objects[slot] = this.mountedPet;
                this.mountedPet.attrs[1] = (short) slot;
            }
            this.mountedPet.clearFlag(8192);
            this.mountedPet.mounted = true;
            if (!this.mountedPet.hasFlag(16)) {
                this.mountedPet.setFlag(16);
            }
            if (!this.mountedPet.hasFlag(8)) {
                this.mountedPet.setFlag(8);
            }
            this.mountedPet.setState((short) 0);
            this.mountedPet.setPosition(this.attrs[8], (short) (this.attrs[9] - 10));
        }
    }

    /**
     * With base -1, the result is the growth curve for stat row index at the current level. Four
     * coefficients from growthTable[job][index], each in hundredths, give cubic*L^3/100 +
     * square*L^2/100 + L*linear/100 + constant/100, with each term truncated. For example, level
     * 10 with coefficients 0, 50, 200 and 1000 gives 0 + 50 + 20 + 10 = 80. Otherwise the result
     * is (100 / divisor, or 1 when divisor is -1 or 0) * base / 100 plus a random term; divisor 3
     * and base 200 give 33 * 200 / 100 = 66 before the random part.
     */
    public final int calcStat(int index, int divisor, int base) {
        int value;
        if (base == -1) {
            short level = this.stats[0];
            short cubic = GameData.growthTable[this.stats[20]][index][0];
            short square = GameData.growthTable[this.stats[20]][index][1];
            short linear = GameData.growthTable[this.stats[20]][index][2];
            short constant = GameData.growthTable[this.stats[20]][index][3];
            int cubicPart = cubic * (level * level * level) / 100;
            value = square * (level * level) / 100 + cubicPart + level * linear / 100 + constant / 100;
        } else {
            value = (divisor != -1 && divisor != 0 ? 100 / divisor : 1) * base / 100 + MathUtil.random(16);
        }
        return value;
    }

    /**
     * Shows the frame that stateActions lists for the current state; state 100 uses frame 1.
     */
    @Override
    public final void updateFrame() {
        if (this.attrs[3] == 100) {
            super.setFrame((short) 1);
        } else if (this.attrs[3] == 31) {
            super.setFrame((short) 31);
        } else if (stateActions[this.attrs[3]][0] >= 0) {
            super.setFrame(stateActions[this.attrs[3]][0]);
        }
    }

    /**
     * Modes 0 and 7 only refill the two pools to their current caps. Every other mode rebuilds the
     * derived stats from the growth curve at the current level, the worn attribute totals and
     * statBonus, without touching the current pool values. Example for the cap in stats[3]: growth
     * row 1 at 120, statBonus[3] at 0 and stats[36] at 10 give 120 + 0 + 50 = 170.
     */
    public final void refreshStats(byte mode, boolean applyResistances) {
        if (mode != 0 && mode != 7) {
            this.baseStats = new short[12];
            short[] resistances = new short[5];
            for (int i = 0; i < 12; i++) {
                int value = this.calcStat(i, -1, -1);
                if (i == 11) {
                    this.reach = value;
                } else {
                    this.baseStats[i] = (short) value;
                }
            }
            this.stats[32] = this.baseStats[8];
            this.stats[3] = (short) (this.baseStats[1] + statBonus[3] + this.stats[36] * 5);
            this.stats[5] = (short) (this.baseStats[3] + statBonus[5] + this.stats[36] * 2);
            this.stats[6] = (short) (this.baseStats[4] + this.stats[34]);
            this.stats[7] = (short) (this.baseStats[5] + this.stats[35] / 2);
            // The percentage rows scale the value already summed above, so attack 100 with row 9
            // at 15 becomes 115.
            this.stats[6] += this.stats[6] * this.baseStats[9] / 100;
            this.stats[7] += this.stats[7] * (this.baseStats[10] + statBonus[7]) / 100;
            this.stats[8] = (short) (this.baseStats[6] + statBonus[6] + this.stats[37] / 5);
            this.stats[39] = (short) (this.stats[35] / 4 + this.baseStats[7]);
            if (applyResistances) {
                for (int i = 0; i < resistances.length; i++) {
                    this.stats[i + 40] += resistances[i];
                }
            }
            this.refreshStatus();
            return;
        }
        this.stats[2] = this.stats[3];
        this.stats[4] = this.stats[5];
    }

    /**
     * Raises hp up to its cap and posts event 0 with the amount actually added; at hp 90 of 100,
     * heal(25) adds 10. At full hp it posts a notice event instead. An amount of 0 does nothing at
     * all.
     */
    @Override
    public final void heal(int amount) {
        if (amount != 0) {
            if (this.stats[2] < this.stats[3]) {
                if (this.stats[3] - this.stats[2] > amount) {
                    this.stats[2] += amount;
                } else {
                    amount = this.stats[3] - this.stats[2];
                    this.stats[2] += amount;
                }
                GameState.events.addElement(new GameEvent(0, amount, this.attrs[8], this.attrs[9]));
                this.refreshStatus();
            } else {
                GameState.events.addElement(new GameEvent(16, "生命已满", 270, 150));
            }
        }
    }

    /**
     * Besides drawing, this is where time and level-ups advance. It adds frameDelta to timeAcc and
     * to the current save slot's play time (SaveManager.currentSlot must be at least 1), advances
     * Clock, and levels the character up once attackCharge reaches reach. Deferred effects
     * requested by the attack code (combo digits, the critical effect and the skill flash) are
     * spawned here.
     */
    @Override
    public void paint(Graphics graphics, int x, int y) {
        int delta = GameState.frameDelta;
        this.timeAcc += delta;
        int[] totals = SaveManager.playTimes;
        int last = SaveManager.currentSlot - 1;
        totals[last] = delta + totals[last];
        Clock.advance((byte) 0, GameState.frameDelta);
        if (this.suspended) {
            super.paint(graphics, x, y);
        } else {
            Animation animation = this.getAnimation();
            if (animation != null) {
                // attrs[16] of 0 selects the facing for the draw, and flag 8192 hides the HUD.
                animation.draw(graphics, this.attrs[7], this.frameState[0], x, y, this.attrs[16] == 0, this.avatarImage);
                if (!this.hasFlag(8192)) {
                    this.drawHud(graphics, x, y - 50);
                }
                // levelUp resets attackCharge, so this fires once per level even though paint runs
                // every frame.
                if (this.attackCharge >= this.reach) {
                    this.levelUp(1);
                    EffectManager.spawnAttached((byte) 0, GameState.effectLayer, (short) 40, x, y, null, (byte) 1);
                    frameTimer = 0;
                }
                this.effectZeroActive = EffectManager.slots[0] != null && !EffectManager.slots[0].isDone();
                if (this.recentlyLeveled && !this.effectZeroActive && frameTimer != 0) {
                    this.recentlyLeveled = false;
                }
                frameTimer++;
                if (showCombo) {
                    showCombo = false;
                    // Each combo digit becomes effect id digit + 20, placed right-aligned with the
                    // last digit at x 560. For example, comboCount 350 gives "7", drawn as effect
                    // 27 at x 560 and followed by effect 30.
                    String digits = String.valueOf(this.comboCount / 50);
                    if (this.comboCount / 50 != 0) {
                        for (int i = 0; i < digits.length(); i++) {
                            EffectManager.spawnDigit(GameState.effectLayer, (short) (digits.charAt(i) + 20 - 48),
                                    575 - (digits.length() - i) * 15, 90);
                            if (i == digits.length() - 1) {
                                EffectManager.spawnDigit(GameState.effectLayer, (short) 30, 475, 100);
                            }
                        }
                    }
                }
                this.effectFiveActive = EffectManager.slots[5] != null && !EffectManager.slots[5].isDone();
                // The critical effect waits until slot 5 is free, so a critical during a running
                // effect is shown later, at the latest hit's hitX, hitY.
                if (critical && !this.effectFiveActive) {
                    int effect = MathUtil.random(3) + 37;
                    EffectManager.spawnCritical(GameState.effectLayer, (short) effect, hitX, hitY);
                    GameState.shake(2, 400);
                    critical = false;
                }
                this.effectTwoActive = EffectManager.slots[2] != null && !EffectManager.slots[2].isDone();
                if (this.pendingFlash && !this.effectTwoActive) {
                    EffectManager.spawnAttached((byte) 2, GameState.effectLayer, (short) 53,
                            this.attrs[8] - GameState.cameraX, this.attrs[9] - GameState.cameraY, this, (byte) 1);
                    this.pendingFlash = false;
                }
                // The bar shrinks from the left as comboTimer rises. At 25 it starts at x 548 and
                // is 36 pixels wide; every width ends at x 584.
                if (this.comboTimer % 50 < 49) {
                    this.comboTimer++;
                    graphics.drawImage(GameState.comboBarImage, 588, 93, Graphics.RIGHT | Graphics.VCENTER);
                    graphics.setColor(16769536);
                    graphics.fillRect(this.comboTimer * 71 / 50 + 513, 92, 71 - this.comboTimer * 71 / 50, 1);
                    graphics.setColor(16719360);
                    graphics.fillRect(this.comboTimer * 71 / 50 + 513, 93, 71 - this.comboTimer * 71 / 50, 1);
                }
                int combo = this.comboCount / 50;
                StringBuffer buffer = new StringBuffer();
                buffer.append("攻击力+");
                int bonus = 0;
                // Label thresholds on the shown combo: 20, 50, 100, 150 and 200 give 5, 10, 25, 50
                // and 100.
                if (combo >= 200) {
                    bonus = 100;
                } else if (combo >= 150) {
                    bonus = 50;
                } else if (combo >= 100) {
                    bonus = 25;
                } else if (combo >= 50) {
                    bonus = 10;
                } else if (combo >= 20) {
                    bonus = 5;
                }
                if (bonus != 0) {
                    buffer.append(bonus);
                }
                buffer.append("%");
                // The prefix and the percent sign make 5 characters, so a length of 5 means no
                // bonus, and the panel is skipped.
                if (buffer.length() != 5) {
                    int width = buffer.length() * TextDraw.charWidth;
                    int left = 595 - width;
                    HudPainter.drawTranslucentPanel(graphics, left, width, Fonts.fontHeight);
                    TextDraw.drawText(graphics, buffer.toString(), left + width / 2, Fonts.fontHeight / 2 + 98, Graphics.HCENTER | Graphics.VCENTER, 7729884);
                }
                if (this.hasStatus) {
                    HudPainter.drawDialog(graphics, this.statusMessage);
                }
            }
        }
    }

    /**
     * Switches to a new state and runs its entry work. It leaves the old state, resets the
     * animation and tick count, then sets the attack stage, clears the latched target or sets
     * actionDelay, depending on the state. A skill state that is not active, or that costs more
     * stamina than is left, posts an event, and the loop runs again with state 0, so the character
     * stands instead. The second switch charges stamina and arms pendingFlash, and stats[1] is
     * recomputed from getSpeed.
     */
    @Override
    public final void setState(short state) {
        while (!holdAttack) {
            this.requestedState = state;
            this.priorState = this.attrs[3];
            int index = 12;
            this.leaveState();
            this.previousState = this.attrs[3];
            this.attrs[3] = state;
            this.stateTicks = 0;
            this.resetAnimation();
            this.updateDirection();
            // Leaving state 0 restarts the light chain at stage 0.
            switch (this.previousState) {
                case 0:
                    this.attackStage = 0;
                    break;
                default:
                    break;
            }
            switch (this.attrs[3]) {
                case 1:
                    this.targetIndex = -1;
                    break;
                case 3:
                    this.phaseTimer = 0;
                    this.attackStage = 0;
                    this.targetIndex = -1;
                    break;
                case 4:
                    this.phaseTimer = 0;
                    this.attackStage = 1;
                    this.targetIndex = -1;
                    break;
                case 5:
                    this.phaseTimer = 0;
                    this.attackStage = 2;
                    this.targetIndex = -1;
                    break;
                case 6:
                    this.phaseTimer = 0;
                    this.attackStage = 3;
                    this.targetIndex = -1;
                    break;
                // The fall-through lowers index once per case passed, so a skill state s ends with
                // index s - 11. State 15, for example, starts from 12, passes eight decrements and
                // lands on 4.
                case 11:
                    index = 11;
                case 12:
                    index--;
                case 13:
                    index--;
                case 14:
                    index--;
                case 15:
                    index--;
                case 16:
                    index--;
                case 17:
                    index--;
                case 18:
                    index--;
                case 19:
                    index--;
                case 20:
                    index--;
                case 21:
                    index--;
                case 22: {
                    index--;
                    this.direction = this.directionFor(this.attrs[16]);
                    this.updateDirection();
                    short cost = this.skills[index].cost();
                    if (!this.skills[index].isActive()) {
                        GameState.events.addElement(new GameEvent(13, -1, this.attrs[8], this.attrs[9]));
                        state = 0;
                        continue;
                    }
                    // A skill is refused if paying its cost would take stamina below 0; the cost
                    // itself is charged in the second switch.
                    if (this.stats[4] - cost < 0) {
                        GameState.events.addElement(new GameEvent(9, -1, this.attrs[8], this.attrs[9]));
                        state = 0;
                        continue;
                    }
                    if (resetCooldown) {
                        this.skills[index].setTimer(0);
                        resetCooldown = false;
                    }
                    // Entering a skill gives 40 ticks during which hits are ignored.
                    this.actionDelay = 40;
                    break;
                }
                case 25:
                case 28:
                    this.actionDelay = 0;
                    break;
                case 29:
                    this.actionDelay = 40;
                    break;
                case 31:
                    this.actionDelay = 40;
                    break;
                default:
                    break;
            }
            switch (this.attrs[3]) {
                case 3:
                case 4:
                case 5:
                    this.pendingFlash = false;
                    // States 3 to 5 need at least stats[17] stamina to start. Otherwise the
                    // character stands and an event 9 is posted.
                    if (this.stats[4] < this.stats[17]) {
                        this.setState((short) 0);
                        GameState.events.addElement(new GameEvent(9, -1, this.attrs[8], this.attrs[9]));
                        return;
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    // The flash is armed only when the skill state differs from the previous one,
                    // so chaining the same skill does not repeat it.
                    if (this.previousState != state) {
                        this.pendingFlash = true;
                    }
                    this.changeStamina(-this.skills[index].cost());
                    break;
                default:
                    this.pendingFlash = false;
                    break;
            }
            this.updateFrame();
            // stats[1] is the per-step speed passed to move by the update handlers.
            this.stats[1] = (short) (this.getSpeed() * 2);
            return;
        }
        // Reached only while holdAttack is set: the state stays as it is, and the attack keeps
        // resolving until the animation ends.
        this.performAttack();
        if (this.isAnimationDone()) {
            holdAttack = false;
            this.attrs[3] = 0;
        }
    }

    /**
     * Suspending parks the character in state 0 with attrs[4] at 100, flags 16 and 8 set, and
     * animation set 2 on frame 0. The camera is attached and moved to a corner 300 left of and 180
     * above the character. Resuming restores the job's animation set and resets home to spawn
     * point 0.
     */
    public final void setSuspended(boolean suspend) {
        if (suspend) {
            this.attrs[4] = 100;
            this.suspended = true;
            this.setFlag(16);
            this.setFlag(8);
            this.attrs[6] = 2;
            this.setState((short) 0);
            this.updateFrame();
            this.attrs[7] = 0;
            GameState.attachCamera(this, 15);
            GameState.moveCamera(this.attrs[8] - 300, this.attrs[9] - 180);
        } else {
            this.suspended = false;
            this.attrs[4] = 0;
            if (GameState.job > 0) {
                GameState.player.attrs[6] = GameState.job;
            } else {
                this.attrs[6] = 0;
            }
            this.setState((short) 0);
            this.homeX = GameState.spawnPoints[0][8];
            this.homeY = GameState.spawnPoints[0][9];
        }
    }

    /** Uses the first potion of types 0-3 (kind 0) or 4-7 (kind 1); at full stamina restoreStamina says so, as heal does for hp. */
    public final boolean useQuickItem(byte kind) {
        // The sample item built for each type is used only for its typeId, and types are tried
        // from lowest to highest. The first inventory entry in enumeration order with that id is
        // used. True is returned once one is found, whatever useItem reports.
        short type = 4;
        switch (kind) {
            case 0: {
                short index = 0;
                searchFirst:
                while (index < 4) {
                    Item sample = Item.create((short) 0, index, null);
                    Enumeration items = this.inventory.elements();
                    Item item;
                    do {
                        if (!items.hasMoreElements()) {
                            index++;
                            continue searchFirst;
                        }
                        item = (Item) items.nextElement();
                    } while (item.typeId() != sample.typeId());
                    // useItem returns 2 when stamina is already full, and restoreStamina(0) then
                    // posts the full-stamina notice.
                    if (this.useItem(item) == 2) {
                        this.restoreStamina(0);
                    }
                    return true;
                }
                break;
            }
            case 1:
                searchSecond:
                while (type <= 7) {
                    Item sample = Item.create((short) 0, type, null);
                    Enumeration items = this.inventory.elements();
                    Item item;
                    do {
                        if (!items.hasMoreElements()) {
                            type++;
                            continue searchSecond;
                        }
                        item = (Item) items.nextElement();
                    } while (item.typeId() != sample.typeId());
                    if (this.useItem(item) == 2) {
                        this.restoreStamina(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Lowers the count in data[2] by count and drops the entry once it reaches 0 or below, so
     * discarding 5 of 5 removes it. A missing key prints the key's low 12 bits and returns false.
     */
    public final boolean discardItem(int key, int count) {
        Item item = (Item) this.inventory.get(String.valueOf(key));
        boolean discarded;
        if (item == null) {
            System.out.println("丢弃的物品不存在，id =  " + (key & 0xfff));
            discarded = false;
        } else {
            int remaining = item.data[2] - count;
            if (remaining > 0) {
                item.data[2] = (short) remaining;
            } else {
                item.data[2] = (short) remaining;
                this.inventory.remove(String.valueOf(key));
            }
            discarded = true;
        }
        return discarded;
    }

    /**
     * Only enemies can be in range. An enemy whose stats[50] is 100, or a Wall, always is. Any
     * other enemy must be within 14 units vertically of restY, so a character in the air still
     * measures from its ground line.
     */
    public final boolean isInRange(GameObject target) {
        if (target instanceof Enemy) {
            if (target.stats[50] == 100) {
                return true;
            }
            Enemy enemy = (Enemy) target;
            if (target instanceof Wall || Math.abs(this.restY - enemy.attrs[9]) <= 14) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored while flag 8192 is set or actionDelay is above 0. Otherwise it starts a knock-up arc
     * when none is running and subtracts defense stats[7] from the damage; a result of 0 or less
     * becomes MathUtil.random(6). It then zeroes the damage unless autoReload is set. For example,
     * with autoReload set, 50 against defense 30 takes 20.
     */
    @Override
    public final boolean takeDamage(GameObject attacker, int damage) {
        boolean hit = false;
        if (!this.hasFlag(8192) && this.actionDelay <= 0) {
            this.jumpSpeed = (short) this.getJumpSpeed();
            this.jumpAccel = (short) this.getGravity();
            if (!this.jumping && this.jumpSpeed != 0) {
                this.jumping = true;
                this.jumpTicks = 0;
                this.attrs[4] = 100;
                this.restY = this.attrs[9];
            }
            int taken = damage - this.stats[7];
            if (taken <= 0) {
                taken = MathUtil.random(6);
            }
            if (!autoReload) {
                taken = 0;
            }
            // While GameState.buffs[44] is above 0, a hit larger than current hp leaves 1 hp. A
            // hit exactly equal to hp still takes it to 0.
            if (GameState.buffs[44] > 0 && this.stats[2] < taken) {
                this.stats[2] = 1;
            } else {
                this.stats[2] -= taken;
            }
            this.damageTaken += taken;
            GameState.events.addElement(new GameEvent(14, taken, this.attrs[8] - 20, this.attrs[9]));
            if (this.stats[2] <= 0) {
                this.setState((short) 31);
                this.setFlag(16384);
            }
            // Being hit lets go of a latched target and returns that target to state 0.
            if (this.targetIndex != -1) {
                GameState.objects[this.targetIndex].setState((short) 0);
                this.targetIndex = -1;
            }
            if (!(this instanceof Shooter)) {
                GameState.playerHit = true;
            }
            hit = true;
        }
        return hit;
    }

    /**
     * Gives the new item a serial above every stored item of the same type: data[3] becomes the
     * highest stored key + 100 + its old serial. With a highest key of 105 and a serial of 3, it
     * becomes 208. The item is stored with a count of 1 under key() read after the rewrite. A
     * non-weapon item with a set id then runs checkSetBonus.
     */
    public final boolean addEquipment(Item item) {
        Enumeration items = this.itemsByKey.elements();
        int highest = 0;
        while (items.hasMoreElements()) {
            Item stored = (Item) items.nextElement();
            if (stored.typeId() == item.typeId()) {
                highest = stored.key() > highest ? stored.key() : highest;
            }
        }
        short[] data = item.data;
        short serial = data[3];
        highest += 100;
        data[3] = (short) (highest + serial);
        item.data[2] = 1;
        this.itemsByKey.put(String.valueOf(item.key()), item);
        String setId = item.setId();
        if (!setId.trim().equals("") && item.slot() != 0) {
            this.checkSetBonus(new int[]{Integer.parseInt(setId)});
        }
        return true;
    }

    /**
     * Items whose slot is neither 2 nor 3 stack. count is added to the first stored item that
     * stacksWith matches; otherwise the item is stored under its key with count added to its own
     * data[2]. Slot 2 and 3 items are created one per unit from data[1] and stored through
     * storeItem.
     */
    public final boolean addItem(Item item, int count, boolean gift) {
        if (item.slot() != 3 && item.slot() != 2) {
            Enumeration keys = this.inventory.keys();
            Item stored;
            do {
                if (!keys.hasMoreElements()) {
                    item.data[2] += count;
                    this.inventory.put(String.valueOf(item.key()), item);
                    return true;
                }
                String key = (String) keys.nextElement();
                stored = (Item) this.inventory.get(key);
            } while (!Item.stacksWith(stored, item));
            stored.data[2] += count;
            return true;
        }
        for (int i = 0; i < count; i++) {
            Item created = Item.create((short) 0, item.data[1], null);
            // A gifted type 46 item while 6 or more pets are held becomes a notice plus 10 items
            // of type 47 instead.
            if (gift && created.typeId() == 46) {
                if (this.petInventory.size() >= 6) {
                    GameState.showNotice = true;
                    GameState.noticeText = "由于你的宠物栏已满,送你10个宠物口粮!";
                    this.addItem(Item.create((short) 0, (short) 47, null), 10, false);
                } else {
                    this.storeItem(created);
                }
            } else {
                this.storeItem(created);
            }
        }
        return true;
    }

    /**
     * Refuses null or an already mounted pet. Otherwise it dismounts the current pet first, so
     * only one pet stays mounted, and places the new one.
     */
    public final boolean mount(Pet pet) {
        boolean mounted;
        if (pet != null && !pet.mounted) {
            if (this.mountedPet != null) {
                this.dismountPet();
            }
            this.mountedPet = pet;
            this.placePet();
            mounted = true;
        } else {
            mounted = false;
        }
        return mounted;
    }

    /**
     * Puts an item from itemsByKey into its row, displacing what is there. A one-key row unequips
     * its old item first. A two-key row fills position 0, then position 1, and replaces position 0
     * when both are taken. It then adds the row total, attributes and resistances to stats,
     * refreshes derived stats, marks the item worn in data[6], and updates weapon or set bonuses.
     * Both return paths give 0.
     */
    public final int equip(Item item) {
        short key = item.key();
        Item equipped = (Item) this.itemsByKey.get(String.valueOf(key));
        this.replacedId = -1;
        this.equippedId = -2;
        // Both type ids are recorded before any unequip, so the nested unequipItem can skip bonus
        // clearing when an item replaces one of the same type.
        this.equippedId = equipped.typeId();
        int slotStat;
        switch (equipped.slot()) {
            case 0:
                slotStat = 22;
                break;
            case 1:
                slotStat = 23;
                break;
            case 2:
                slotStat = 24;
                break;
            case 3:
                slotStat = 25;
                break;
            case 4:
                slotStat = 26;
                break;
            default:
                slotStat = -1;
                break;
        }
        short slotIndex = this.stats[slotStat];
        int[] keys = this.equipSlots[slotIndex];
        if (keys.length == 1) {
            if (keys[0] != -1) {
                this.replacedKey = keys[0];
                this.replacedId = ((Item) this.itemsByKey.get(String.valueOf(keys[0]))).typeId();
                this.unequipItem(keys[0]);
            }
            keys[0] = key;
            equipped.data[11] = 0;
            slotStat += 5;
            // A one-key row total is just the new item's data[4]; a two-key row sums the values of
            // both items.
            this.stats[slotStat] = equipped.data[4];
        } else {
            if (keys[0] == -1) {
                keys[0] = key;
                equipped.data[11] = 0;
            } else if (keys[1] == -1) {
                keys[1] = key;
                equipped.data[11] = 1;
            } else {
                this.replacedId = ((Item) this.itemsByKey.get(String.valueOf(keys[0]))).typeId();
                this.unequipItem(keys[0]);
                keys[0] = key;
                equipped.data[11] = 0;
            }
            slotStat += 5;
            this.stats[slotStat] += equipped.data[4];
        }
        short[] attributes = equipped.attributes;
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i += 2) {
                short kind = attributes[i];
                short value = attributes[i + 1];
                switch (kind) {
                    case 0:
                        this.stats[34] = (short) (value + this.stats[34]);
                        break;
                    case 1:
                        this.stats[35] = (short) (value + this.stats[35]);
                        break;
                    case 2:
                        this.stats[36] = (short) (value + this.stats[36]);
                        break;
                    case 3:
                        this.stats[37] = (short) (value + this.stats[37]);
                        break;
                    default:
                        break;
                }
            }
        }
        short[] resistances = equipped.resistances;
        if (resistances != null) {
            for (int i = 0; i < resistances.length; i += 2) {
                short kind = resistances[i];
                short value = resistances[i + 1];
                switch (kind) {
                    case 0:
                        this.stats[42] = (short) (value + this.stats[42]);
                        break;
                    case 1:
                        this.stats[43] = (short) (value + this.stats[43]);
                        break;
                    case 2:
                        this.stats[44] = (short) (value + this.stats[44]);
                        break;
                    case 3:
                        this.stats[41] = (short) (value + this.stats[41]);
                        break;
                    case 4:
                        this.stats[40] = (short) (value + this.stats[40]);
                        break;
                    default:
                        break;
                }
            }
        }
        this.refreshStats((byte) 1, true);
        equipped.data[6] = 1;
        if (this.replacedId != this.equippedId) {
            String setId = equipped.setId();
            // This return skips the reset at the end, so replacedId and equippedId keep this
            // call's values.
            if (setId.trim().equals("")) {
                return 0;
            }
            int setValue = Integer.parseInt(setId);
            // A weapon's set id becomes the job's weapon bonus: kind 0 for job 0, kind 6 for job
            // 1, and nothing for other jobs.
            if (equipped.slot() == 0) {
                switch (this.stats[20]) {
                    case 0:
                        this.addMana(0, setValue);
                        break;
                    case 1:
                        this.addMana(6, setValue);
                        break;
                    default:
                        break;
                }
            } else {
                // checkSetBonus overwrites bonus[0] with the completed set's id, which is then
                // written to bonus kinds 2 and 3. An incomplete set clears both kinds.
                int[] bonus = {setValue};
                if (this.checkSetBonus(bonus)) {
                    this.addMana(2, bonus[0]);
                    this.addMana(3, bonus[0]);
                } else {
                    this.addMana(2, 0);
                    this.addMana(3, 0);
                }
            }
        }
        this.replacedId = -1;
        this.equippedId = -2;
        return 0;
    }

    /**
     * Builds a fresh level 1 character. It creates a 45-entry stats array, takes the job from
     * GameState.job, maps item slots to rows one to one with row 4 two keys wide, and puts 10 into
     * each of stats[34] to stats[37]. It then builds twelve skills from the job's skill table and
     * sets the starting derived values before filling both pools. stats[20] must hold the job
     * before the skill table and the growth curve are read.
     */
    @Override
    public void init() {
        usingItem = false;
        inDialogFlag = false;
        this.setStats(new short[45]);
        // Per-character values are copied from attrs 23 to 27. stats[17] is the stamina cost that
        // light and heavy attacks check and pay.
        this.stats[15] = this.attrs[23];
        this.stats[16] = this.attrs[24];
        this.stats[12] = this.attrs[25];
        this.stats[17] = this.attrs[26];
        this.stats[18] = this.attrs[27];
        this.stats[20] = 0;
        this.stats[22] = 0;
        this.stats[23] = 1;
        this.stats[24] = 2;
        this.stats[25] = 3;
        this.stats[26] = 4;
        for (int i = 0; i < 4; i++) {
            this.equipSlots[i] = new int[]{-1};
        }
        this.equipSlots[this.stats[26]] = new int[]{-1, -1};
        GameState.experience = 0;
        this.maxPoints = 0;
        if (GameState.job > 0) {
            this.attrs[6] = GameState.job;
            this.stats[20] = GameState.job;
        }
        this.stats[34] = 10;
        this.stats[35] = 10;
        this.stats[36] = 10;
        this.stats[37] = 10;
        this.stats[39] = 0;
        this.stats[21] = 10;
        this.stats[38] = 0;
        this.stats[40] = 0;
        this.stats[41] = 0;
        this.stats[42] = 0;
        this.stats[43] = 0;
        this.stats[44] = 0;
        this.skills = new Skill[12];
        this.skillBase = new short[12];
        short[] table = GameData.skillTable[this.stats[20]];
        for (int i = 0; i < 12; i++) {
            // The skill table holds pairs; only the first value of each pair, at i * 2, is used.
            this.skills[i] = new Skill(table[i * 2], i);
            this.skillBase[i] = table[i * 2];
        }
        this.stats[0] = 1;
        short[] values = new short[12];
        for (int i = 0; i < 12; i++) {
            values[i] = (short) this.calcStat(i, -1, -1);
        }
        // These starting values use fewer terms than refreshStats, which recomputes them on its
        // next call with a mode other than 0 or 7.
        this.stats[3] = (short) (values[1] + this.stats[36] * 5);
        this.stats[5] = values[3];
        this.stats[6] = values[4];
        this.reach = values[11];
        this.stats[7] += values[5];
        this.stats[8] += values[6];
        this.stats[39] = (short) (values[7] + this.stats[39]);
        // Mode 0 only fills hp and stamina to the caps just set.
        this.refreshStats((byte) 0, false);
        this.attrs[3] = 0;
        this.direction = this.attrs[15];
        this.facing = this.attrs[16];
        this.actionDelay = -1;
        for (int i = 0; i < this.slotBonus.length; i++) {
            this.slotBonus[i] = 0;
        }
    }

    /**
     * Titles are stored as strings, and contains stops the same id from being added twice.
     */
    public final void addTitle(int id) {
        if (!this.titles.contains(String.valueOf(id))) {
            this.titles.addElement(String.valueOf(id));
        }
    }

    /**
     * Resolves a hit on a Shooter target. The target evades on MathUtil.chance(stats[13], 100), or
     * on stats[13] / 3 while it is in states 3 to 9. An evading target that is off its ground line
     * still takes a plain hit here and then, since it is not counted as dodged, the full hit
     * below; an evading target on the ground dodges and shows effect 54. The full hit rolls
     * damage, doubles it on a critical, adds the combo bonus and, in a skill state, levelData[2]
     * percent of attack, then adds 50 to comboCount.
     */
    public final void attackShooter(GameObject target, int attackType) {
        int heavy;
        if (target.attrs[3] != 3 && target.attrs[3] != 4 && target.attrs[3] != 5 && target.attrs[3] != 6
                && target.attrs[3] != 7 && target.attrs[3] != 8 && target.attrs[3] != 9) {
            heavy = 0;
        } else {
            heavy = 1;
        }
        int dodged;
        if (heavy != 0 && MathUtil.chance(target.stats[13] / 3, 100) || heavy == 0 && MathUtil.chance(target.stats[13], 100)) {
            // The target must be a Player2 here, or the cast throws ClassCastException.
            Player2 shooter = (Player2) target;
            if (shooter.attrs[9] != shooter.restY) {
                target.takeDamage(this, MathUtil.random(10) * this.stats[6] / 100 + this.stats[6]);
                if (attackType > 4) {
                    GameState.shake(5, 400);
                }
                this.damageDone = true;
                dodged = 0;
            } else {
                dodged = 1;
            }
            if (dodged != 0) {
                EffectManager.spawnHit(GameState.effectLayer, (short) 54, target.attrs[8], target.attrs[9] - 40);
            }
        } else {
            dodged = 0;
        }
        if (dodged == 0) {
            target.direction = this.directionTo(target.attrs[8], this.attrs[8]);
            if (heavy != 0) {
                EffectManager.spawnScreen(GameState.effectLayer, (short) (MathUtil.random(3) + 37), 300, 180);
            }
            // The target's hit reaction state is hitType() + 25.
            target.setState((short) (this.hitType() + 25));
            // Base damage is attack plus up to a random tenth of it: attack 200 with a random 5
            // gives 210.
            int damage = MathUtil.random(10) * this.stats[6] / 100 + this.stats[6];
            short critRate = this.stats[8];
            hitX = target.attrs[8];
            hitY = target.attrs[9];
            if (MathUtil.roll(critRate)) {
                damage <<= 1;
                critical = true;
                missed = false;
            } else {
                critical = false;
                missed = true;
                int effect = MathUtil.random(6) + 31;
                EffectManager.spawnHit(GameState.effectLayer, (short) effect, hitX, hitY);
            }
            // Combo bonus on the shown combo: 20, 50, 100, 150 and 200 add 5, 20, 50, 100 and 150
            // percent. For example, 210 at combo 60 becomes 252.
            int combo = this.comboCount / 50;
            if (combo >= 200) {
                damage += damage * 150 / 100;
            } else if (combo >= 150) {
                damage += damage;
            } else if (combo >= 100) {
                damage += damage * 50 / 100;
            } else if (combo >= 50) {
                damage += damage * 20 / 100;
            } else if (combo >= 20) {
                damage += damage * 5 / 100;
            }
            if (this.attrs[3] >= 11 && this.attrs[3] <= 22) {
                short[] levelData = this.skills[this.attrs[3] - 11].levelData(this.skills[this.attrs[3] - 11].level);
                short attack = this.stats[6];
                damage += levelData[2] * attack / 100;
            }
            target.takeDamage(this, damage);
            if (attackType > 4) {
                GameState.shake(5, 400);
            }
            this.damageDone = true;
            this.comboCount += 50;
        }
    }

    /**
     * Applies the growth curve difference between the old and new level to the current stats, so
     * equipment and attribute contributions already in stats stay in place. If the hp cap's row
     * goes from 150 to 170, stats[3] rises by 20. The percentage rows then scale the already
     * raised attack and defense. It also resets attackCharge, adds levels to stats[11], sets
     * GameState.levelUpTicks to 0, and fills both pools.
     */
    public final void levelUp(int levels) {
        short[] before = new short[12];
        for (int i = 0; i < 12; i++) {
            // Row 11 is the reach threshold, which is set directly rather than as a difference.
            if (i != 11) {
                before[i] = (short) this.calcStat(i, -1, -1);
            }
        }
        this.stats[0] += levels;
        short[] after = new short[12];
        for (int i = 0; i < 12; i++) {
            int value = this.calcStat(i, -1, -1);
            if (i == 11) {
                this.reach = value;
            } else {
                after[i] = (short) value;
            }
        }
        this.stats[32] += after[8] - before[8];
        this.stats[3] += after[1] - before[1];
        this.stats[5] += after[3] - before[3];
        this.stats[6] += after[4] - before[4];
        this.stats[7] += after[5] - before[5];
        this.stats[6] += this.stats[6] * (after[9] - before[9]) / 100;
        this.stats[7] += this.stats[7] * (after[10] - before[10]) / 100;
        this.stats[8] += after[6] - before[6];
        this.stats[39] = (short) (after[7] - before[7] + this.stats[39]);
        this.attackCharge = 0;
        this.stats[11] += levels * 1;
        GameState.levelUpTicks = 0;
        this.recentlyLeveled = true;
        this.refreshStats((byte) 0, false);
    }

    public final boolean unequip(Item item) {
        return this.unequipItem(item.key());
    }

    @Override
    public final byte[][] getFrames() {
        return null;
    }

    /**
     * Mirror of heal for stamina: it caps at stats[5], posts event 1 with the amount added, and at
     * full stamina posts the notice instead. Unlike heal, an amount of 0 at full stamina still
     * posts the notice, which useQuickItem relies on.
     */
    public final void restoreStamina(int amount) {
        if (this.stats[4] < this.stats[5]) {
            if (this.stats[5] - this.stats[4] > amount) {
                this.stats[4] += amount;
            } else {
                amount = this.stats[5] - this.stats[4];
                this.stats[4] += amount;
            }
            GameState.events.addElement(new GameEvent(1, amount, this.attrs[8], this.attrs[9]));
            this.refreshStatus();
        } else {
            GameState.events.addElement(new GameEvent(16, "体力已满", 270, 150));
        }
    }

    /**
     * Solid requires all of the following: stats missing or hp not exactly -1, flags 16 and 8 set,
     * flag 8192 clear, a state other than 11, 25, 28, 30 or 31, and no actionDelay left.
     */
    @Override
    public final boolean isSolid() {
        return (this.stats == null || this.stats[2] != -1) && this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192)
                && this.attrs[3] != 31 && this.attrs[3] != 25 && this.attrs[3] != 28 && this.attrs[3] != 11
                && this.attrs[3] != 30 && this.actionDelay <= 0;
    }

    /**
     * Adds one unit. A stackable item raises the count of the first matching entry, or is stored
     * with its own count raised by one. Slot 2 items never stack; each one gets its own serial.
     */
    public final boolean storeItem(Item item) {
        if (item.slot() != 2) {
            Enumeration keys = this.inventory.keys();
            Item stored;
            do {
                if (!keys.hasMoreElements()) {
                    item.data[2]++;
                    this.inventory.put(String.valueOf(item.key()), item);
                    return true;
                }
                String key = (String) keys.nextElement();
                stored = (Item) this.inventory.get(key);
            } while (!Item.stacksWith(stored, item));
            stored.data[2]++;
            return true;
        }
        // find the next serial whose key is not taken yet
        int serial = (short) (item.data[3] + 100);
        // Serials are cast to short, so the search wraps from 32767 to -32768. Starting from
        // data[3] of 5, the first serial tried is 106.
        Hashtable table;
        do {
            table = this.inventory;
            serial++;
            serial = (short) serial;
        } while (table.get(String.valueOf(serial)) != null);
        item.data[3] = (short) serial;
        item.data[2] = 1;
        this.inventory.put(String.valueOf(item.key()), item);
        return true;
    }

    /**
     * Applies each non-zero effect: index 0 heals, index 2 restores stamina, and any other index
     * is added to extraStats before a refreshStats(6). One unit is then consumed, and the entry is
     * removed at 0. Returns 1 when the key is missing or the count is 0. Returns 2 when stamina is
     * full at the index 2 effect; any earlier effects have already been applied, and nothing is
     * consumed. Returns 0 otherwise.
     */
    public final byte useItem(Item item) {
        int result = 0;
        short key = item.key();
        Item stored = (Item) this.inventory.get(String.valueOf(key));
        if (stored != null && stored.data[2] > 0) {
            short[] effects = stored.effects();
            for (int i = 0; i < effects.length; i++) {
                if (effects[i] != 0) {
                    switch (i) {
                        case 0:
                            this.heal(effects[i]);
                            break;
                        case 2:
                            if (this.stats[4] == this.stats[5]) {
                                return 2;
                            }
                            this.restoreStamina(effects[i]);
                            break;
                        default:
                            this.extraStats[i] += effects[i];
                            this.refreshStats((byte) 6, false);
                            break;
                    }
                }
            }
            this.refreshStatus();
            if (this.mountedPet != null) {
                this.mountedPet.refreshStatus();
            }
            stored.data[2]--;
            if (stored.data[2] <= 0) {
                this.inventory.remove(String.valueOf(key));
            }
            return (byte) result;
        }
        return 1;
    }

    /**
     * Same as heal, but with no notice when hp is already full.
     */
    public final void healQuiet(int amount) {
        if (amount != 0 && this.stats[2] < this.stats[3]) {
            if (this.stats[3] - this.stats[2] > amount) {
                this.stats[2] += amount;
            } else {
                amount = this.stats[3] - this.stats[2];
                this.stats[2] += amount;
            }
            GameState.events.addElement(new GameEvent(0, amount, this.attrs[8], this.attrs[9]));
            this.refreshStatus();
        }
    }

    /**
     * Runs one tick. Outside suspension it counts timers, moves the knock-up arc, regenerates,
     * ages skill timers, advances key combos, reads input and direction, and dispatches to the
     * handler for the state in attrs[3]. While suspended, it only moves by direction input at
     * speed 6. Every path returns false.
     */
    @Override
    public boolean update() {
        GameState.timeLeft -= 1L;
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        // Switches to mode 17 once stage 4 is cleared and the character reaches x 760; the mode
        // check keeps the switch from firing again.
        if (GameState.stage != null && GameState.stage.isCleared() && this.attrs[8] >= 760 && GameState.currentLevel == 4
                && !autoReload && GameState.mode != 17) {
            SkillMenuController.setState(20);
            GameState.setMode((byte) 17);
        }
        if (!this.suspended) {
            if (usingItem) {
                this.stats[2] = this.stats[3];
                this.stats[4] = this.stats[5];
            }
            if (this.jumping) {
                // Arc example: with jumpSpeed -6 and jumpAccel 2, attrs[9] moves by -6, -4, -2, 0,
                // 2 and so on, every second tick, until it is back at restY. A zero jumpAccel ends
                // the arc at once.
                if (this.jumpTicks % 2 == 0) {
                    this.attrs[9] += this.jumpSpeed;
                    this.jumpSpeed += this.jumpAccel;
                }
                if (this.attrs[9] >= this.restY || this.jumpAccel == 0) {
                    this.attrs[9] = this.restY;
                    // Landing while in state 26 moves on to state 29.
                    if (this.attrs[3] == 26) {
                        this.setState((short) 29);
                    }
                    this.attrs[4] = 0;
                    this.jumping = false;
                }
                this.jumpTicks++;
            } else {
                this.restY = this.attrs[9];
            }
            this.ticks++;
            // Attack, skill and death states hold the regeneration counter at 0, so regeneration
            // resumes 13 ticks after leaving them.
            switch (this.attrs[3]) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 31:
                    this.ticks = 0;
                    break;
                default:
                    // Every 13 ticks, hp and stamina each rise by 1.
                    if (this.ticks % 13 == 0) {
                        this.stats[2]++;
                        this.stats[4]++;
                        this.refreshStatus();
                        this.ticks = 0;
                    }
                    break;
            }
            for (int i = 0; i < this.skills.length; i++) {
                if (this.skills[i].isActive()) {
                    this.skills[i].setTimer(this.skills[i].timer() - 1);
                    if (this.skills[i].unset == 0 && this.skills[i].timer() == 0) {
                        this.skills[i].unset = 1;
                    }
                }
            }
            // Combo matching runs before readInput, so a row completed on this tick is acted on in
            // the same tick. While any key is down, each active row either matches its next key,
            // completing at the end of its sequence, or resets.
            if (InputHandler.hasInput()) {
                for (int i = 0; i < this.skillSlots.length; i++) {
                    int step = this.skillSlots[i][IDX_STATUS];
                    if (step >= 0) {
                        if (InputHandler.isPressed(this.keyCombos[i][step])) {
                            this.skillSlots[i][IDX_STATUS]++;
                            this.skillSlots[i][IDX_COUNTER] = 0;
                            if (this.skillSlots[i][IDX_STATUS] >= this.keyCombos[i].length) {
                                this.skillSlots[i][IDX_STATUS] = -1;
                            }
                        } else {
                            this.resetSkillSlot(i);
                        }
                    }
                }
            }
            this.readInput();
            // Inputs 30 and 31 use a quick item of kind 0 or 1.
            if (this.inputState == 30 || this.inputState == 31) {
                this.useQuickItem((byte) (this.inputState - 30));
            }
            this.readDirection();
            if (this.comboCount / 50 > this.maxCombo) {
                this.maxCombo = this.comboCount / 50;
            }
            if (this.maxCombo > recordCombo) {
                recordCombo = this.maxCombo;
            }
            // comboTimer sits at 49 once 49 frames have been painted without a hit, and the combo
            // is then lost.
            if (this.comboTimer % 50 == 49) {
                this.comboCount = 0;
            }
            if (this.isNewFrame()) {
                this.updateFrameOffset();
            }
            if (this.actionDelay >= 0) {
                this.actionDelay--;
            }
            switch (this.attrs[3]) {
                case 0:
                    this.updateStand();
                    break;
                case 1:
                    this.updateWalk();
                    break;
                case 2:
                    this.updateRun();
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    this.updateCombo();
                    break;
                case 7:
                case 8:
                case 9:
                    this.updateHeavyCombo();
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    this.updateSkill();
                    break;
                case 23:
                    this.updatePickup();
                    break;
                case 24:
                    this.updateRest();
                    break;
                case 25:
                case 26:
                    this.updateKnockback();
                    break;
                case 27:
                    this.updateHurt();
                    break;
                case 28:
                    this.updateFall();
                    break;
                case 29:
                    this.updateRise();
                    break;
                case 30:
                    this.updateRecover();
                    break;
                case 31:
                    this.updateDeath();
                    break;
                case 100:
                    this.walkToTarget();
                    break;
                default:
                    break;
            }
            // Runs after the state handlers, so damageDone reflects this tick's attack frame.
            if (this.hasFlag(8) && this.isNewFrame() && !this.damageDone) {
                this.frameState[1] += this.frameStep();
            }
            return false;
        }
        // Suspended movement runs at speed 6, and only inputs 1 to 4 move; inputs 3 and 4 also
        // turn the sprite.
        this.stats[1] = 6;
        this.readInput();
        switch (this.inputState) {
            case 0:
                return false;
            case 1:
                this.attrs[7] = 0;
                this.direction = 2;
                break;
            case 2:
                this.attrs[7] = 0;
                this.direction = 3;
                break;
            case 3:
                this.attrs[7] = 0;
                this.direction = 0;
                this.facing = (short) ((this.facingFor(this.direction) + 1) % 2);
                this.resetAnimation();
                break;
            case 4:
                this.attrs[7] = 0;
                this.direction = 1;
                this.facing = (short) ((this.facingFor(this.direction) + 1) % 2);
                this.resetAnimation();
                break;
            default:
                break;
        }
        if (this.attrs[15] != this.direction) {
            this.updateDirection();
        }
        this.move(this.attrs[15], this.stats[1], this.stats[1]);
        return false;
    }

    public final void restoreStaminaQuiet(int amount) {
        if (this.stats[4] < this.stats[5]) {
            if (this.stats[5] - this.stats[4] > amount) {
                this.stats[4] += amount;
            } else {
                amount = this.stats[5] - this.stats[4];
                this.stats[4] += amount;
            }
            GameState.events.addElement(new GameEvent(1, amount, this.attrs[8], this.attrs[9]));
            this.refreshStatus();
        }
    }

    /**
     * Charge stops at level 120, and at level 60 unless Flags.unlocked[8] is set. With
     * Flags.unlocked[3] it counts double, so 30 adds 60.
     */
    public final void addCharge(int amount) {
        if ((Flags.unlocked[8] || this.stats[0] != 60) && this.stats[0] != 120) {
            if (Flags.unlocked[3]) {
                this.attackCharge += amount * 2;
            } else {
                this.attackCharge += amount;
            }
        }
    }

    /**
     * State 1 handler. On a new frame with no latched target, it looks for the first active object
     * that it can attack and that is vulnerable, solid and inside the attack box. It latches that
     * object, turns it the opposite way to attrs[16], places it one unit to the side and one unit
     * up, and skips the rest of the tick. Otherwise the input decides: 0 or a blocked turn stands,
     * 1 to 8 walk, 9 to 16 run, 18 collects a touching pickup (state 23) or starts attack state 3,
     * and 19 to 22 start the slot skills.
     */
    @Override
    public final void updateWalk() {
        int found = 1;
        if (this.isNewFrame() && this.targetIndex == -1) {
            this.targetIndex = -1;
            int n = 0;
            while (true) {
                int grabbed;
                if (n >= GameState.activeCount) {
                    grabbed = 0;
                } else {
                    if (GameState.objects[GameState.actorIndices[n]] == null
                            || !this.canAttack(GameState.objects[GameState.actorIndices[n]])
                            || !GameState.objects[GameState.actorIndices[n]].isVulnerable()
                            || !GameState.objects[GameState.actorIndices[n]].isSolid()
                            || !MathUtil.intersects(this.getAttackBox(), GameState.objects[GameState.actorIndices[n]].getBodyBox())) {
                        n++;
                        continue;
                    }
                    this.targetIndex = GameState.actorIndices[n];
                    grabbed = 1;
                }
                if (grabbed != 0) {
                    GameState.objects[this.targetIndex].facing = this.attrs[16] == 0 ? (short) 1 : (short) 0;
                    if (this.attrs[16] == 0) {
                        GameState.objects[this.targetIndex].attrs[8] = (short) (this.attrs[8] - 1);
                    } else {
                        GameState.objects[this.targetIndex].attrs[8] = (short) (this.attrs[8] + 1);
                    }
                    GameState.objects[this.targetIndex].attrs[9] = (short) (this.attrs[9] - 1);
                    return;
                }
                break;
            }
        }
        if (this.turnBlocked) {
            this.setState((short) 0);
        } else {
            switch (this.inputState) {
                case 0:
                    this.setState((short) 0);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (this.attrs[15] != this.direction) {
                        this.resetAnimation();
                        this.updateDirection();
                    }
                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    this.setState((short) 2);
                    break;
                case 18: {
                    int n = 0;
                    while (true) {
                        if (n >= Pet.pickups.size()) {
                            found = 0;
                            break;
                        }
                        AnimatedObject pickup = (AnimatedObject) Pet.pickups.elementAt(n);
                        if (pickup != null && pickup.touches(this)) {
                            pickup.collect();
                            Pet.pickups.removeElementAt(n);
                            break;
                        }
                        n++;
                    }
                    if (found == 0) {
                        this.setState((short) 3);
                        break;
                    }
                    this.setState((short) 23);
                    break;
                }
                case 19:
                    this.setState((short) (this.slotSkillIds[0] + this.slotBonus[0]));
                    break;
                case 20:
                    this.setState((short) (this.slotSkillIds[1] + this.slotBonus[1]));
                    break;
                case 21:
                    this.setState((short) (this.slotSkillIds[2] + this.slotBonus[2]));
                    break;
                case 22:
                    this.setState((short) (this.slotSkillIds[3] + this.slotBonus[3]));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * State 24, entered after more than 40 idle ticks, keeps moving and returns to standing when
     * its animation ends.
     */
    @Override
    public final void updateRest() {
        if (this.isAnimationDone()) {
            this.setState((short) 0);
        }
        this.move(this.attrs[15], this.stats[1], this.stats[1]);
    }

    /**
     * Adds to the shared experience total and mirrors it into stats[10], capped at 32767 because
     * stats holds shorts. A total of 40000 stores 32767 in stats[10], while maxPoints keeps 40000.
     */
    @Override
    public final void addExperience(int amount) {
        if (this.maxPoints < this.stats[10]) {
            this.maxPoints = this.stats[10];
        }
        if ((GameState.experience += amount) < Integer.MAX_VALUE) {
            if (GameState.experience <= 32767) {
                this.stats[10] = (short) GameState.experience;
            } else {
                this.stats[10] = 32767;
            }
            this.maxPoints = GameState.experience;
        } else {
            this.maxPoints = Integer.MAX_VALUE;
        }
    }

    /**
     * Scripted walk. It moves along x first (direction 1 while left of targetX, 0 while right of
     * it), then along y, and snaps to the target coordinate when a step passes it. On arrival, or
     * after 4 failed moves, it stands, faces nextState, and clears flag 2048 together with one
     * pendingCount.
     */
    @Override
    public final void walkToTarget() {
        int dir = 1;
        if (this.attrs[8] >= this.targetX) {
            if (this.attrs[8] > this.targetX) {
                dir = 0;
            } else if (this.attrs[9] < this.targetY) {
                dir = 3;
            } else if (this.attrs[9] > this.targetY) {
                dir = 2;
            }
        }
        if (dir != this.attrs[15]) {
            this.setDirection((short) dir);
        }
        this.facing = this.facingFor((short) dir);
        this.resetAnimation();
        if (!this.move(this.attrs[15], 0, 0)) {
            this.stuckCount++;
        }
        switch (this.attrs[15]) {
            case 0:
                if (this.lastX < this.targetX) {
                    this.attrs[8] = this.targetX;
                }
                break;
            case 1:
                if (this.lastX > this.targetX) {
                    this.attrs[8] = this.targetX;
                }
                break;
            case 2:
                if (this.lastY < this.targetY) {
                    this.attrs[9] = this.targetY;
                }
                break;
            case 3:
                if (this.lastY > this.targetY) {
                    this.attrs[9] = this.targetY;
                }
                break;
            default:
                break;
        }
        if (this.stuckCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
            this.setState((short) 0);
            this.setDirection(this.nextState);
            this.facing = this.facingFor(this.nextState);
            this.resetAnimation();
            if (this.hasFlag(2048)) {
                this.clearFlag(2048);
                this.pendingCount--;
            }
        }
    }

    /**
     * Once the death animation ends, unless GameState.deathSuppressed is set, the player goes to
     * state 29 and the game switches to mode 17 with a fresh menu.
     */
    @Override
    public void updateDeath() {
        inDialogFlag = false;
        if (this.isAnimationDone() && !GameState.deathSuppressed) {
            GameState.player.setState((short) 29);
            GameState.menuIndex = 0;
            GameState.menuOffset = 0;
            GameState.menuText = "";
            GameState.setMode((byte) 17);
            SkillMenuController.setState(20);
        }
    }

    /**
     * Reads the current frame's value from the animation table; the attack code adds 10 or 25 to
     * it to pick the target's reaction state.
     */
    @Override
    public final int hitType() {
        return GameState.animations[this.attrs[6]].frameValue(this.attrs[7], this.frameState[0]);
    }

    /**
     * Takes off and puts back every worn item so the stats built from them are recomputed. In a
     * two-key row, each item returns to the position it left, because equip fills the first empty
     * position.
     */
    public final void reequipAll() {
        for (int i = 0; i < 5; i++) {
            short slotIndex = this.stats[i + 22];
            int[] keys = this.equipSlots[slotIndex];
            for (int k = 0; k < keys.length; k++) {
                int key = keys[k];
                if (key != -1) {
                    Item item = (Item) this.itemsByKey.get(String.valueOf(key));
                    this.unequip(item);
                    this.equip(item);
                }
            }
        }
    }

    /**
     * State 29: after the animation ends it waits one more tick through waitFlag, then enters
     * state 30. Attack frames in the animation still resolve meanwhile.
     */
    public final void updateRise() {
        if (this.isAnimationDone()) {
            if (this.waitFlag) {
                this.setState((short) 30);
                this.waitFlag = false;
                return;
            }
            this.waitFlag = true;
        }
        if (this.isNewFrame()) {
            this.performAttack();
        }
    }

    /**
     * State 0: standing for more than 40 ticks with no input enters state 24. Most direction
     * inputs start a walk. Input 18 collects a touching pickup or starts the light chain at state
     * 3, and 19 to 22 start the slot skills.
     */
    public final void updateStand() {
        int picked = 0;
        switch (this.inputState) {
            case 0:
                this.stateTicks++;
                if (this.stateTicks > 40) {
                    this.setState((short) 24);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 13:
                if (this.attrs[15] != this.direction) {
                    this.resetAnimation();
                    this.updateDirection();
                    this.setState((short) 1);
                    break;
                }
                this.setState((short) 1);
                break;
            // a double press comes while standing, since releasing the first press stops the walk
            case 9:
            case 10:
            case 11:
            case 12:
                this.setState((short) 2);
                break;
            case 18: {
                int n = 0;
                while (n < Pet.pickups.size()) {
                    AnimatedObject pickup = (AnimatedObject) Pet.pickups.elementAt(n);
                    if (pickup == null || !pickup.touches(this)) {
                        n++;
                        continue;
                    }
                    pickup.collect();
                    Pet.pickups.removeElementAt(n);
                    picked = 1;
                    break;
                }
                if (picked == 0) {
                    this.setState((short) 3);
                    break;
                }
                this.setState((short) 23);
                break;
            }
            case 19:
                this.setState((short) (this.slotSkillIds[0] + this.slotBonus[0]));
                break;
            case 20:
                this.setState((short) (this.slotSkillIds[1] + this.slotBonus[1]));
                break;
            case 21:
                this.setState((short) (this.slotSkillIds[2] + this.slotBonus[2]));
                break;
            case 22:
                this.setState((short) (this.slotSkillIds[3] + this.slotBonus[3]));
                break;
            default:
                break;
        }
    }

    /**
     * State 2 ends when its animation does; input is then cleared and not read again for 2 ticks.
     * With no input the run coasts on, and quiet ticks count down in stateTicks over the whole
     * run, because direction input leaves it alone; the sixth quiet tick stands. Input 18 turns to
     * the facing direction and starts heavy attack state 7.
     */
    public final void updateRun() {
        if (this.isAnimationDone()) {
            InputHandler.clear();
            this.setState((short) 0);
            this.inputDelay = 2;
        } else if (this.turnBlocked) {
            this.setState((short) 0);
        } else {
            switch (this.inputState) {
                case 0: {
                    if (this.stateTicks > 0) {
                        this.stateTicks = -1;
                    } else {
                        this.stateTicks--;
                    }
                    if (this.stateTicks < -5) {
                        this.setState((short) 0);
                    }
                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4: {
                    if (this.attrs[15] != this.direction) {
                        this.resetAnimation();
                        this.updateDirection();
                    }
                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12: {
                    if (this.attrs[15] != this.direction) {
                        this.resetAnimation();
                        this.updateDirection();
                    }
                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;
                }
                case 18:
                    this.direction = this.directionFor(this.attrs[16]);
                    this.updateDirection();
                    this.setState((short) 7);
                    break;
                case 19:
                    this.setState((short) (this.slotSkillIds[0] + this.slotBonus[0]));
                    break;
                case 20:
                    this.setState((short) (this.slotSkillIds[1] + this.slotBonus[1]));
                    break;
                case 21:
                    this.setState((short) (this.slotSkillIds[2] + this.slotBonus[2]));
                    break;
                case 22:
                    this.setState((short) (this.slotSkillIds[3] + this.slotBonus[3]));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Light chain, states 3 to 6, entered as attackStage + 3. Each new frame refreshes status,
     * resolves the attack and turns toward the facing. At the end of the animation a buffered
     * press steps to the next stage; input 18 wraps from stage 3 back to 0, while with no input
     * the chain ends in state 0 after stage 3 or when nothing is buffered. For example, stage 1
     * with two buffered presses ends in state 5 with one press left.
     */
    public final void updateCombo() {
        if (this.isNewFrame()) {
            this.refreshStatus();
            this.performAttack();
            this.direction = this.directionFor(this.attrs[16]);
            this.updateDirection();
        }
        switch (this.inputState) {
            case 0:
                if (this.isAnimationDone()) {
                    if (this.phaseTimer > 0) {
                        this.phaseTimer--;
                        this.attackStage++;
                        if (this.attackStage > 3) {
                            this.attackStage = 0;
                            this.setState((short) 0);
                            break;
                        }
                        this.setState((short) (this.attackStage + 3));
                        break;
                    }
                    this.setState((short) 0);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (this.isAnimationDone()) {
                    this.setState((short) 1);
                }
                if (this.attrs[15] != this.direction) {
                    this.resetAnimation();
                    this.updateDirection();
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                if (this.isAnimationDone()) {
                    this.setState((short) 2);
                }
                if (this.attrs[15] != this.direction) {
                    this.resetAnimation();
                    this.updateDirection();
                }
                break;
            case 18:
                // Incremented before the check, so holding the key always advances a stage at the
                // end of the animation.
                this.phaseTimer++;
                if (this.isAnimationDone()) {
                    if (this.phaseTimer > 0) {
                        this.phaseTimer--;
                        this.attackStage++;
                    } else {
                        this.attackStage = 0;
                    }
                    if (this.attackStage > 3) {
                        this.attackStage = 0;
                    }
                    this.setState((short) (this.attackStage + 3));
                }
                break;
            case 19:
                this.setState((short) (this.slotSkillIds[0] + this.slotBonus[0]));
                break;
            case 20:
                this.setState((short) (this.slotSkillIds[1] + this.slotBonus[1]));
                break;
            case 21:
                this.setState((short) (this.slotSkillIds[2] + this.slotBonus[2]));
                break;
            case 22:
                this.setState((short) (this.slotSkillIds[3] + this.slotBonus[3]));
                break;
            default:
                break;
        }
    }

    /**
     * Heavy chain, states 7 to 9, entered as attackStage + 7. It buffers presses like the light
     * chain but has three stages, and it resolves the attack and moves on every tick. Input 17
     * ends it in state 0 at the end of the animation, while direction and run inputs end it in run
     * state 2.
     */
    public final void updateHeavyCombo() {
        this.performAttack();
        switch (this.inputState) {
            case 0: {
                if (this.isAnimationDone()) {
                    if (this.phaseTimer > 0) {
                        this.phaseTimer--;
                        this.attackStage++;
                        if (this.attackStage <= 2) {
                            this.setState((short) (this.attackStage + 7));
                        } else {
                            this.attackStage = 0;
                            this.setState((short) 0);
                        }
                    } else {
                        this.setState((short) 0);
                    }
                }
                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                if (this.isAnimationDone()) {
                    this.setState((short) 2);
                }
                if (this.attrs[15] != this.direction) {
                    this.resetAnimation();
                    this.updateDirection();
                }
                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                break;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                if (this.isAnimationDone()) {
                    this.setState((short) 2);
                }
                if (this.attrs[15] != this.direction) {
                    this.resetAnimation();
                    this.updateDirection();
                }
                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                break;
            }
            case 17:
                if (this.isAnimationDone()) {
                    this.setState((short) 0);
                }
                break;
            case 18:
                this.phaseTimer++;
                if (this.isAnimationDone()) {
                    if (this.phaseTimer > 0) {
                        this.phaseTimer--;
                        this.attackStage++;
                    } else {
                        this.attackStage = 0;
                    }
                    if (this.attackStage > 2) {
                        this.attackStage = 0;
                    }
                    this.setState((short) (this.attackStage + 7));
                }
                break;
            case 19:
                this.setState((short) (this.slotSkillIds[0] + this.slotBonus[0]));
                break;
            case 20:
                this.setState((short) (this.slotSkillIds[1] + this.slotBonus[1]));
                break;
            case 21:
                this.setState((short) (this.slotSkillIds[2] + this.slotBonus[2]));
                break;
            case 22:
                this.setState((short) (this.slotSkillIds[3] + this.slotBonus[3]));
                break;
            default:
                break;
        }
    }

    /**
     * Skill states hold until the animation ends. Direction inputs 1 to 4 may turn the character
     * meanwhile, and attack frames keep resolving.
     */
    public void updateSkill() {
        this.stateTicks++;
        switch (this.inputState) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (this.attrs[15] != this.direction) {
                    this.resetAnimation();
                    this.updateDirection();
                }
                break;
            default:
                break;
        }
        this.performAttack();
        if (this.isAnimationDone()) {
            this.setState((short) 0);
        }
    }

    public final void updatePickup() {
        if (this.isAnimationDone()) {
            this.setState((short) 0);
        }
    }

    /**
     * State 30 resolves its attack frames, keeps moving, and stands when its animation is done.
     */
    public final void updateRecover() {
        this.performAttack();
        if (this.isAnimationDone()) {
            this.setState((short) 0);
        }
        this.move(this.attrs[15], this.stats[1], this.stats[1]);
    }

    /**
     * States 25 and 26 end only when the animation is done and the arc has landed; the height
     * snaps to restY first.
     */
    public final void updateKnockback() {
        if (this.isAnimationDone() && !this.jumping) {
            this.attrs[9] = this.restY;
            this.setState((short) 0);
        }
        this.move(this.attrs[15], this.stats[1], this.stats[1]);
    }

    /**
     * State 27 keeps moving and stands when its animation ends.
     */
    public final void updateHurt() {
        if (this.isAnimationDone()) {
            this.setState((short) 0);
        }
        this.move(this.attrs[15], this.stats[1], this.stats[1]);
    }

    /**
     * State 28 leads to rising state 29, not straight to standing.
     */
    public final void updateFall() {
        if (this.isAnimationDone()) {
            this.setState((short) 29);
        }
        this.move(this.attrs[15], this.stats[1], this.stats[1]);
    }

    /**
     * Maps inputState to a facing and an eight-way direction. Codes 1 to 8 and 9 to 16 give the
     * same directions, so a double press steers like the single press it repeats; other codes keep
     * the previous values. turnBlocked is cleared on each call and set again below when needed.
     */
    public void readDirection() {
        this.turnBlocked = false;
        switch (this.inputState) {
            case 3:
            case 5:
            case 7:
            case 11:
            case 13:
            case 15:
                this.facing = 0;
                break;
            case 4:
            case 6:
            case 8:
            case 12:
            case 14:
            case 16:
                this.facing = 1;
                break;
            default:
                break;
        }
        switch (this.inputState) {
            case 1:
            case 9:
                this.direction = 2;
                break;
            case 2:
            case 10:
                this.direction = 3;
                break;
            case 3:
            case 11:
                this.direction = 0;
                break;
            case 4:
            case 12:
                this.direction = 1;
                break;
            case 5:
            case 13:
                this.direction = 4;
                break;
            case 6:
            case 14:
                this.direction = 5;
                break;
            case 7:
            case 15:
                this.direction = 6;
                break;
            case 8:
            case 16:
                this.direction = 7;
                break;
            default:
                break;
        }
        // input pointing straight against the current heading
        if (this.direction == 2 && this.attrs[15] == 3) {
            this.turnBlocked = true;
        } else if (this.direction == 3 && this.attrs[15] == 2) {
            this.turnBlocked = true;
        } else if (this.direction == 0 && this.attrs[15] == 1) {
            this.turnBlocked = true;
        } else if (this.direction == 1 && this.attrs[15] == 0) {
            this.turnBlocked = true;
        } else if (this.direction == 4 && this.attrs[15] == 7) {
            this.turnBlocked = true;
        } else if (this.direction == 7 && this.attrs[15] == 4) {
            this.turnBlocked = true;
        } else if (this.direction == 5 && this.attrs[15] == 6) {
            this.turnBlocked = true;
        } else if (this.direction == 6 && this.attrs[15] == 5) {
            this.turnBlocked = true;
        }
    }

    /**
     * Resolves one attack frame, and only on a new frame marked as an attack frame. It plays the
     * frame's sound, launches a missile for attack type 7, charges heavy-chain stamina, and hits
     * every solid, vulnerable active object in the attack box, then strikes props. Against a
     * Shooter the hit goes through attackShooter, while a Shooter itself fires once per target
     * instead. Other targets may evade or react by state, and they take damage built from attack,
     * levelBonus, critical, combo and skill level, which also feeds the combo counter and
     * heal-on-hit.
     */
    public final void performAttack() {
        if (this.isNewFrame() && this.isAttackFrame()) {
            int attackType = GameState.animations[this.attrs[6]].attackType(this.attrs[7], this.frameState[0]);
            switch (attackType) {
                case 3: {
                    SoundManager.play(13, 1);
                    break;
                }
                case 4: {
                    SoundManager.play(7, 1);
                    break;
                }
                case 5: {
                    SoundManager.play(8, 1);
                    break;
                }
                case 6: {
                    SoundManager.play(14, 1);
                    break;
                }
                default:
                    break;
            }
            if (attackType == 7) {
                int missileId = GameState.animations[this.attrs[6]].frameValue(this.attrs[7], this.frameState[0]);
                // Job 1 uses missile ids offset by 16.
                Missile.launch((short) (this.stats[20] == 1 ? missileId + 16 : missileId), this);
            }
            if (this.attrs[3] == 7 || this.attrs[3] == 8 || this.attrs[3] == 9) {
                // Heavy states pay stats[17] stamina per attack frame. Without enough stamina,
                // only event 9 is posted, and the hit still resolves.
                if (this.stats[4] < this.stats[17]) {
                    GameState.events.addElement(new GameEvent(9, -1, this.attrs[8], this.attrs[9]));
                } else {
                    this.changeStamina(-this.stats[17]);
                }
            }
            // Reset on each attack frame so update can tell whether this frame hit something.
            this.damageDone = false;
            for (int i = 0; i < GameState.activeCount; i++) {
                GameObject target = GameState.objects[GameState.actorIndices[i]];
                if (target != null && this.canAttack(target) && target.isVulnerable() && target.isSolid()
                        && MathUtil.intersects(this.getAttackBox(), target.getBodyBox())) {
                    if (!(this instanceof Shooter) && target instanceof Shooter) {
                        this.attackShooter(target, attackType);
                    } else if (this instanceof Shooter) {
                        ((Shooter) this).fire(false);
                    } else {
                        int dodged;
                        // Same evasion test as attackShooter, except that the reduced chance
                        // applies to targets in states 3 to 7.
                        if ((target.attrs[3] != 3 && target.attrs[3] != 4 && target.attrs[3] != 5 && target.attrs[3] != 6
                                && target.attrs[3] != 7 || !MathUtil.chance(target.stats[13] / 3, 100))
                                && (target.attrs[3] == 3 || target.attrs[3] == 4 || target.attrs[3] == 5
                                || target.attrs[3] == 6 || target.attrs[3] == 7 || !MathUtil.chance(target.stats[13], 100))) {
                            dodged = 0;
                        } else {
                            Enemy enemy;
                            // An evading Enemy that is off its ground line takes a plain hit with
                            // levelBonus and is not counted as dodged. Any other evading target
                            // dodges, goes to state 9 and shows effect 54.
                            if (target instanceof Enemy && (enemy = (Enemy) target).attrs[9] != enemy.groundY) {
                                int damage = MathUtil.random(10) * this.stats[6] / 100 + this.stats[6] + levelBonus[this.chargeLevel];
                                target.takeDamage(this, damage);
                                if (this.chargeLevel == 1 && this.cooldown <= 0) {
                                    this.cooldown = 20;
                                    this.heal(damage / 10);
                                }
                                if (attackType == 4) {
                                    SoundManager.play(9, 1);
                                }
                                if (attackType > 4) {
                                    GameState.shake(5, 400);
                                }
                                this.damageDone = true;
                                dodged = 0;
                            } else {
                                dodged = 1;
                            }
                            if (dodged != 0) {
                                target.setState((short) 9);
                                EffectManager.spawnHit(GameState.effectLayer, (short) 54, target.attrs[8], target.attrs[9] - 40);
                            }
                        }
                        if (dodged == 0) {
                            target.direction = this.directionTo(target.attrs[8], this.attrs[8]);
                            // Walls and Brawlers take damage without a reaction state. Other
                            // targets react with hitType() + 10, except those in states 12 or 22:
                            // hit types 0 and 4 launch them into state 13, type 1 into state 11,
                            // type 2 sends them to 15, and any other type to 0.
                            if (!(target instanceof Wall) && !(target instanceof Brawler)) {
                                if (target.attrs[3] == 3 || target.attrs[3] == 4 || target.attrs[3] == 5
                                        || target.attrs[3] == 6 || target.attrs[3] == 7) {
                                    EffectManager.spawnScreen(GameState.effectLayer, (short) (MathUtil.random(3) + 37), 300, 180);
                                }
                                if (target.attrs[3] != 12 && target.attrs[3] != 22) {
                                    target.setState((short) (this.hitType() + 10));
                                } else {
                                    int reaction;
                                    switch (this.hitType()) {
                                        case 0:
                                        case 4:
                                            target.launched = true;
                                            reaction = 13;
                                            break;
                                        case 1:
                                            target.launched = true;
                                            reaction = 11;
                                            break;
                                        case 2:
                                            reaction = 15;
                                            break;
                                        default:
                                            reaction = 0;
                                            break;
                                    }
                                    target.setState((short) reaction);
                                }
                            }
                            // Example: attack 200, a random 5 and chargeLevel 1 give 210 + 20 =
                            // 230, doubled to 460 on a critical.
                            int base = MathUtil.random(10) * this.stats[6] / 100 + this.stats[6];
                            int damage = levelBonus[this.chargeLevel] + base;
                            short critRate = this.stats[8];
                            hitX = target.attrs[8];
                            hitY = target.attrs[9];
                            if (MathUtil.roll(critRate)) {
                                damage <<= 1;
                                critical = true;
                                missed = false;
                                if (target instanceof Enemy) {
                                    ((Enemy) target).critical = true;
                                }
                            } else {
                                critical = false;
                                missed = true;
                                int effect = MathUtil.random(6) + 31;
                                EffectManager.spawnHit(GameState.effectLayer, (short) effect, hitX, hitY);
                                if (target instanceof Enemy) {
                                    ((Enemy) target).critical = false;
                                }
                            }
                            int combo = this.comboCount / 50;
                            if (combo >= 200) {
                                damage += damage * 150 / 100;
                            } else if (combo >= 150) {
                                damage += damage;
                            } else if (combo >= 100) {
                                damage += damage * 50 / 100;
                            } else if (combo >= 50) {
                                damage += damage * 20 / 100;
                            } else if (combo >= 20) {
                                damage += damage * 5 / 100;
                            }
                            // In skill states the damage is rescaled to levelData[2] percent and
                            // levelBonus is added again. For example, 252 at 150 percent with
                            // chargeLevel 1 gives 378 + 20 = 398.
                            if (this.attrs[3] >= 11 && this.attrs[3] <= 22) {
                                damage = damage * this.skills[this.attrs[3] - 11].levelData(this.skills[this.attrs[3] - 11].level)[2] / 100
                                        + levelBonus[this.chargeLevel];
                            }
                            target.takeDamage(this, damage);
                            if (this.chargeLevel == 1 && this.cooldown <= 0) {
                                this.cooldown = 20;
                                this.heal(damage / 10);
                            }
                            if (attackType == 4) {
                                SoundManager.play(9, 1);
                            }
                            if (attackType > 4) {
                                GameState.shake(5, 400);
                            }
                            this.damageDone = true;
                            this.comboCount += 50;
                            // A mounted pet whose stats[14] is not 3 adds 2 to the counter, or 3
                            // once its stats[0] reaches 6.
                            if (this.mountedPet != null && this.mountedPet.stats[14] != 3) {
                                if (this.mountedPet.stats[0] < 6) {
                                    this.comboCount += 2;
                                } else {
                                    this.comboCount += 3;
                                }
                            }
                            // Restarting comboTimer shows the bar again and keeps the combo from
                            // expiring.
                            this.comboTimer = 0;
                        }
                    }
                }
            }
            // Props are struck on every attack frame, whether or not an actor was hit.
            this.strikeObstacles();
        }
    }
}
