/*
 * Drives one enemy from its spawn data through AI, combat and death. init copies spawn attributes
 * into stats and scales them by level in initStats. It then either follows a route copied by
 * initPath or hands control to the AI. Each frame, update applies status ticks and falling, then
 * either steps the route or calls updateTarget to pick an aiState from the player's position,
 * which a switch on the state in attrs[3] acts on. Hits arrive through takeDamage(attacker,
 * damage), which feeds the hp-changing takeDamage(int) and may start a charge effect that paint
 * draws and update drains; reaching zero hp leads through states 18 and 19 into updateDeath, which
 * grants experience, rolls a drop and disables the enemy.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Position lives in attrs[8] and attrs[9] and the state in attrs[3]. attrs[15] is the direction
 * passed to move and compared against the direction field, and attrs[16] is the side the sprite
 * faces. Most other values come from stats, which init rebuilds from the spawn attrs.
 */
public class Enemy extends GameObject {

    /**
     * Maps a state number to the frame set by updateFrame. Row i holds just i, so states 0 to 22
     * select the frame with the same number. State 100 is handled before the lookup, and any other
     * state leaves the frame unchanged.
     */
    public static final short[][] stepTable;
    /**
     * Base names looked up by getTitle with attrs[6] minus 15, so the nine entries cover attrs[6]
     * values 15 to 23.
     */
    public static String[] elementNames;
    public static byte MODE_IDLE;
    public static byte MODE_ALERT;
    public static byte MODE_ATTACK;
    /**
     * Parallel to frameTables by attackIndex (0..2); attackIndex comes from the player's
     * chargeLevel minus 2 in takeDamage.
     */
    public static short[] frameIndices;
    /**
     * Each row is a two-element frame cursor handed to advance() in paint; rows are shared by
     * every Enemy instance.
     */
    public static short[][] frameTables;
    /**
     * Set when an enemy in state 12 or 22 reaches its ground height; being static it is one value
     * for every Enemy instance.
     */
    public static boolean bossDefeated;
    /**
     * When true, takeDamage(int) draws the damage digits from the image range starting at 10
     * instead of 0.
     */
    boolean critical;
    /**
     * Cleared at the start of each attack frame in tryAttack and set once the attack box touched
     * the player; update skips advancing frameState[1] while it is true.
     */
    boolean hitPlayer;
    /**
     * The height a fall ends at. update copies the current y into it whenever the enemy is not
     * falling, so it tracks the floor the enemy last stood on.
     */
    public short groundY;
    /**
     * Set by resetStatus and cleared by update when y reaches groundY; while true, update moves y
     * by fallSpeed each frame.
     */
    public boolean falling;
    /**
     * Vertical speed added to y on each falling frame; gravity is added to it after the move, so
     * the arc bends a little more every frame.
     */
    public short fallSpeed;
    public short gravity;
    /**
     * While set, update counts timer down, deals statusDamage at each half-second mark and clears
     * the flag once timer is at or below 0; paint draws freezeEffect meanwhile.
     */
    private boolean stunned;
    /**
     * Recomputed on each stunned frame as whether freezeEffect is missing or finished.
     */
    private boolean canShoot;
    /**
     * Chosen afresh by updateTarget on every AI frame. 0 idles, and 1 to 8 and 9 to 16 are two
     * sets of eight movement choices that update maps to the same eight directions. 17 leads to
     * state 7, 18 to state pendingAction plus 3 (or to state 6 from state 2), and 19 to the
     * shooting state 8.
     */
    private int aiState;
    /**
     * Recomputed on each AI frame outside states 12, 14 and 16; when true, states 1 and 2 return
     * to state 0 instead of acting on aiState.
     */
    private boolean inRange;
    /**
     * Added to 3 to choose the state entered for aiState 18 from states 0 and 1. updateTarget
     * draws it from MathUtil.randomInt(3), and setState clears it to 0 whenever state 0 is left.
     */
    private int pendingAction;
    /**
     * While set, decideAction does nothing and update returns the enemy to state 0 whenever its
     * animation ends, dealing statusDamage every half second until timer runs out; paint draws
     * burningEffect above the enemy.
     */
    private boolean burning;
    /**
     * Per-instance route built by initPath. update reads it only while loopOnly is false and
     * stats[37] is 0, and initPath leaves stats[37] at 0 only after building it.
     */
    private short[][] path;
    /**
     * Makes the reward and effect setup at the top of updateDeath run once per enemy.
     */
    private boolean deathStarted;
    /**
     * While set and on the ground, update holds flag 4096, drains timer by 2 per frame and deals
     * statusDamage at half-second marks. It also keeps the enemy solid through isSolid's second
     * test.
     */
    public boolean poisoned;
    /**
     * One countdown shared by burning, stunned and poisoned, so when more than one status is
     * active, each shortens it in the same frame.
     */
    int timer;
    /**
     * Hp removed at each half-second tick of any active status.
     */
    int statusDamage;
    /**
     * Built in init. paint draws it once stats[2] is at or below 0, and updateDeath restarts it
     * and waits for it to finish before completing the death.
     */
    Caption spawnEffect;
    /**
     * Built in init only when stats[49] is 1, which is also the only case in which paint draws it.
     */
    Caption deathEffect;
    /**
     * Counts AI frames since the last hit; update increments it and takeDamage(attacker, damage)
     * sets it to zero.
     */
    public int idleFrames;
    /**
     * Kept between 0 and maxHp by takeDamage(int). stats[2] is a second hp value that is lowered
     * separately, so the two differ after a hit that defense fully absorbs.
     */
    public int hp;
    public int maxHp;
    /**
     * Completed extra passes over the route, compared with stats[36] when the last segment ends.
     */
    int loopCount;
    /**
     * Status overlays, all built with effect 66 here and drawn by paint while burning, stunned or
     * poisoned is set.
     */
    private Caption burningEffect;
    private Caption freezeEffect;
    private Caption poisonEffect;
    /**
     * Branch counters for updateTarget, where -1 means inactive. Each updateTarget call leaves at
     * most one of them at 0 or above and sets all the others to -1. A counter at 0 or above makes
     * the next call pick the branch that tests it first, until it counts down past 0. A counter
     * started at 15 holds its branch for the next 16 calls unless the off-screen branch takes
     * over; idleCounter only holds back the box branches.
     */
    public int upCounter;
    public int downCounter;
    public int leftCounter;
    public int rightCounter;
    public int diagLeftCounter;
    public int diagRightCounter;
    public int idleCounter;
    private boolean paused;
    /**
     * Set from flag 1024 in init. update then only replays loopAction whenever the animation
     * finishes, skipping all AI, status and falling logic.
     */
    public boolean loopOnly;
    /**
     * The action number taken from attrs[7] at init and replayed in loop mode.
     */
    private short loopAction;
    /**
     * Twelve level-scaled values from initStats. Index 1 is hp, 3 fills stats[4] and stats[5], 4
     * is the damage dealt in stats[6], 5 is the defense in stats[7], and 6 fills stats[8]. Index 7
     * is the base hit chance in tryAttack and 11 the experience updateDeath grants.
     */
    public final short[] hpTable;
    final int maxTurns;
    /**
     * Set after the one-time minion summon in update so it cannot repeat.
     */
    private boolean summoned;
    /**
     * Suffix picked at random the first time getTitle runs and kept for the enemy's life.
     */
    public String elementName;
    /**
     * Two-element frame cursor that paint passes to advance for action 5 when stats[49] is 1;
     * element 0 is the frame drawn.
     */
    public short[] lastTarget;
    /**
     * Read and decremented by paint. Above 0 the enemy's hp and title are published as the target,
     * at 0 the target display is cleared, and at -1 paint stops touching it. States 10, 12 to 16,
     * 18 and 22 reset it to 30 on each frame they run.
     */
    public int waitFrames;
    public boolean waiting;
    /**
     * Number of paint calls the charge effect still runs for; takeDamage sets 60 and paint counts
     * it down.
     */
    public int attackFrames;
    /**
     * -1 when no charge effect runs; value 1 also makes update drain hp while the effect lasts.
     */
    public int attackIndex;
    /**
     * Threshold the random roll in takeDamage must beat: 40 when the player's charge matches the
     * level's value, 70 otherwise.
     */
    public int attackChance;
    /**
     * Sector toward the player cached by the leftCounter branch of updateTarget; it is -1 until
     * first set.
     */
    int lastSector;


    /**
     * Gives fields their defaults and builds the three status overlays. The stats array itself is
     * created in init, which also repeats the counter reset.
     */
    public Enemy() {
        this.burningEffect = new Caption(GameManager.effectRes, (short) 66, 0, 0, 0);
        this.freezeEffect = new Caption(GameManager.effectRes, (short) 66, 0, 0, 0);
        this.poisonEffect = new Caption(GameManager.effectRes, (short) 66, 0, 0, 0);
        this.upCounter = -1;
        this.downCounter = -1;
        this.leftCounter = -1;
        this.rightCounter = -1;
        this.diagLeftCounter = -1;
        this.diagRightCounter = -1;
        this.idleCounter = -1;
        this.paused = false;
        this.loopOnly = false;
        this.loopAction = 0;
        this.hpTable = new short[12];
        this.maxTurns = 50;
        this.summoned = false;
        this.elementName = null;
        this.lastTarget = new short[2];
        this.waitFrames = 0;
        this.waiting = false;
        this.attackFrames = 0;
        this.attackIndex = -1;
        this.attackChance = 0;
        this.lastSector = -1;
    }

    /**
     * Sorts the angle from this enemy to (px, py), as returned by MathUtil.angle, into eight bands
     * 32 wide with edges at 16, 48, ..., 240. The sector numbers do not run in band order, and
     * anything at or below 16 or above 240 returns 1. Example: an angle of 100 lies in (80, 112]
     * and gives 6, while 130 gives 0.
     */
    private short sectorOf(final int px, final int py) {
        final int dist = MathUtil.angle(px - this.attrs[8], py - this.attrs[9]);
        if (16 < dist && dist <= 48) {
            return 7;
        }
        if (48 < dist && dist <= 80) {
            return 3;
        }
        if (80 < dist && dist <= 112) {
            return 6;
        }
        if (112 < dist && dist <= 144) {
            return 0;
        }
        if (144 < dist && dist <= 176) {
            return 4;
        }
        if (176 < dist && dist <= 208) {
            return 2;
        }
        if (208 < dist && dist <= 240) {
            return 5;
        }
        return 1;
    }

    // Raises stats 14 to 33 and 1 to 8 and 13 by the given percent.
    private void boostStats(int percent) {
        // Each entry grows by percent of itself with integer division, so 30 at 50 percent becomes
        // 30 * 50 / 100 + 30 = 45 and 1 at 50 percent stays 1. Results above the short range wrap
        // when cast.
        for (short idx = 14; idx <= 33; idx++) {
            stats[idx] = (short) (stats[idx] * percent / 100 + stats[idx]);
        }
        // Stats 0, 9 to 12 and those from 34 upward are left as they are.
        short[] targetIndices = {1, 2, 3, 4, 5, 6, 7, 8, 13};
        for (short idx : targetIndices) {
            stats[idx] = (short) (stats[idx] * percent / 100 + stats[idx]);
        }
        // hp and maxHp are refreshed from the boosted stats[2] and stats[3], so this must run
        // after initStats has filled those two.
        hp = stats[2];
        maxHp = stats[3];
    }


    /**
     * Reloads jump speed and gravity on every call, but only starts a new fall when none is
     * already running. A new fall sets attrs[4] to 100 and takes groundY from the current y, so
     * repeated hits in the air keep the original landing height.
     */
    private void resetStatus() {
        fallSpeed = (short) getJumpSpeed();
        gravity = (short) getGravity();
        if (!falling) {
            falling = true;
            attrs[4] = 100;
            groundY = attrs[9];
        }
    }

    @Override
    public void updateFrame() {
        // State 100 is the walk-to-target state and uses frame 1.
        if (attrs[3] == 100) {
            super.setFrame((short) 1);
        } else if (attrs[3] < stepTable.length) {
            // States past the end of stepTable keep whatever frame is already set.
            super.setFrame(stepTable[attrs[3]][0]);
        }

    }

    /**
     * Changes hp by val: negative values damage, positive values heal, and the result is clamped
     * to 0..maxHp. The magnitude is shown as one digit image per character, and the first time hp
     * reaches 0 the enemy is sent into the dying state. Example: val -125 with critical false
     * shows digit images 1, 2 and 5 at x offsets 0, 15 and 30, drawn 52 pixels above the enemy.
     */
    @Override
    public final void takeDamage(final int val) {
        hp += val;
        if (hp < 0) {
            hp = 0;
        } else if (hp > maxHp) {
            hp = maxHp;
        }
        // Math.abs makes healing and damage display alike; subtracting 48, the character code of
        // '0', turns each character into its digit image index.
        final String valstr = String.valueOf(Math.abs(val));
        int imgidx = 0;
        if (critical) {
            imgidx += 10;
        }
        for (int i = 0; i < valstr.length(); ++i) {
            EffectManager.showNumber(GameManager.effectRes, (short) (imgidx + valstr.charAt(i) - 48), attrs[8] + i * 15 - GameManager.cameraX, attrs[9] - 52 - GameManager.cameraY);
        }
        // Reaching zero hp forces state 18 and sets flag 16384, which makes takeDamage refuse later
        // hits.
        if (hp <= 0 && !hasFlag(16384)) {
            setState((short) 18);
            resetStatus();
            setFlag(16384);
        }
    }

    @Override
    public void paint(final Graphics g, final int srcX, final int srcY) {
        // Draws the animation, mirrored when attrs[16] is 0, and then the overlays. Nothing is
        // drawn when there is no animation, so the target display and waitFrames are also left
        // untouched in that case.
        final Animation anim = this.getAnimation();
        if (anim != null) {
            anim.draw(g, this.attrs[7], this.frameState[0], srcX, srcY, this.attrs[16] == 0);
            // Flag 8192, set when death completes, hides the hud and target info for a dead enemy.
            if (!this.hasFlag(8192)) {
                if (this.waitFrames >= 0) {
                    if (this.waitFrames == 0) {
                        GameManager.targetHp = 0;
                        GameManager.targetMaxHp = 0;
                        GameManager.targetName = "";
                    } else {
                        GameManager.targetHp = this.hp;
                        GameManager.targetMaxHp = this.maxHp;
                        GameManager.targetName = this.getTitle(this.attrs[6]);
                    }
                    --this.waitFrames;
                }
                this.drawHud(g, srcX, srcY - 50);
            }
            // stats[49] is copied from attrs[53] in init; value 1 also makes init build
            // deathEffect, which the draw below needs.
            if (this.stats[49] == 1 && !this.hasFlag(8192)) {
                // Action 5 on the shared effect animation is drawn at the frame held in
                // lastTarget[0], and advance moves that cursor on each call.
                GameManager.animations[GameManager.effectAnimIndex].drawAction(g, 5, this.lastTarget[0], srcX, srcY, false);
                GameManager.animations[GameManager.effectAnimIndex].advance((short) 5, this.lastTarget);
            }
            if (this.burning && !this.hasFlag(8192)) {
                this.burningEffect.draw(g, this.attrs[8] - GameManager.cameraX, this.attrs[9] - 40 - GameManager.cameraY);
            }
            if (this.stunned) {
                this.freezeEffect.draw(g, this.attrs[8] - GameManager.cameraX, this.attrs[9] - GameManager.cameraY);
            }
            if (this.poisoned) {
                this.poisonEffect.draw(g, this.attrs[8] - GameManager.cameraX, this.attrs[9] - GameManager.cameraY);
            }
            // spawnEffect is drawn once stats[2] has dropped to zero or below.
            if (this.stats[2] <= 0 && this.spawnEffect != null) {
                this.spawnEffect.draw(g, this.attrs[8] - GameManager.cameraX, this.attrs[9] - GameManager.cameraY);
            }
            if (this.stats[49] == 1) {
                this.deathEffect.draw(g, this.attrs[8] - GameManager.cameraX, this.attrs[9] - GameManager.cameraY);
            }
            // Runs for attackFrames draws after takeDamage sets it; attackIndex back at -1 stops
            // further lookups into frameIndices.
            if (this.attackFrames > 0 && this.attackIndex != -1) {
                // frameTables rows are static, so several enemies running the same attackIndex
                // advance one shared cursor, and each draw moves it further.
                GameManager.animations[GameManager.effectAnimIndex].drawAction(g, Enemy.frameIndices[this.attackIndex], Enemy.frameTables[this.attackIndex][0], srcX, srcY, false);
                GameManager.animations[GameManager.effectAnimIndex].advance(Enemy.frameIndices[this.attackIndex], Enemy.frameTables[this.attackIndex]);
                --this.attackFrames;
                if (this.attackFrames <= 0) {
                    this.attackIndex = -1;
                }
            }
        }
    }

    /**
     * Every state change resets stateTicks and the animation and refreshes direction, so
     * re-entering the same state still restarts its animation.
     */
    @Override
    public final void setState(final short state) {
        // previousState keeps the state being left, which the switch just below checks.
        this.previousState = this.attrs[3];
        this.attrs[3] = state;
        this.stateTicks = 0;
        this.resetAnimation();
        this.updateDirection();
        // Leaving state 0 discards any attack chosen through pendingAction.
        switch (this.previousState) {
            case 0: {
                this.pendingAction = 0;
                break;
            }
        }
        switch (this.attrs[3]) {
            // State 19 counts a kill toward quests. questData holds four strings per quest: entry
            // i+1 is compared with this enemy's template id in stats[44], entry i+2 is the target
            // count and entry i+3 the current count. The current count is raised by one until it
            // equals the target. Example: current "3" with target "5" becomes "4", and at "5"
            // nothing changes.
            case 19: {
                if (GameManager.questData != null) {
                    for (int i = 0; i < GameManager.questData.size(); i += 4) {
                        final short itemId = Short.parseShort((String) GameManager.questData.elementAt(i + 1));
                        if (this.stats[44] == itemId) {
                            int count = Short.parseShort((String) GameManager.questData.elementAt(i + 3));
                            if (count != Short.parseShort((String) GameManager.questData.elementAt(i + 2))) {
                                GameManager.questData.setElementAt(new StringBuilder(String.valueOf(++count)).toString(), i + 3);
                            }
                        }
                    }
                }
                break;
            }
        }
        // updateFrame picks the frame for the new state from stepTable after the animation was
        // reset above.
        this.updateFrame();
        // Walking speed in stats[1] is reloaded after every state change; state 10 may later
        // overwrite it with the frame speed.
        this.stats[1] = (short) this.getSpeed();
    }


    /**
     * Handles a hit from attacker with raw damage damageParam and returns whether it was accepted.
     * Every hit first goes through resetStatus. An enemy carrying flag 8192 or 16384 is instead
     * put back into state 18 and refuses the hit. Otherwise defense is subtracted, hp and stats[2]
     * drop, stats[15] loses attacker.stats[6], and a charged player may start the charge effect.
     * Example: damageParam 30 against stats[7] 10 takes 20 from both stats[2] and hp, while
     * damageParam 8 takes only 1 from hp.
     */
    @Override
    public boolean takeDamage(final GameObject attacker, final int damageParam) {
        int expected = 2;
        boolean canAttack = true;
        this.resetStatus();
        if (!this.hasFlag(8192) && !this.hasFlag(16384)) {
            // stats[37] at 1 ends the scripted route; being hit switches the enemy to AI control
            // for good.
            if (this.stats[37] == 0) {
                this.stats[37] = 1;
            }
            // Defense in stats[7] is subtracted; a hit that does not beat it still costs 1 hp.
            final int damage = damageParam - this.stats[7];
            // The record keeps the largest raw damage by absolute value, measured before defense.
            if (Math.abs(damageParam) > Player2.maxDamage) {
                Player2.maxDamage = Math.abs(damageParam);
            }
            if (damage <= 0) {
                this.takeDamage(-1);
            } else {
                this.stats[2] -= damage;
                this.takeDamage(-damage);
            }
            Player2.showCombo = true;
            // After more than 5 untouched frames the value in stats[15] is refilled from
            // stats[14] before this hit is subtracted.
            if (this.idleFrames > 5) {
                this.stats[15] = this.stats[14];
            }
            this.idleFrames = 0;
            this.stats[15] -= attacker.stats[6];

            // The charge effect only starts while none is running and only for attrs[6] below 22.
            if (this.attackFrames <= 0 && attrs[6] < 22) {
                if (GameManager.players[0].chargeLevel > 1) {
                    // chargeLevel 2, 3, 4 maps to diff 0, 1, 2 and is compared with the map's
                    // value; maps not listed get -1 and never match.
                    final int diff = GameManager.players[0].chargeLevel - 2;
                    // The current level's expected value decides which charge level earns the
                    // lower threshold. Levels in the first group expect diff 2, the second group 0
                    // and the third group 1.
                    switch (GameManager.currentLevel) {
                        case 0:
                        case 1:
                        case 18:
                        case 19:
                        case 28:
                        case 29:
                        case 33:
                        case 34:
                        case 37:
                        case 38:
                        case 39:
                        case 40: {
                            expected = 2;
                            break;
                        }
                        case 6:
                        case 7:
                        case 8:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 30:
                        case 31:
                        case 35:
                        case 36: {
                            expected = 0;
                            break;
                        }
                        case 16:
                        case 17:
                        case 20:
                        case 21: {
                            expected = 1;
                            break;
                        }
                        default: {
                            expected = -1;
                            break;
                        }
                    }
                    // Example: chargeLevel 3 on level 16 gives diff 1, which matches, so any roll
                    // above 40 starts the effect; on level 0 the same charge needs a roll above
                    // 70.
                    if (diff == expected) {
                        this.attackChance = 40;
                    } else {
                        this.attackChance = 70;
                    }
                    if (MathUtil.random(0, 100) > this.attackChance) {
                        // 60 draws of the effect in paint; with index 1 update also drains 20 hp
                        // every 8th of those frames.
                        this.attackFrames = 60;
                        this.attackIndex = GameManager.players[0].chargeLevel - 2;
                    }
                }
            }
        } else {
            // Enemies already dying or finished are pushed back into state 18, and the hit is
            // reported as refused.
            this.setState((short) 18);
            this.resetStatus();
            canAttack = false;
        }
        return canAttack;
    }

    /**
     * Returns the display name for the template value i. Values 15 to 20 give a base name plus
     * this enemy's random suffix, 21 to 23 give the base name alone, and anything else gives an
     * empty string. Example: i 17 gives elementNames[2] followed by the suffix.
     */
    public final String getTitle(int i) {
        // The suffix is drawn once per enemy, on the first call, even when i is outside the named
        // range.
        if (this.elementName == null) {
            switch (MathUtil.random(0, 5)) {
                case 0: {
                    this.elementName = "甲";
                    break;
                }
                case 1: {
                    this.elementName = "乙";
                    break;
                }
                case 2: {
                    this.elementName = "丙";
                    break;
                }
                case 3: {
                    this.elementName = "丁";
                    break;
                }
                case 4: {
                    this.elementName = "戊";
                    break;
                }
                case 5: {
                    this.elementName = "戌";
                    break;
                }
            }
        }
        if (i < 15 || i > 23) {
            return "";
        }
        if (i < 21) {
            return String.valueOf(Enemy.elementNames[i - 15]) + this.elementName;
        }
        return Enemy.elementNames[i - 15];
    }

    /**
     * Copies spawn attributes into stats; levelBonus is added to the attrs first so the copies
     * made below include it.
     */
    @Override
    public void init() {
        // attrs keeps the added bonus, so calling init a second time adds it again. Indexes 46,
        // 48, 50 and 52 become the level, the drop chance, stats[42] and the special-effect chance
        // below.
        this.attrs[46] += GameTimer.levelBonus;
        this.attrs[48] += GameTimer.levelBonus;
        this.attrs[50] += GameTimer.levelBonus;
        this.attrs[52] += GameTimer.levelBonus;
        // stats is rebuilt here, so any values set before init are lost.
        this.setStats(new short[52]);
        // direction and facing start from the spawn's attrs[15] and attrs[16].
        this.direction = this.attrs[15];
        this.facing = this.attrs[16];
        // 1200 by 720 is the size of the box around the enemy that updateTarget's chase branch
        // tests for the player.
        this.stats[16] = 1200;
        this.stats[17] = 720;
        // Stats 18 to 27 are widths and heights of the other five detection boxes in updateTarget,
        // paired as 18/19, 20/21, 22/23, 24/25 and 26/27. Stats 28 to 33 are the matching percent
        // chances: 28 for the chase box, then 31, 32, 29, 30 and 33 for the later branches in
        // order.
        this.stats[18] = this.attrs[27];
        this.stats[19] = this.attrs[28];
        this.stats[20] = this.attrs[29];
        this.stats[21] = this.attrs[30];
        this.stats[22] = this.attrs[31];
        this.stats[23] = this.attrs[32];
        this.stats[24] = this.attrs[33];
        this.stats[25] = this.attrs[34];
        this.stats[26] = this.attrs[35];
        this.stats[27] = this.attrs[36];
        this.stats[28] = this.attrs[37];
        this.stats[31] = this.attrs[40];
        this.stats[32] = this.attrs[41];
        this.stats[29] = this.attrs[38];
        this.stats[30] = this.attrs[39];
        this.stats[13] = this.attrs[23];
        this.stats[33] = this.attrs[42];
        // stats[34] is the chance to chain into another attack that state 9 rolls.
        this.stats[34] = this.attrs[43];
        this.stats[38] = this.attrs[44];
        // stats[39] is the drop item id, stats[40] its chance in percent, and stats[43] the
        // special effect type tryAttack applies; stats[51] below is that effect's chance.
        this.stats[39] = this.attrs[47];
        this.stats[40] = this.attrs[48];
        this.stats[41] = this.attrs[49];
        this.stats[42] = this.attrs[50];
        this.stats[43] = this.attrs[51];
        this.stats[51] = this.attrs[52];
        // stats[44] is the template row for initStats and the id quests match on; stats[45] is the
        // level.
        this.stats[44] = this.attrs[45];
        this.stats[45] = this.attrs[46];
        // stats[46] is the number of minions summoned in update.
        this.stats[46] = this.attrs[55];
        this.stats[48] = this.attrs[56];
        this.stats[49] = this.attrs[53];
        this.stats[50] = this.attrs[54];
        this.upCounter = -1;
        this.downCounter = -1;
        this.leftCounter = -1;
        this.rightCounter = -1;
        this.diagLeftCounter = -1;
        this.idleCounter = -1;
        this.diagRightCounter = -1;
        // initStats needs stats[44] and [45] set just above.
        this.initStats();
        // Built for every enemy, because updateDeath uses it without a null check.
        this.spawnEffect = new Caption(GameManager.effectRes, (short) 51, 0, 0, 0);
        if (this.stats[49] == 1) {
            this.deathEffect = new Caption(GameManager.effectRes, (short) 52, 0, 0, -1);
        }
        // Flag 1024 selects loop mode: the enemy only replays its spawn action and never builds a
        // route or runs AI.
        if (this.hasFlag(1024)) {
            this.loopOnly = true;
            this.loopAction = this.attrs[7];
        }
        if (!this.loopOnly) {
            this.initPath();
        }
        // GameMenu.tickCounter 1 raises the stats by half and 2 doubles them; any other value
        // leaves them as computed. Running after initStats lets boostStats also carry hp and maxHp
        // along.
        if (GameMenu.tickCounter == 1) {
            this.boostStats(50);
        } else if (GameMenu.tickCounter == 2) {
            this.boostStats(100);
        }
    }

    /**
     * Each of the 12 stats is a cubic in level with coefficients from skillFrames[stats[44]][i];
     * every term is divided by 100 separately, so rounding can differ from dividing the sum once.
     * Example: a=1, b=0, c=100, d=0 at level 10 gives 1000/100 + 0 + 1000/100 = 20.
     */
    public void initStats() {
        // The level comes from stats[45], set in init before this call.
        final short level = this.stats[45];
        for (int i = 0; i < this.hpTable.length; ++i) {
            final short a = GameData.skillFrames[this.stats[44]][i][0];
            final short b = GameData.skillFrames[this.stats[44]][i][1];
            final short c = GameData.skillFrames[this.stats[44]][i][2];
            final short d = GameData.skillFrames[this.stats[44]][i][3];
            // All arithmetic is in int, and only the stored result is narrowed to short.
            final int val = a * (level * level * level) / 100 + b * (level * level) / 100 + c * level / 100 + d / 100;
            if (i == 1) {
                this.maxHp = val;
            }
            this.hpTable[i] = (short) val;
        }
        // Index 1 is the hp stat: it fills current and max values in stats[2], [3] and maxHp.
        this.stats[2] = (this.stats[3] = this.hpTable[1]);
        this.hp = this.maxHp;
        // Index 3 fills both stats[4] and stats[5]; indexes 0, 2, 8, 9 and 10 are not copied into
        // stats here.
        this.stats[4] = (this.stats[5] = this.hpTable[3]);
        this.stats[6] = this.hpTable[4];
        this.stats[7] = this.hpTable[5];
        this.stats[8] = this.hpTable[6];
    }

    /**
     * Returns null; this class builds no frame table of its own.
     */
    @Override
    public byte[][] getFrames() {
        return null;
    }

    /**
     * Runs in state 0 and picks the next state from aiState, doing nothing while burning. With
     * aiState 0 it waits out 40 ticks, then moves to state 1 with a 70-in-100 chance and to state
     * 2 otherwise.
     */
    public void decideAction() {
        if (!this.burning) {
            switch (this.aiState) {
                case 0: {
                    if (this.stateTicks > 40) {
                        if (MathUtil.chance(70, 100)) {
                            this.setState((short) 1);
                            break;
                        }
                        this.setState((short) 2);
                        break;
                    } else {
                        break;
                    }
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    // A pending turn is finished first; the state changes only once facing matches
                    // attrs[15].
                    if (this.attrs[15] != this.direction) {
                        this.resetAnimation();
                        this.updateDirection();
                        break;
                    }
                    this.setState((short) 1);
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
                    this.setState((short) 2);
                    break;
                }
                case 17: {
                    this.setState((short) 7);
                    break;
                }
                // Enters state 3 plus pendingAction, for example state 4 when updateTarget drew 1.
                case 18: {
                    this.setState((short) (this.pendingAction + 3));
                    break;
                }
                case 19: {
                    this.setState((short) 8);
                    break;
                }
                default:
            }
        }
    }

    /**
     * Tells whether the enemy can currently be hit. It is not solid with hp below 0 or in state
     * 19. Otherwise, unless poisoned, it is not solid when it lacks flag 16 or 8, carries 8192, is
     * in state 17, or is in state 10 with currentTick minus startTick at 8 or more.
     */
    @Override
    public boolean isSolid() {
        boolean result = true;
        // The && binds tighter than ||, so state 19 makes the enemy untargetable even when stats
        // is null.
        if (this.stats != null && this.hp < 0 || this.attrs[3] == 19) {
            result = false;
        } else if ((!this.hasFlag(16) || !this.hasFlag(8) || this.hasFlag(8192) || (this.attrs[3] == 10 && this.currentTick() - this.startTick() >= 8) || this.attrs[3] == 17 || this.attrs[3] == 19) && !this.poisoned) {
            result = false;
        }
        return result;
    }

    /**
     * Chooses aiState from the player's position, starting from 0. Branches are tried in this
     * order: the enemy is off screen; the chase box; five further boxes, each with its own chance;
     * the player within 48 px with at most 4 px vertical gap; and a plain idle. A box branch fires
     * when its counter is running, or when the player's 10 by 20 body box overlaps it and the
     * percent roll passes with no other counter running. Branches that set no aiState leave the
     * enemy idle for that frame.
     */
    public void updateTarget() {
        this.aiState = 0;
        // Euclidean distance to the player; for example 30 px across and 40 px down gives 50.
        final int dist = MathUtil.sqrt(Math.abs((this.attrs[8] - GameManager.player.attrs[8]) * (this.attrs[8] - GameManager.player.attrs[8]) + (this.attrs[9] - GameManager.player.attrs[9]) * (this.attrs[9] - GameManager.player.attrs[9])));
        Math.abs(this.attrs[8] - GameManager.player.attrs[8]);
        final int absDy = Math.abs(this.attrs[9] - GameManager.player.attrs[9]);
        // The on-screen test widens viewBounds by 10 px at its left edge in [0] and its right edge
        // in [2].
        if (!MathUtil.pointInRect(this.attrs[8], this.attrs[9], new short[]{(short) (GameManager.viewBounds[0] - 10), GameManager.viewBounds[1], (short) (GameManager.viewBounds[2] + 10), GameManager.viewBounds[3]})) {
            // off screen: walk back towards the player
            this.upCounter = -1;
            this.leftCounter = -1;
            this.rightCounter = -1;
            this.diagLeftCounter = -1;
            this.diagRightCounter = -1;
            this.idleCounter = -1;
            // downCounter is started at 15 or counted down, so the chase branch is taken next once
            // the enemy is back on screen.
            if (this.downCounter < 0) {
                this.downCounter = 15;
            } else if (this.downCounter >= 0) {
                --this.downCounter;
            }
            final short sector = this.sectorOf((int) GameManager.player.attrs[8], (int) GameManager.player.attrs[9]);
            // Four times in five the enemy uses aiStates 9 to 16 by sector; otherwise four in five
            // of the remaining calls use 1 to 8, and the rest may pick aiState 18. Both sector
            // tables are arranged so that update ends up setting direction equal to the sector
            // number.
            if (MathUtil.chance(80, 100)) {
                if (GameManager.map.isBlocked(this.attrs[8] + 16, this.attrs[9]) || GameManager.map.isBlocked(this.attrs[8] - 16, this.attrs[9])) {
                    this.aiState = 2;
                }
                switch (sector) {
                    case 7: {
                        this.aiState = 16;
                        break;
                    }
                    case 3: {
                        this.aiState = 10;
                        break;
                    }
                    case 6: {
                        this.aiState = 15;
                        break;
                    }
                    case 0: {
                        this.aiState = 11;
                        break;
                    }
                    case 4: {
                        this.aiState = 13;
                        break;
                    }
                    case 2: {
                        this.aiState = 9;
                        break;
                    }
                    case 5: {
                        this.aiState = 14;
                        break;
                    }
                    case 1: {
                        this.aiState = 12;
                        break;
                    }
                }
            } else if (MathUtil.chance(80, 100)) {
                switch (sector) {
                    case 0: {
                        this.aiState = 3;
                        break;
                    }
                    case 1: {
                        this.aiState = 4;
                        break;
                    }
                    case 2: {
                        this.aiState = 1;
                        break;
                    }
                    case 3: {
                        this.aiState = 2;
                        break;
                    }
                    case 4: {
                        this.aiState = 5;
                        break;
                    }
                    case 5: {
                        this.aiState = 6;
                        break;
                    }
                    case 6: {
                        this.aiState = 7;
                        break;
                    }
                    case 7: {
                        this.aiState = 8;
                        break;
                    }
                }
            } else if (!MathUtil.percentChance(50) || !this.paused) {
                this.aiState = 18;
            }
        } else if ((this.downCounter >= 0 && this.upCounter < 0 && this.leftCounter < 0 && this.rightCounter < 0 && this.diagLeftCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0)
                || MathUtil.rectsOverlap(new short[]{(short) (GameManager.player.attrs[8] - 5), (short) (GameManager.player.attrs[9] - 20), (short) (GameManager.player.attrs[8] + 5), GameManager.player.attrs[9]}, new short[]{(short) (this.attrs[8] - this.stats[16] / 2), (short) (this.attrs[9] - this.stats[17] / 2), (short) (this.attrs[8] + this.stats[16] / 2), (short) (this.attrs[9] + this.stats[17] / 2)})
                && MathUtil.percentChance(this.stats[28]) && this.upCounter < 0 && this.leftCounter < 0 && this.rightCounter < 0 && this.diagLeftCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0) {
            // When the chase branch finds the player within 48 px and 4 px vertically, it stops
            // chasing, starts diagLeftCounter at 1 and may choose aiState 18 with a random
            // pendingAction.
            if (dist <= 48 && absDy <= 4) {
                this.downCounter = -1;
                this.upCounter = -1;
                this.leftCounter = -1;
                this.rightCounter = -1;
                this.idleCounter = -1;
                this.diagRightCounter = -1;
                if (this.diagLeftCounter < 0) {
                    this.diagLeftCounter = 1;
                } else if (this.diagLeftCounter >= 0) {
                    --this.diagLeftCounter;
                }
                if (!MathUtil.percentChance(50) || !this.paused) {
                    this.aiState = 18;
                    this.pendingAction = MathUtil.randomInt(3);
                }
            } else {
                this.upCounter = -1;
                this.leftCounter = -1;
                this.rightCounter = -1;
                this.diagLeftCounter = -1;
                this.diagRightCounter = -1;
                this.idleCounter = -1;
                if (this.downCounter < 0) {
                    this.downCounter = 15;
                } else if (this.downCounter >= 0) {
                    --this.downCounter;
                }
                // Farther away the sector is mapped to aiStates 1 to 8. Example: sector 0 gives
                // aiState 3, which update turns into direction 0, and sector 2 gives aiState 1 and
                // direction 2.
                switch (this.sectorOf((int) GameManager.player.attrs[8], (int) GameManager.player.attrs[9])) {
                    case 0: {
                        this.aiState = 3;
                        break;
                    }
                    case 1: {
                        this.aiState = 4;
                        break;
                    }
                    case 2: {
                        this.aiState = 1;
                        break;
                    }
                    case 3: {
                        this.aiState = 2;
                        break;
                    }
                    case 4: {
                        this.aiState = 5;
                        break;
                    }
                    case 5: {
                        this.aiState = 6;
                        break;
                    }
                    case 6: {
                        this.aiState = 7;
                        break;
                    }
                    case 7: {
                        this.aiState = 8;
                        break;
                    }
                }
            }
        } else if ((this.upCounter >= 0 && this.downCounter < 0 && this.leftCounter < 0 && this.rightCounter < 0 && this.diagLeftCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0)
                || MathUtil.rectsOverlap(new short[]{(short) (GameManager.player.attrs[8] - 5), (short) (GameManager.player.attrs[9] - 20), (short) (GameManager.player.attrs[8] + 5), GameManager.player.attrs[9]}, new short[]{(short) (this.attrs[8] - this.stats[18] / 2), (short) (this.attrs[9] - this.stats[19] / 2), (short) (this.attrs[8] + this.stats[18] / 2), (short) (this.attrs[9] + this.stats[19] / 2)})
                && MathUtil.percentChance(this.stats[31]) && this.downCounter < 0 && this.leftCounter < 0 && this.rightCounter < 0 && this.diagLeftCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0) {
            // The branch owning upCounter applies the same sector table to the sector returned by
            // mirrorSector, so direction ends up equal to that sector.
            this.downCounter = -1;
            this.leftCounter = -1;
            this.rightCounter = -1;
            this.diagLeftCounter = -1;
            this.idleCounter = -1;
            this.diagRightCounter = -1;
            if (this.upCounter < 0) {
                this.upCounter = 15;
            } else if (this.upCounter >= 0) {
                --this.upCounter;
            }
            switch (this.mirrorSector(this.sectorOf((int) GameManager.player.attrs[8], (int) GameManager.player.attrs[9]))) {
                case 0: {
                    this.aiState = 3;
                    break;
                }
                case 1: {
                    this.aiState = 4;
                    break;
                }
                case 2: {
                    this.aiState = 1;
                    break;
                }
                case 3: {
                    this.aiState = 2;
                    break;
                }
                case 4: {
                    this.aiState = 5;
                    break;
                }
                case 5: {
                    this.aiState = 6;
                    break;
                }
                case 6: {
                    this.aiState = 7;
                    break;
                }
                case 7: {
                    this.aiState = 8;
                    break;
                }
            }
        } else if ((this.diagLeftCounter >= 0 && this.upCounter < 0 && this.leftCounter < 0 && this.rightCounter < 0 && this.downCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0)
                || MathUtil.rectsOverlap(new short[]{(short) (GameManager.player.attrs[8] - 5), (short) (GameManager.player.attrs[9] - 20), (short) (GameManager.player.attrs[8] + 5), GameManager.player.attrs[9]}, new short[]{(short) (this.attrs[8] - this.stats[20] / 2), (short) (this.attrs[9] - this.stats[21] / 2), (short) (this.attrs[8] + this.stats[20] / 2), (short) (this.attrs[9] + this.stats[21] / 2)})
                && MathUtil.percentChance(this.stats[32]) && this.upCounter < 0 && this.leftCounter < 0 && this.rightCounter < 0 && this.downCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0) {
            // Entering this branch marks the player as in battle.
            Player2.inBattle = true;
            // Within 16 px the branch hands over to upCounter and leaves aiState at 0. Otherwise
            // it runs diagLeftCounter for 5 more calls and may pick aiState 18.
            if (dist <= 16 && absDy <= 4) {
                this.downCounter = -1;
                this.leftCounter = -1;
                this.rightCounter = -1;
                this.diagLeftCounter = -1;
                this.idleCounter = -1;
                this.diagRightCounter = -1;
                if (this.upCounter < 0) {
                    this.upCounter = 15;
                } else if (this.upCounter >= 0) {
                    --this.upCounter;
                }
            } else {
                this.downCounter = -1;
                this.upCounter = -1;
                this.leftCounter = -1;
                this.rightCounter = -1;
                this.idleCounter = -1;
                this.diagRightCounter = -1;
                if (this.diagLeftCounter < 0) {
                    this.diagLeftCounter = 5;
                } else if (this.diagLeftCounter >= 0) {
                    --this.diagLeftCounter;
                }
                if (!MathUtil.percentChance(50) || !this.paused) {
                    this.aiState = 18;
                    this.pendingAction = MathUtil.randomInt(3);
                }
            }
        } else if ((this.rightCounter >= 0 && this.upCounter < 0 && this.leftCounter < 0 && this.diagLeftCounter < 0 && this.downCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0)
                || MathUtil.rectsOverlap(new short[]{(short) (GameManager.player.attrs[8] - 5), (short) (GameManager.player.attrs[9] - 20), (short) (GameManager.player.attrs[8] + 5), GameManager.player.attrs[9]}, new short[]{(short) (this.attrs[8] - this.stats[22] / 2), (short) (this.attrs[9] - this.stats[23] / 2), (short) (this.attrs[8] + this.stats[22] / 2), (short) (this.attrs[9] + this.stats[23] / 2)})
                && MathUtil.percentChance(this.stats[29]) && this.upCounter < 0 && this.leftCounter < 0 && this.diagLeftCounter < 0 && this.downCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0) {
            // This branch turns direction toward the player's sector once, when its counter
            // starts, and keeps aiState 17 (state 7) for the following 5 calls.
            this.downCounter = -1;
            this.upCounter = -1;
            this.leftCounter = -1;
            this.diagLeftCounter = -1;
            this.idleCounter = -1;
            this.diagRightCounter = -1;
            if (this.rightCounter < 0) {
                this.direction = this.sectorOf((int) GameManager.player.attrs[8], (int) GameManager.player.attrs[9]);
                this.rightCounter = 5;
            } else if (this.rightCounter >= 0) {
                --this.rightCounter;
            }
            this.aiState = 17;
        } else if ((this.leftCounter >= 0 && this.upCounter < 0 && this.rightCounter < 0 && this.diagLeftCounter < 0 && this.downCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0)
                || MathUtil.rectsOverlap(new short[]{(short) (GameManager.player.attrs[8] - 5), (short) (GameManager.player.attrs[9] - 20), (short) (GameManager.player.attrs[8] + 5), GameManager.player.attrs[9]}, new short[]{(short) (this.attrs[8] - this.stats[24] / 2), (short) (this.attrs[9] - this.stats[25] / 2), (short) (this.attrs[8] + this.stats[24] / 2), (short) (this.attrs[9] + this.stats[25] / 2)})
                && MathUtil.percentChance(this.stats[30]) && this.upCounter < 0 && this.rightCounter < 0 && this.diagLeftCounter < 0 && this.downCounter < 0 && this.diagRightCounter < 0 && this.idleCounter < 0) {
            // Close in, like the chase branch, it switches to diagLeftCounter and may choose
            // aiState 18. Farther away it moves by aiStates 9 to 16 based on lastSector.
            if (dist <= 48 && absDy <= 4) {
                this.downCounter = -1;
                this.upCounter = -1;
                this.leftCounter = -1;
                this.rightCounter = -1;
                this.idleCounter = -1;
                this.diagRightCounter = -1;
                if (this.diagLeftCounter < 0) {
                    this.diagLeftCounter = 1;
                } else if (this.diagLeftCounter >= 0) {
                    --this.diagLeftCounter;
                }
                if (!MathUtil.percentChance(50) || !this.paused) {
                    this.aiState = 18;
                    this.pendingAction = MathUtil.randomInt(3);
                }
            } else {
                this.downCounter = -1;
                this.upCounter = -1;
                this.diagLeftCounter = -1;
                this.rightCounter = -1;
                this.idleCounter = -1;
                this.diagRightCounter = -1;
                if (this.leftCounter < 0) {
                    this.leftCounter = 15;
                } else if (this.leftCounter >= 0) {
                    --this.leftCounter;
                }
                // lastSector is refreshed only while leftCounter is above 10. That covers the call
                // that starts the counter at 15 and the four after it; the value is then held for
                // the rest of the run.
                if (this.leftCounter > 10) {
                    this.lastSector = this.sectorOf((int) GameManager.player.attrs[8], (int) GameManager.player.attrs[9]);
                }
                switch (this.lastSector) {
                    case 7: {
                        this.aiState = 16;
                        break;
                    }
                    case 3: {
                        this.aiState = 10;
                        break;
                    }
                    case 6: {
                        this.aiState = 15;
                        break;
                    }
                    case 0: {
                        this.aiState = 11;
                        break;
                    }
                    case 4: {
                        this.aiState = 13;
                        break;
                    }
                    case 2: {
                        this.aiState = 9;
                        break;
                    }
                    case 5: {
                        this.aiState = 14;
                        break;
                    }
                    case 1: {
                        this.aiState = 12;
                        break;
                    }
                }
            }
        } else if ((this.diagRightCounter >= 0 && this.upCounter < 0 && this.leftCounter < 0 && this.diagLeftCounter < 0 && this.downCounter < 0 && this.rightCounter < 0 && this.idleCounter < 0)
                || MathUtil.rectsOverlap(new short[]{(short) (GameManager.player.attrs[8] - 5), (short) (GameManager.player.attrs[9] - 20), (short) (GameManager.player.attrs[8] + 5), GameManager.player.attrs[9]}, new short[]{(short) (this.attrs[8] - this.stats[26] / 2), (short) (this.attrs[9] - this.stats[27] / 2), (short) (this.attrs[8] + this.stats[26] / 2), (short) (this.attrs[9] + this.stats[27] / 2)})
                && MathUtil.percentChance(this.stats[33]) && this.upCounter < 0 && this.leftCounter < 0 && this.diagLeftCounter < 0 && this.downCounter < 0 && this.rightCounter < 0 && this.idleCounter < 0) {
            // Faces the player's sector on every call and selects aiState 19, which leads to the
            // shooting state 8.
            this.downCounter = -1;
            this.upCounter = -1;
            this.leftCounter = -1;
            this.diagLeftCounter = -1;
            this.idleCounter = -1;
            this.rightCounter = -1;
            if (this.diagRightCounter < 0) {
                this.diagRightCounter = 5;
            } else if (this.diagRightCounter >= 0) {
                --this.diagRightCounter;
            }
            this.direction = this.sectorOf((int) GameManager.player.attrs[8], (int) GameManager.player.attrs[9]);
            this.aiState = 19;
        } else if (dist <= 48 && absDy <= 4) {
            this.downCounter = -1;
            this.leftCounter = -1;
            this.rightCounter = -1;
            this.diagLeftCounter = -1;
            this.idleCounter = -1;
            this.diagRightCounter = -1;
            if (this.upCounter < 0) {
                this.upCounter = 15;
            } else if (this.upCounter >= 0) {
                --this.upCounter;
            }
        } else {
            // Otherwise the enemy idles; idleCounter set to 2 blocks the box branches for the next
            // three calls.
            this.downCounter = -1;
            this.upCounter = -1;
            this.leftCounter = -1;
            this.diagLeftCounter = -1;
            this.diagRightCounter = -1;
            this.rightCounter = -1;
            if (this.idleCounter < 0) {
                this.idleCounter = 2;
            } else if (this.idleCounter >= 0) {
                --this.idleCounter;
            }
            this.aiState = 0;
        }
    }

    /**
     * Per-frame logic; it returns false on every path. In loop mode only the spawn action is
     * replayed. Otherwise the steps run in this order: charge drain, one-time summon, burning,
     * stunned and poisoned ticks, falling, a requested return to idle, and then either one route
     * step or one AI step.
     */
    @Override
    public boolean update() {
        if (this.loopOnly) {
            if (this.isAnimationDone()) {
                this.setFrame(this.loopAction);
            }
        } else {
            // The drain applies on each update where attackFrames is a multiple of 8. Because
            // paint counts attackFrames down, the number of drains depends on how calls to update
            // and paint interleave.
            if (this.stats[2] > 0 && this.attackIndex == 1 && this.attackFrames > 0 && this.attackFrames % 8 == 0) {
                this.stats[2] -= 20;
                this.takeDamage(-20);
            }
            // attrs[6] 20..22 summon stats[46] minions once when hp drops below half; summoned
            // blocks a repeat.
            if (this.attrs[6] >= 20 && this.attrs[6] <= 22 && !this.summoned && this.hp < this.maxHp / 2) {
                // Each minion is made from minionTemplate and placed 3 px below groundY. A spawn
                // that returns null is skipped, and each minion has a 50 percent chance to start
                // chasing with frame 2.
                for (int i = 0; i < this.stats[46]; ++i) {
                    final GameObject obj = GameManager.getTemplate(AnimatedObject.minionTemplate);
                    if (obj instanceof ChasingMonster) {
                        final ChasingMonster m = (ChasingMonster) GameManager.spawn(obj);
                        if (m == null) {
                            continue;
                        }
                        m.setPosition(this.attrs[8], (short) (this.groundY + 3));
                        if (MathUtil.percentChance(50)) {
                            m.chasing = true;
                            m.setFrame((short) 2);
                        }
                    } else {
                        System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                    }
                }
                this.summoned = true;
            }
            if (this.burning) {
                --this.timer;
                // Burning stops once timer reaches 0 or the enemy carries flag 8192, with no
                // damage on that last frame.
                if (this.timer > 0 && !this.hasFlag(8192)) {
                    if (this.isAnimationDone()) {
                        this.setState((short) 0);
                    }
                    // Example: with frameRate 30 the check passes whenever timer is a multiple of
                    // 15, which is once every 15 frames.
                    if (this.timer % (GameManager.frameRate >> 1) == 0L) {
                        this.takeDamage(-this.statusDamage);
                    }
                } else {
                    this.burning = false;
                }
            }
            if (this.stunned) {
                --this.timer;
                this.canShoot = (this.freezeEffect == null || this.freezeEffect.isDone());
                if (this.timer <= 0) {
                    this.stunned = false;
                }
                // At timer 0 the status ends, but 0 is also a multiple, so one last tick of damage
                // still lands.
                if (this.timer % (GameManager.frameRate >> 1) == 0L) {
                    this.takeDamage(-this.statusDamage);
                }
            }
            // Poison only ticks while y equals groundY. With timer dropping by 2 and frameRate 30,
            // a timer starting at 60 stays even and matches the multiple-of-15 check only at 30
            // and 0, which is every 15 frames.
            if (this.poisoned && this.attrs[9] == this.groundY) {
                this.setFlag(4096);
                this.timer -= 2;
                if (this.timer <= 0) {
                    this.clearFlag(4096);
                    this.poisoned = false;
                }
                if (this.timer % (GameManager.frameRate >> 1) == 0L) {
                    this.takeDamage(-this.statusDamage);
                }
            }
            // Example: fallSpeed -6 with gravity 2 moves y by -6, -4, -2, 0, +2 and so on until y
            // reaches groundY. There y is snapped to groundY and attrs[4] is cleared.
            if (this.falling) {
                this.attrs[9] += this.fallSpeed;
                this.fallSpeed += this.gravity;
                if (this.attrs[9] >= this.groundY) {
                    this.attrs[9] = this.groundY;
                    this.attrs[4] = 0;
                    this.falling = false;
                }
            } else {
                // Refreshing groundY while standing makes the next fall end on the current floor.
                this.groundY = this.attrs[9];
            }
            // States 10, 12, 17 and 19 ignore a pending idleRequested.
            if (this.idleRequested && this.attrs[3] != 19 && this.attrs[3] != 10 && this.attrs[3] != 10 && this.attrs[3] != 12 && this.attrs[3] != 12 && this.attrs[3] != 17 && this.attrs[3] != 19) {
                this.setState((short) 0);
            }
            // Scripted route mode; stats[35] is the current segment. Each path row holds [point
            // set, repeat count, repeats done, step, action].
            if (this.stats[37] == 0) {
                if (this.stats[37] != 1) {
                    // follow the scripted route step by step
                    final short[][] points = GameMap.pathPoints;
                    // Offsets from the point set are added to the current position, so each step
                    // moves relative to where the enemy already is.
                    final short pointSet = this.path[this.stats[35]][0];
                    final short step = this.path[this.stats[35]][3];
                    int px = this.attrs[8] + points[pointSet][step << 1];
                    final short baseY = this.attrs[9];
                    int py = points[pointSet][(step << 1) + 1] + baseY;
                    // The target is clamped to half a tile inside the map edges on each axis.
                    if (px <= 0) {
                        px = GameManager.map.getTileWidth() >> 1;
                    } else if (px >= GameManager.map.getPixelWidth()) {
                        px = GameManager.map.getPixelWidth() - (GameManager.map.getTileWidth() >> 1);
                    }
                    if (py <= 0) {
                        py = GameManager.map.getTileHeight() >> 1;
                    } else if (py >= GameManager.map.getPixelHeight()) {
                        py = GameManager.map.getPixelHeight() - (GameManager.map.getTileHeight() >> 1);
                    }
                    this.setPosition((short) px, (short) py);
                    // The step index advances one pair per frame and restarts at 1, so pair 0 of a
                    // point set is never used as an offset.
                    this.path[this.stats[35]][3]++;
                    // At the end of a point set the repeat count decides what follows: more
                    // repeats restart the set, otherwise the next segment starts with its action
                    // frame.
                    if (this.path[this.stats[35]][3] >= points[this.path[this.stats[35]][0]].length / 2) {
                        this.path[this.stats[35]][2]++;
                        if (this.path[this.stats[35]][2] < this.path[this.stats[35]][1]) {
                            this.path[this.stats[35]][3] = 1;
                        } else {
                            this.stats[35]++;
                            if (this.stats[35] < this.path.length) {
                                this.path[this.stats[35]][2] = 0;
                                this.setFrame(this.path[this.stats[35]][4]);
                            } else if (this.stats[36] == -1) {
                                // A stats[36] of -1 loops the whole route forever, resetting every
                                // segment's repeats and step.
                                this.stats[35] = 0;
                                for (int i = 0; i < this.path.length; i++) {
                                    for (int j = 0; j < this.path[0].length; j++) {
                                        this.path[i][2] = 0;
                                        this.path[i][3] = 1;
                                    }
                                }
                            } else {
                                // Otherwise stats[36] is the total number of passes. Example: with
                                // 3, the first and second ends restart the route (loopCount
                                // becomes 1, then 2) and the third end hands over to the AI; 0 or
                                // 1 gives a single pass.
                                if (this.stats[36] > this.loopCount + 1) {
                                    this.stats[35] = 0;
                                    for (int i = 0; i < this.path.length; i++) {
                                        for (int j = 0; j < this.path[0].length; j++) {
                                            this.path[i][2] = 0;
                                            this.path[i][3] = 1;
                                        }
                                    }
                                    this.loopCount++;
                                    return false;
                                }
                                // The route is finished: AI mode from now on, starting in the
                                // state from stats[38].
                                this.stats[37] = 1;
                                this.setState(this.stats[38]);
                            }
                        }
                    }
                }
            } else if (!this.isPaused()) {
                // AI step: the tick counters advance and updateTarget picks aiState. Facing and
                // direction are then set from the player's sector and aiState before the state
                // switch acts.
                ++this.stateTicks;
                ++this.idleFrames;
                this.updateTarget();
                // States 12, 14 and 16 keep their direction and leave inRange untouched.
                if (this.attrs[3] != 12 && this.attrs[3] != 16 && this.attrs[3] != 14) {
                    this.inRange = false;
                    this.facing = this.facingFor(this.sectorOf((int) GameManager.player.attrs[8], (int) GameManager.player.attrs[9]));
                    // Each pair of aiStates, one from 1 to 8 and one from 9 to 16, sets the same
                    // direction; aiStates 0 and 17 to 19 leave direction as it was.
                    switch (this.aiState) {
                        case 1:
                        case 9: {
                            this.direction = 2;
                            break;
                        }
                        case 2:
                        case 10: {
                            this.direction = 3;
                            break;
                        }
                        case 3:
                        case 11: {
                            this.direction = 0;
                            break;
                        }
                        case 4:
                        case 12: {
                            this.direction = 1;
                            break;
                        }
                        case 5:
                        case 13: {
                            this.direction = 4;
                            break;
                        }
                        case 6:
                        case 14: {
                            this.direction = 5;
                            break;
                        }
                        case 7:
                        case 15: {
                            this.direction = 6;
                            break;
                        }
                        case 8:
                        case 16: {
                            this.direction = 7;
                            break;
                        }
                    }
                    // inRange is true when attrs[15] is the opposite of the current direction;
                    // states 1 and 2 then drop back to idle.
                    if (this.direction == 2 && this.attrs[15] == 3) {
                        this.inRange = true;
                    } else if (this.direction == 3 && this.attrs[15] == 2) {
                        this.inRange = true;
                    } else if (this.direction == 0 && this.attrs[15] == 1) {
                        this.inRange = true;
                    } else if (this.direction == 1 && this.attrs[15] == 0) {
                        this.inRange = true;
                    } else if (this.direction == 4 && this.attrs[15] == 7) {
                        this.inRange = true;
                    } else if (this.direction == 7 && this.attrs[15] == 4) {
                        this.inRange = true;
                    } else if (this.direction == 5 && this.attrs[15] == 6) {
                        this.inRange = true;
                    } else if (this.direction == 6 && this.attrs[15] == 5) {
                        this.inRange = true;
                    }
                }
                // On a new frame, a frame of type 7 fires the missile group numbered by the
                // frame's parameter plus 32.
                if (this.isNewFrame()) {
                    this.updateFrameOffset();
                    if (GameManager.animations[this.attrs[6]].getFrameType(this.attrs[7], this.frameState[0]) == 7) {
                        Missile.spawnGroup((short) (GameManager.animations[this.attrs[6]].getFrameParam(this.attrs[7], this.frameState[0]) + 32), this);
                    }
                }
                // State switch: 0 decides, 1 and 2 walk, 3 to 7 and 9 move and attack, and 8
                // shoots. States 10 to 16 and 22 run the chains described below. 18 leads to 19,
                // where updateDeath runs, and 100 walks to targetX and targetY.
                switch (this.attrs[3]) {
                    case 0: {
                        this.decideAction();
                        break;
                    }
                    case 1: {
                        this.actIdle();
                        break;
                    }
                    case 2: {
                        if (this.inRange) {
                            this.setState((short) 0);
                            break;
                        }
                        switch (this.aiState) {
                            case 0: {
                                this.setState((short) 0);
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
                                if (this.attrs[15] != this.direction) {
                                    this.resetAnimation();
                                    this.updateDirection();
                                }
                                // Walking passes stats[1] as both speed arguments of move.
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
                                if (this.attrs[15] != this.direction) {
                                    this.resetAnimation();
                                    this.updateDirection();
                                }
                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;
                            }
                            case 17: {
                                this.setState((short) 7);
                                break;
                            }
                            case 18: {
                                this.setState((short) 6);
                                break;
                            }
                            case 19: {
                                this.setState((short) 8);
                                break;
                            }
                        }
                        if (this.isNewFrame()) {
                            this.tryAttack();
                            break;
                        }
                        break;
                    }
                    case 3:
                    case 4:
                    case 5: {
                        // States 3 to 5 face along attrs[16] and keep moving. When the animation
                        // ends they leave according to aiState.
                        this.direction = this.directionFor(this.attrs[16]);
                        this.updateDirection();
                        this.move(this.attrs[15], this.stats[1], this.stats[1]);
                        if (this.isNewFrame()) {
                            this.tryAttack();
                        }
                        switch (this.aiState) {
                            case 0: {
                                if (this.isAnimationDone()) {
                                    this.setState((short) 0);
                                    break;
                                }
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
                                    break;
                                }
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
                                    this.setState((short) 1);
                                }
                                if (this.attrs[15] != this.direction) {
                                    this.resetAnimation();
                                    this.updateDirection();
                                }
                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;
                            }
                            case 17: {
                                this.setState((short) 7);
                                break;
                            }
                            case 18: {
                                if (this.isAnimationDone()) {
                                    this.setState((short) 0);
                                }
                                break;
                            }
                            case 19: {
                                this.setState((short) 8);
                                break;
                            }
                        }
                        break;
                    }
                    // States 6 and 7 move with getSpeed and attack on new frames until the
                    // animation ends.
                    case 6: {
                        if (this.isAnimationDone()) {
                            this.setState((short) 0);
                        }
                        this.move(this.attrs[15], this.getSpeed(), this.stats[1]);
                        if (this.isNewFrame()) {
                            this.tryAttack();
                            break;
                        }
                        break;
                    }
                    case 7: {
                        if (this.isAnimationDone()) {
                            this.setState((short) 0);
                        }
                        this.move(this.attrs[15], this.getSpeed(), this.stats[1]);
                        if (this.isNewFrame()) {
                            this.tryAttack();
                            break;
                        }
                        break;
                    }
                    case 9: {
                        this.isAttackFrame();
                        // Faces the player: direction is 1 when facingFor of the player's sector
                        // is 0, and 0 otherwise.
                        this.direction = (short) ((this.facingFor(this.sectorOf((int) GameManager.player.attrs[8], (int) GameManager.player.attrs[9])) == 0) ? 1 : 0);
                        this.updateDirection();
                        if (this.isAnimationDone()) {
                            // After the animation, stats[34] is the chance to chain; the three
                            // 30% rolls may all fail and leave the state running.
                            if (MathUtil.percentChance(this.stats[34])) {
                                if (MathUtil.chance(30, 100) && this.stats[32] != 0) {
                                    this.setState((short) 3);
                                } else if (MathUtil.chance(30, 100) && this.stats[32] != 0) {
                                    this.setState((short) 4);
                                } else if (MathUtil.chance(30, 100) && this.stats[29] != 0) {
                                    this.setState((short) 7);
                                }
                            } else {
                                this.setState((short) 0);
                            }
                        }
                        this.move(this.attrs[15], this.stats[1], this.stats[1]);
                        if (this.isNewFrame()) {
                            this.tryAttack();
                        }
                        break;
                    }
                    case 8: {
                        if (this.isNewFrame()) {
                            // A non-negative attrs[22] is a bullet id, fired from the attack box's
                            // x with the vertical distance between the attack box's y and the
                            // enemy's y. Otherwise state 8 falls back to a melee check.
                            if (this.attrs[22] >= 0) {
                                final short x = this.getAttackBox()[0];
                                final short y = this.getAttackBox()[1];
                                BossBullet.fire("Enemy " + this.attrs[1] + ": bulletID=" + this.attrs[22], this.attrs[22], this.attrs[16] == 0, x, (int) this.attrs[9], (int) Math.abs(y - this.attrs[9]), this);
                            } else {
                                this.tryAttack();
                            }
                        }
                        if (this.isAnimationDone()) {
                            this.setState((short) 0);
                        }
                        break;
                    }
                    // State 10 is left only after the animation ends and the enemy has landed,
                    // with y snapped to groundY first.
                    case 10: {
                        this.waitFrames = 30;
                        this.waiting = true;
                        this.updateDirection();
                        this.resetAnimation();
                        if (this.isAnimationDone()) {
                            this.attrs[9] = this.groundY;
                            if (!this.falling) {
                                this.setState((short) 0);
                            }
                        }
                        this.move(this.attrs[15], this.getSpeed(), this.stats[1]);
                        if (this.isNewFrame() && this.getFrameSpeed() != 0) {
                            this.stats[1] = (short) this.getFrameSpeed();
                            break;
                        }
                        break;
                    }
                    case 11: {
                        this.direction = this.directionFor(this.attrs[16]);
                        this.updateDirection();
                        this.resetAnimation();
                        if (this.isAnimationDone()) {
                            // The launched flag picks state 22 over 12; both then wait to land.
                            if (this.launched) {
                                this.setState((short) 22);
                                this.launched = false;
                            } else {
                                this.setState((short) 12);
                            }
                            this.resetStatus();
                        }
                        this.move(14, this.getSpeed(), this.getGravity());
                        break;
                    }
                    case 12:
                    case 22: {
                        this.waitFrames = 30;
                        this.waiting = true;
                        if (this.isAnimationDone()) {
                            this.knockDown();
                        }
                        // Landing from state 12 or 22 clears flag 4096, drops the player's target
                        // and goes to state 14. From there 14 leads to 16, and 16 to 17, which
                        // runs tryAttack until its animation ends and then returns to 0.
                        if (this.attrs[9] >= this.groundY) {
                            this.clearFlag(4096);
                            GameManager.player.targetIndex = -1;
                            Enemy.bossDefeated = true;
                            this.setState((short) 14);
                        }
                        if (!this.hasFlag(4096)) {
                            this.move(14, this.getSpeed(), this.getJumpSpeed());
                            break;
                        }
                        break;
                    }
                    // State 13 ends like state 11, in 22 or 12 depending on launched.
                    case 13: {
                        this.waitFrames = 30;
                        this.waiting = true;
                        this.updateDirection();
                        this.resetAnimation();
                        if (this.isAnimationDone()) {
                            if (this.launched) {
                                this.setState((short) 22);
                                this.launched = false;
                            } else {
                                this.setState((short) 12);
                            }
                            this.resetStatus();
                        }
                        this.move(14, this.getSpeed(), this.stats[1]);
                        break;
                    }
                    case 14: {
                        this.waitFrames = 30;
                        this.waiting = true;
                        this.updateDirection();
                        this.resetAnimation();
                        if (this.isAnimationDone()) {
                            this.setState((short) 16);
                            this.resetStatus();
                        }
                        this.move(this.attrs[15], this.getSpeed(), this.stats[1]);
                        break;
                    }
                    // State 15 leads into 14 and so into the same 16, 17, 0 chain.
                    case 15: {
                        this.waitFrames = 30;
                        this.waiting = true;
                        this.updateDirection();
                        this.resetAnimation();
                        if (this.isAnimationDone()) {
                            this.setState((short) 14);
                            this.resetStatus();
                        }
                        this.move(14, this.getSpeed(), this.stats[1]);
                        break;
                    }
                    // State 16 leaves for 17 only when the animation has ended and the fall is
                    // over.
                    case 16: {
                        this.waitFrames = 30;
                        this.waiting = true;
                        if (this.isAnimationDone() && !this.falling) {
                            this.setState((short) 17);
                            break;
                        }
                        break;
                    }
                    case 17: {
                        this.tryAttack();
                        if (this.isAnimationDone()) {
                            this.setState((short) 0);
                            break;
                        }
                        break;
                    }
                    // Dying fall: faces along attrs[16], calls knockDown once the animation ends,
                    // and switches to state 19 when y reaches groundY.
                    case 18: {
                        this.waitFrames = 30;
                        this.waiting = true;
                        this.direction = this.directionFor(this.attrs[16]);
                        this.updateDirection();
                        this.resetAnimation();
                        if (this.isAnimationDone()) {
                            this.knockDown();
                        }
                        if (this.attrs[9] >= this.groundY) {
                            this.clearFlag(4096);
                            this.setState((short) 19);
                        }
                        if (!this.hasFlag(4096)) {
                            this.move(14, this.getSpeed(), this.getJumpSpeed());
                            break;
                        }
                        break;
                    }
                    // updateDeath runs on every frame spent in state 19.
                    case 19: {
                        this.updateDeath();
                        break;
                    }
                    case 100: {
                        this.walkToTarget();
                        break;
                    }
                }
                // The frame cursor only advances on a new frame that did not hit the player.
                if (this.isNewFrame() && !this.hitPlayer) {
                    this.frameState[1] += this.frameStep();
                }
            }
        }
        return false;
    }

    /**
     * Copies the route from routeTable into path so the mutable counters do not change the shared
     * table; attrs[21] at -1 means no route and goes straight to AI state stats[38].
     */
    public final void initPath() {
        // Each routeTable row is [point set, repeat count, action] and grows to five entries here,
        // with repeats done starting at 0 and the step at 1.
        if (this.attrs[21] != -1) {
            this.path = new short[GameMap.routeTable[this.attrs[21]].length][5];
            for (int i = 0; i < this.path.length; ++i) {
                for (int j = 0; j < this.path[0].length; ++j) {
                    this.path[i][0] = GameMap.routeTable[this.attrs[21]][i][0];
                    this.path[i][1] = GameMap.routeTable[this.attrs[21]][i][1];
                    this.path[i][2] = 0;
                    this.path[i][3] = 1;
                    this.path[i][4] = GameMap.routeTable[this.attrs[21]][i][2];
                }
            }
            // The first segment's action frame is set immediately; later segments set theirs in
            // update as they start.
            this.setFrame(this.path[0][4]);
            this.stats[37] = 0;
        } else {
            // With no route the enemy enters AI mode at once.
            this.stats[37] = 1;
            this.setState(this.stats[38]);
        }
    }

    /**
     * Runs in state 1 with the same choices as decideAction, except that aiStates 1 to 8 keep
     * walking instead of re-entering state 1, and inRange sends the enemy back to state 0.
     */
    @Override
    public final void actIdle() {
        if (this.inRange) {
            this.setState((short) 0);
        } else {
            switch (this.aiState) {
                case 0: {
                    this.setState((short) 0);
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
                    this.setState((short) 2);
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
                    if (this.attrs[15] != this.direction) {
                        this.resetAnimation();
                        this.updateDirection();
                    }
                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;
                }
                case 17: {
                    this.setState((short) 7);
                    break;
                }
                case 18: {
                    this.setState((short) (this.pendingAction + 3));
                    break;
                }
                case 19: {
                    this.setState((short) 8);
                    break;
                }
            }
        }
    }

    /**
     * Moves one axis at a time toward (targetX, targetY), horizontally first. A move that returns
     * false counts toward stuckCount. After arrival or 4 failed moves the enemy returns to state 0
     * facing nextState; if flag 2048 was set, it is cleared and pendingCount drops by one.
     */
    @Override
    public final void walkToTarget() {
        // Direction 1 is the default when already at the target, where the arrival check below
        // ends the walk.
        short direction = 1;
        if (this.attrs[8] < this.targetX) {
            direction = 1;
        } else if (this.attrs[8] > this.targetX) {
            direction = 0;
        } else if (this.attrs[9] < this.targetY) {
            direction = 3;
        } else if (this.attrs[9] > this.targetY) {
            direction = 2;
        }
        if (direction != this.attrs[15]) {
            this.setDirection(direction);
            this.facing = this.facingFor(direction);
            this.resetAnimation();
        }
        if (!this.move(this.attrs[15], 0, 0)) {
            ++this.stuckCount;
        }
        // When lastX or lastY lies past the target in the walking direction, the position is
        // snapped onto the target so the arrival test below can pass.
        switch (this.attrs[15]) {
            case 0: {
                if (this.lastX < this.targetX) {
                    this.attrs[8] = this.targetX;
                    break;
                }
                break;
            }
            case 1: {
                if (this.lastX > this.targetX) {
                    this.attrs[8] = this.targetX;
                    break;
                }
                break;
            }
            case 2: {
                if (this.lastY < this.targetY) {
                    this.attrs[9] = this.targetY;
                    break;
                }
                break;
            }
            case 3: {
                if (this.lastY > this.targetY) {
                    this.attrs[9] = this.targetY;
                    break;
                }
                break;
            }
        }
        if (this.stuckCount >= 4 || (this.attrs[8] == this.targetX && this.attrs[9] == this.targetY)) {
            this.setState((short) 0);
            this.setDirection(this.nextState);
            this.facing = this.facingFor(this.nextState);
            this.resetAnimation();
            if (this.hasFlag(2048)) {
                this.clearFlag(2048);
                --this.pendingCount;
            }
        }
    }

    /**
     * Works in two phases. The first call grants experience, counts the kill for the player and
     * restarts spawnEffect at the fixed screen position 120, 160. Later calls wait until both the
     * animation and spawnEffect are done, then roll a drop, update the kill counters and disable
     * the enemy. move runs on every call.
     */
    @Override
    public void updateDeath() {
        if (!this.deathStarted) {
            this.burning = false;
            int experience = this.hpTable[11];
            // Experience doubles when the enemy's level in stats[45] is more than 6 above
            // players[0].stats[0]. Example: a value of 10 against level 17 doubles it, while
            // against level 16 it does not.
            if (GameManager.players[0].stats[0] + 6 < this.stats[45]) {
                experience += experience;
            }
            GameManager.player.addExp(experience);
            GameManager.player.killCount++;
            this.spawnEffect.res = GameManager.effectRes;
            this.spawnEffect.animId = 51;
            this.spawnEffect.reset();
            this.spawnEffect.x = 120;
            this.spawnEffect.y = 160;
            this.spawnEffect.mirrored = false;
            this.spawnEffect.repeat = 1;
            this.stateTicks = 2;
            this.deathStarted = true;
        } else if (this.isAnimationDone() && this.spawnEffect.isDone()) {
            Player2.enemyKilled = true;
            GameManager.targetHp = 0;
            GameManager.targetMaxHp = 0;
            GameManager.targetName = "";
            // stats[40] is the drop chance. The drop is made from itemTemplate 3 px below groundY,
            // and a null spawn returns at once, skipping the kill counters and flags below.
            if (MathUtil.percentChance(this.stats[40])) {
                final GameObject obj = GameManager.getTemplate(AnimatedObject.itemTemplate);
                if (obj instanceof AnimatedObject) {
                    final AnimatedObject specialx = (AnimatedObject) GameManager.spawn(obj);
                    if (specialx == null) {
                        return;
                    }
                    specialx.setPosition(this.attrs[8], (short) (this.groundY + 3));
                    // An item id beyond effectParams makes the dropped object run its own
                    // updateDeath. Otherwise the object takes its action from effectParams and
                    // stores the id in stats[15].
                    if (this.stats[39] >= GameData.effectParams.length) {
                        specialx.updateDeath();
                    } else {
                        specialx.attrs[7] = GameData.effectParams[this.stats[39]][0];
                        specialx.stats[14] = 0;
                        specialx.stats[15] = this.stats[39];
                        // Drop ids above 3 are made inert and not added to Pet.pickups.
                        if (specialx.stats[15] > 3) {
                            specialx.clearFlag(16);
                            specialx.clearFlag(8);
                            specialx.setFlag(8192);
                        } else {
                            Pet.pickups.addElement(specialx);
                        }
                    }
                } else {
                    System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                }
            }
            if (this.stats[46] != 0) {
                MathUtil.percentChance(this.stats[48]);
            }
            // The kill ends the battle state and marks the hud and quests for refresh.
            Player2.inBattle = false;
            ++GameManager.killCount;
            GameManager.hudDirty = true;
            GameManager.questDirty = true;
            // Flag 8192 plus cleared flags 16 and 8 make the enemy untargetable and ignored by
            // takeDamage.
            this.setFlag(8192);
            this.clearFlag(16);
            this.clearFlag(8);
            this.timer = 0;
        }
        this.move(this.attrs[15], this.getSpeed(), this.stats[1]);
    }

    /**
     * Resolves one attack frame, only on a new frame flagged as an attack. The player is hit when
     * solid, attackable, overlapping the attack box and accepting the hit through isHitBy. Every
     * other active object overlapping the box is then offered takeDamage with 0 damage.
     */
    public final void tryAttack() {
        if (this.isNewFrame() && this.isAttackFrame()) {
            this.hitPlayer = false;
            if (GameManager.player != null && GameManager.player.isSolid() && this.canAttack(GameManager.player) && MathUtil.rectsOverlap(this.getAttackBox(), GameManager.player.getBodyBox())) {
                if (GameManager.player.isHitBy(this)) {
                    // Hit chance is hpTable[7] minus the player's stats[39]; for example 80 and 20
                    // give a 60 percent roll, and a negative result always misses.
                    final int hitChance = this.hpTable[7] - GameManager.player.stats[39];
                    if (hitChance < 0 || !MathUtil.percentChance(hitChance)) {
                        // missed: show the miss marker on the player
                        GameManager.effects.addElement(new GameEvent(15, -1, GameManager.player.attrs[8], GameManager.player.attrs[9]));
                        return;
                    }
                    // The player's direction comes from directionTo, and its facing is set
                    // opposite to this enemy's attrs[16] value.
                    GameManager.player.direction = this.directionTo(GameManager.player.attrs[8], this.attrs[8]);
                    GameManager.player.facing = ((this.attrs[16] == 0) ? (short) 1 : (short) 0);
                    final EffectManager effectSprite = EffectManager.slots[8];
                    // opcode stays 2 unless the effect below changes it; only 6 has a follow-up
                    // further down.
                    int opcode = 2;
                    // stats[51] is the special-effect chance and stats[43] picks the effect;
                    // type 2 also knocks the player down.
                    if (this.stats[51] != 0 && MathUtil.percentChance(this.stats[51])) {
                        final int realX = GameManager.player.attrs[8] - GameManager.cameraX;
                        final int realY = GameManager.player.attrs[9] - GameManager.cameraY;
                        switch (this.stats[43]) {
                            case 0: {
                                if (effectSprite == null || effectSprite.isDone()) {
                                    EffectManager.playOn((byte) 8, GameManager.effectRes, (short) 43, realX, realY, GameManager.player, (byte) 15);
                                }
                                opcode = 2;
                                break;
                            }
                            case 1: {
                                if (effectSprite == null || effectSprite.isDone()) {
                                    EffectManager.playOn((byte) 8, GameManager.effectRes, (short) 44, realX, realY, GameManager.player, (byte) 15);
                                }
                                opcode = 2;
                                break;
                            }
                            case 2: {
                                if (effectSprite == null || effectSprite.isDone()) {
                                    EffectManager.playAt(GameManager.effectRes, (short) 45, realX, realY + 5, (byte) 4, (byte) 6);
                                }
                                opcode = 6;
                                break;
                            }
                            case 3: {
                                if (effectSprite == null || effectSprite.isDone()) {
                                    EffectManager.playAt(GameManager.effectRes, (short) 48, realX, realY - 70, (byte) 10, (byte) 5);
                                }
                                opcode = 5;
                                break;
                            }
                        }
                    }
                    // The hit reaction only plays when effect slot 8 is free, so a running effect
                    // keeps the player's state. hitType 0 to 3 maps to states 25 to 28, and
                    // anything higher to 28.
                    if (effectSprite == null || effectSprite.isDone()) {
                        if (this.hitType() <= 3) {
                            GameManager.player.setState((short) (this.hitType() + 25));
                        } else {
                            GameManager.player.setState((short) 28);
                        }
                    }
                    // Damage is this enemy's stats[6] and is applied even when the reaction state
                    // was skipped.
                    GameManager.player.takeDamage(this, this.stats[6]);
                    if (opcode == 6) {
                        GameManager.player.knockDown();
                    }
                }
                // Frame types above 1 shake the screen even when isHitBy refused the hit.
                // hitPlayer is set in both cases, but not after a miss, which returns earlier.
                if (GameManager.animations[this.attrs[6]].getFrameType(this.attrs[7], this.frameState[0]) > 1) {
                    GameManager.shake(1, 400);
                }
                this.hitPlayer = true;
            }
            // An Enemy target handles damage 0 through its defense, so with non-negative defense
            // it loses the minimum 1 hp.
            for (int i = 0; i < GameManager.activeCount; ++i) {
                final GameObject target = GameManager.objects[GameManager.activeIndices[i]];
                if (target != null && this.canAttack(target) && target.isSolid() && MathUtil.rectsOverlap(this.getAttackBox(), target.getBodyBox())) {
                    target.takeDamage(this, 0);
                }
            }
        }
    }

    static {
        // The static tables are filled before any Enemy is made.
        stepTable = new short[][]{{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}, {20}, {21}, {22}};
        Enemy.elementNames = new String[]{"流浪鼠", "毒蝎", "恐狼", "雪人", "强盗", "幽灵", "瑞德拉", "约里克", "炎火龙"};
        Enemy.MODE_IDLE = 0;
        Enemy.MODE_ALERT = 1;
        Enemy.MODE_ATTACK = 2;
        // Action numbers for the charge effect, one per attackIndex.
        Enemy.frameIndices = new short[]{24, 23, 22};
        // Three zeroed two-element cursors shared by all instances.
        Enemy.frameTables = new short[][]{new short[2], new short[2], new short[2]};
        Enemy.bossDefeated = false;
    }

}
