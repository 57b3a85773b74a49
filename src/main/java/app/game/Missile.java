/*
 * Builds projectiles from table rows and runs their flight, hit detection and ending. spawnGroup
 * turns every definition row of a missile group into an object through GameState.createObject,
 * then calls init to allocate the 31-slot stats array and record the start point. It then writes
 * velocity, acceleration, mirroring for the owner's facing, the end animation, the behaviour bits
 * and the bonus damage. Each paint call checks range, moves the missile, runs attackNearby and
 * decides when it expires. attackNearby branches on the stored owner: Enemy and Shooter owners
 * strike the player, and a Player2 owner strikes every active object it overlaps.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Missile extends GameObject {
    /**
     * Object the missile acts for. Its class picks the branch taken in attackNearby, and a null
     * owner makes the missile harmless.
     */
    private GameObject owner;
    /**
     * Spawn point used by the 600 by 360 range check in paint.
     */
    private int startX = 0;
    private int startY = 0;

    /**
     * Spawns one missile per entry of every definition listed in the given group; owner may be
     * null, in which case positions start from zero and no facing or owner is applied.
     */
    public static void spawnGroup(short groupId, GameObject owner) {
        // The first field of each group row names a definition set in missileDefs, and every row
        // of that set becomes one missile.
        short[][] defs = MapData.missileGroups[groupId];

        for (int i = 0; i < defs.length; i++) {
            short[][] group = MapData.missileDefs[defs[i][0]];

            for (byte k = 0; k < group.length; k++) {
                // Creation attributes for GameState.createObject. Slots 6 and 7 come from
                // definition fields 1 and 2, slots 8 and 9 hold the position, and slot 2 is copied
                // from the owner.
                short[] stats = new short[17];
                stats[0] = 13;
                stats[5] = -1;
        		stats[6] = group[k][1];
        		stats[7] = group[k][2];
        		// Position is the owner's position plus the definition offset in fields 9 and 10.
        		// With no owner, the offset is used as an absolute position.
        		stats[8] = (short) ((owner == null
        			? 0
        			: owner.attrs[8])
        			+ group[k][9]);
        		stats[9] = (short) ((owner == null
        			? 0
        			: owner.attrs[9])
        			+ group[k][10]);
        		stats[2] = owner == null
        			? 0
        			: owner.attrs[2];
                if(group[k][13] == -1) stats[4] = group[k][13]; else stats[4] = 100;

                GameObject m = GameState.createObject(stats);

        		// Kind 44 stops after its first player hit through breakOnHit. Kind 88 starts on
        		// the player's position instead of the computed one.
        		if (group[k] != null && group[k][13] == 44 && m != null) m.breakOnHit = true;

        		if (m != null && group[k][13] == 88
        		        && GameState.player != null) {
        		    m.attrs[8] = GameState.player.attrs[8];
        		    m.attrs[9] = GameState.player.attrs[9];
        		}

        		if (m == null) return;

        		// init() must run before stats is written, because it allocates the 31-slot stats
        		// array and records the start position used for the range check in paint.
        		m.init();
                // Flags 16 and 8 are the pair that expire clears again.
                m.setFlag(16);
                m.setFlag(8);

                // Field 4 is an angle in degrees, scaled to a 256-step circle for the projection,
                // so 90 becomes 64 and 180 becomes 128. Field 5 is the speed.
                m.stats[21] = (short) MathUtil.projectX(group[k][5], group[k][4] * 256 / 360);
                m.stats[22] = (short) MathUtil.projectY(group[k][5], group[k][4] * 256 / 360);
                // The vertical component is negated before move() adds it to y, which grows
                // downward on screen.
                m.stats[22] = (short) -m.stats[22];
                // Fields 7 and 8 are accelerations that move() adds to the velocity every frame.
                m.stats[23] = group[k][7];
                m.stats[24] = group[k][8];

                // A MainScreen owner is swapped for the player. The swap holds for the remaining
                // rows of this call, so those missiles also record the player as owner.
                if (owner != null) {
                    // the screen owner fires on behalf of the player
                    if (owner instanceof MainScreen) owner = GameState.player;
                    // Facing 0 mirrors the velocity, the acceleration and the x offset. With owner
                    // x 100 and offset 20, the missile spawns at 120 when facing 1 and at 80 when
                    // facing 0. startX is rewritten because init recorded the unmirrored x.
                    if (owner.attrs[15] == 0) {
                        m.stats[21] = (short) -m.stats[21];
                        m.stats[23] = (short) -m.stats[23];
                        m.attrs[8] = (short) (-group[k][9] + owner.attrs[8]);
                        ((Missile) m).startX = m.attrs[8];
                        m.attrs[16] = 0;
                    } else if (owner.attrs[15] == 1) {
                        m.attrs[16] = 1;
                    }
                    m.stats[25] = owner.attrs[1];
                }

                // stats[26] to stats[30] keep the definition id, end animation, behaviour flags, an
                // extra field and bonus damage; stats[28] is what hasFlag reads.
                m.stats[26] = defs[i][0];
                m.stats[27] = group[k][6];
                m.stats[28] = group[k][11];
                m.stats[29] = group[k][12];
                m.stats[30] = group[k][3];

                ((Missile) m).owner = owner;
            }
        }
    }

    public static void launch(short groupId, GameObject owner) {
        spawnGroup(groupId, owner);
    }

    /**
     * Tests bits of the definition's behaviour field, copied into stats[28]; this class tests bits
     * 1, 2 and 16.
     */
    private boolean hasBehavior(int flag) {
        return (stats[28] & flag) != 0;
    }

    /**
     * Retires the missile with the flag pair also used by Dialogue.finish and Trigger.
     */
    private void expire() {
        clearFlag(16);
        clearFlag(8);
        setFlag(8192);
    }

    @Override
    public final void attackNearby() {
        int extraDamage = 0;
        // Damage is dealt once per attack frame, on the first tick that frame is shown.
        if(isNewFrame() && isAttackFrame()) {
            // Only Enemy, Shooter and Player2 owners have a branch; any other owner, including
            // null, does nothing.
            if (owner instanceof Enemy || owner instanceof Shooter) {
                if (GameState.player == null) return;

                // An owner whose stats[50] is 100 hits the player even when isOpponent is false.
                if (GameState.player.isSolid() && (canAttack(GameState.player)
                        || owner.stats[50] == 100)
                        && MathUtil.intersects(getAttackBox(), GameState.player.getBodyBox())) {
                    // A Shooter owner only sets its triggered state and deals no damage here.
                    if (owner instanceof Shooter) {
                        Shooter s = (Shooter) owner;
                        s.setTriggered(true);
                    }
                    else if (GameState.player.canBeHitBy(owner)) {
                        // Owners that are not Enemy hit with a fixed 90 percent chance; an Enemy's
                        // chance is its hpTable[7] less the player's stats[39], and a negative result
                        // never hits.
                        int hitReach = 90;

                        if(owner instanceof Enemy) {
                            Enemy obj = (Enemy) owner;
                            hitReach = obj.hpTable[7]
                                       - GameState.player.stats[39];
                        }

                        if (hitReach >= 0
                                && MathUtil.chance(hitReach)) {
                            // The player turns toward the owner and takes the facing opposite to
                            // the owner's.
                            GameState.player.direction =
                                  directionTo(GameState.player.attrs[8],
                                        owner.attrs[8]);
                            GameState.player.facing =
                                  owner.attrs[16] == 0 ? (short) 1 : (short) 0;
                            // Only case 2 sets 6, which knocks the player down after the damage.
                            // The values 2 and 5 change nothing further here.
                            int actionType = 2;

                            // An empty or finished effect slot 8 gates both the special effects
                            // and the hit reaction. While a slot-8 effect is running, both are
                            // skipped, but damage, including any special extra, still applies.
                            EffectManager mc = EffectManager.slots[8];

                            // Special-hit branches pick an effect at the player's screen position;
                            // cases 0 and 1 add 2 percent of the player's stats[2] as extra damage,
                            // so 500 adds 10.
                            if (owner.stats[51] != 0
                                    && MathUtil.chance(owner.stats[51])) {
                                int x = GameState.player.attrs[8] - GameState.cameraX;
                                int y = GameState.player.attrs[9] - GameState.cameraY;

                                // The special hit is chosen by the owner's stats[43] and fires
                                // with a chance of stats[51] percent.
                                switch (owner.stats[43]) {
                                case 0:
                                    extraDamage =
                                             GameState.player.stats[2] * 2 / 100;
                                    if (mc == null || mc.isFinished()) {
                                        EffectManager.attachToActor((byte) 8, GameState.effectSet,
                                                (short) 43, x, y, GameState.player,
                                                (byte) 15);
                                        actionType = 2;
                                    }
                                    break;
                                case 1:
                                    extraDamage =
                                             GameState.player.stats[2] * 2 / 100;
                                    if (mc == null || mc.isFinished()) {
                                        EffectManager.attachToActor((byte) 8, GameState.effectSet,
                                                (short) 44, x, y, GameState.player,
                                                (byte) 15);
                                        actionType = 2;
                                    }
                                    break;
                                case 2:
                                    // Cases 2 and 3 shift the effect 5 down and 70 up from the
                                    // player's position.
                                    y += 5;
                                    if (mc == null || mc.isFinished()) {
                                        EffectManager.playTimed(GameState.effectSet, (short) 45, x, y,
                                                (byte) 4,
                                                (byte) 6);
                                    }
                                    actionType = 6;
                                    break;
                                case 3:
                                    y -= 70;
                                    actionType = 5;
                                    if (mc == null || mc.isFinished()) {
                                        EffectManager.playTimed(GameState.effectSet,
                                                     (short) 48, x, y,
                                                     (byte) 10, (byte) 5);
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }

                            if (mc == null || mc.isFinished()) {
                                // Hit types 0 to 3 map to actions 25 to 28, and any higher type
                                // also uses 28; hit type 2 gives 27.
                                if (owner.hitType() <= 3) {
                                    GameState.player.setAction((short) (owner.hitType() + 25));
                                }
                                else {
                                    GameState.player.setAction((short) 28);
                                }
                            }

                            // Damage is the owner's stats[6] plus any special-hit extra, so 120
                            // with a player stats[2] of 500 in case 0 gives 130.
                            GameState.player.takeDamage(this,
                                    owner.stats[6]
                                    + extraDamage);

                            // Kind 44 missiles switch to the ending action after their first
                            // landed hit.
                            if (breakOnHit) {
                                setAction((short) 8);
                            }

                            if (actionType == 6) {
                                GameState.player.knockDown();
                            }
                        }
                        else {
                            // A failed roll or a negative chance posts event 15 at the player's
                            // position and deals no damage.
                            GameState.events.addElement(new GameEvent(15, -1,
                                    GameState.player.attrs[8], GameState.player.attrs[9]));
                        }
                    }
                }
            }
            else if (owner instanceof Player2) {
                // Player-fired missiles test every active object in one pass and may strike
                // several in the same frame.
                int damage = 0;

                Player2 player = GameState.player;

                // Cleared on each attack frame and set again only when some target takes damage.
                player.damageDone = false;

                // Frame event of the current animation frame. Values above 4 add a vibration to
                // each damaging hit.
                int attackType = GameState.animations[attrs[6]].frameEvent(attrs[7], frameState[0]);

                for (int j = 0; j < GameState.activeCount; j++) {
                    GameObject obj = GameState.objects[GameState.activeIndices[j]];
                    if (obj != null
                            && canAttack(obj)
                            && obj.isVulnerable()
                            && obj.isSolid()
                            && MathUtil.intersects(getAttackBox(), obj.getBodyBox())) {
                        // Without behaviour bit 2, the missile enters its ending action on
                        // contact; with the bit, it passes through.
                        if(!hasBehavior(2))
                        setAction((short) 8);

                        // Shooter targets go to player.hitShooter unless the owner is itself a
                        // Shooter.
                        if (owner instanceof Shooter || !(obj instanceof Shooter)) {

                            // Objects of type 3 to 7 evade with a third of their stats[13] as
                            // percent chance, others with the full value; for example stats[13] of
                            // 30 gives 10 or 30 percent.
                            boolean evaded = (obj.attrs[3] == 3 ||
                                    obj.attrs[3] == 4 ||
                                    obj.attrs[3] == 5 ||
                                    obj.attrs[3] == 6 ||
                                    obj.attrs[3] == 7)
                                    && MathUtil.chanceOf(obj.stats[13] / 3, 100)
                                    || obj.attrs[3] != 3 &&
                                    obj.attrs[3] != 4 &&
                                    obj.attrs[3] != 5 &&
                                    obj.attrs[3] != 6 &&
                                    obj.attrs[3] != 7 &&
                                    MathUtil.chanceOf(obj.stats[13], 100);

                            boolean noAttack = false;

                            if (evaded) {
                                if (obj instanceof Enemy) {
                                    Enemy enemy = (Enemy) obj;
                                    // An evading Enemy off its ground line takes base damage here:
                                    // the player's stats[6] plus the missile bonus, with no roll
                                    // or combo. It then also goes through the full hit below.
                                    if (enemy.attrs[9] != enemy.groundY) {
                                        noAttack = true;

                                        obj.takeDamage(this,
                                                     player.
                                                     stats[6] +
                                                     stats[30]);

                                        if (attackType > 4)
                                            GameState
                                                    .vibrate(5, 400);
                                        player.damageDone = true;
                                    }
                                }

                                // A grounded evader plays evade action 9, shows effect 54 drawn 40
                                // above it, and takes no damage.
                                if (!noAttack) {
                                    obj.setAction((short) 9);
                                    EffectManager.playWorld(
                                            GameState.effectSet, (short) 54,
                                            obj.attrs[8],
                                            obj.attrs[9] - 40);
                                }
                            }

                            if (!evaded || noAttack) {
                                obj.direction =
                                             directionTo(obj.attrs[8],
                                                   attrs[8]);

                                // Wall and Brawler targets skip the reaction action and the screen
                                // effect but still take damage.
                                if (!(obj instanceof Wall)
                                        && !(obj instanceof Brawler)) {
                                    // Target types 3 to 7 also flash one of the screen effects 37
                                    // to 39 at the screen centre.
                                    if (obj.attrs[3] == 3 ||
                                            obj.attrs[3] == 4 ||
                                            obj.attrs[3] == 5 ||
                                            obj.attrs[3] == 6 ||
                                            obj.attrs[3] == 7) {
                                        EffectManager
                                                .playScreen(GameState.effectSet,
                                                             (short) (MathUtil.
                                                                      random(3) +
                                                                      37),
                                                             300, 180);
                                    }
                                    // Type 12 maps hit types 0 and 4 to reaction 13, 1 to 11, 2 to
                                    // 15 and any other to 0. Other targets use hit type plus 10.
                                    if (obj.attrs[3] == 12) {
                                        int reaction = 0;
                                        switch (hitType()) {
                                        case 0:
                                        case 4:
                                            reaction = 13;
                                            break;
                                        case 1:
                                            reaction = 11;
                                            break;
                                        case 2:
                                            reaction = 15;
                                            break;
                                        }

                                        obj.setAction((short) reaction);
                                    }
                                    else {
                                        obj.setAction((short) (hitType() +
                                                10));
                                    }
                                }

                                // A random share of up to 9 percent of the player's stats[6] is
                                // added; with stats[6] 200 that is 0 to 18 on top of 200 plus
                                // bonus.
                                damage =
                                        MathUtil.random(10) *
                                                     player.
                                                     stats[6] / 100;

                                damage =
                                        player.stats[6] +
                                        stats[30] +
                                        damage;

                                short critRate = player.stats[8];

                                Player2.hitX =
                                        obj.attrs[8];
                                Player2.hitY =
                                        obj.attrs[9];

                                // The player's stats[8] is the critical chance in percent; a
                                // critical doubles the damage before combo and skill bonuses.
                                if(MathUtil.chance(critRate)) {
                                    damage <<= 1;
                                    Player2.critical = true;
                                    Player2.missed = false;

                                    if(obj instanceof Enemy) {
                                        Enemy enemy = (Enemy)obj;
                                        enemy.critical = true;
                                    }
                                }
                                else {
                                    // A non-critical hit marks the player's last hit as missed and
                                    // plays one of effects 31 to 36 at the target.
                                    Player2.critical = false;
                                    Player2.missed = true;
                                    int effect = MathUtil.random(6) + 31;

                                    EffectManager.playWorld(
                                           GameState.effectSet, (short) effect,
                                           Player2.hitX,
                                           Player2.hitY);

                                    if(obj instanceof Enemy) {
                                        Enemy enemy = (Enemy)obj;
                                        enemy.critical = false;
                                    }
                                }

                                // Combo level is comboCount divided by 50; the 200 tier adds
                                // one and a half again, more than the 150 tier which doubles.
                                int level = player.comboCount / 50;
                                // With comboCount 1000 the level is 20, so a damage of 220 grows
                                // by 5 percent to 231.
                                if (level >= 200) {
                                    damage +=
                                           (damage * 150) / 100;
                                }
                                else if (level >= 150) {
                                    damage += damage;
                                }
                                else if (level >= 100) {
                                    damage += 50 * damage / 100;
                                }
                                else if (level >= 50) {
                                    damage += 20 * damage / 100;
                                }
                                else if (level >= 20) {
                                    damage += 5 * damage / 100;
                                }

                                // Player types 11 to 22 index skills 0 to 11 and add a flat bonus
                                // plus a percentage of stats[6].
                                if (player.attrs[3] >= 11 && player.attrs[3] <= 22) {
                                    // For example, bonus values 10 and 20 with stats[6] 200 add 10
                                    // plus 40.
                                    int index = player.attrs[3] - 11;
                                    short[] bonus = player.skills[index].bonusFor(player.skills[index].level);

                                    damage += bonus[1];
                                    damage += (bonus[2] * player.stats[6]) / 100;
                                }

                                obj.takeDamage(this, damage);
                                if (attackType > 4)
                                    GameState.vibrate(5, 400);
                                player.damageDone = true;

                                // Each landed hit adds 50, which raises the combo level by one.
                                // While a pet is mounted whose stats[14] is not 3, it also adds 2,
                                // or 3 when the pet's stats[0] is 6 or more.
                                player.comboCount += 50;
                                if (GameState.player.mountedPet != null && GameState.player.mountedPet.stats[14] != 3)
                                {
                                    if (GameState.player.mountedPet.stats[0] < 6)
                                    {
                                        player.comboCount += 2;
                                    } else {
                                        player.comboCount += 3;
                                    }
                                }

                                player.comboTimer = 0;
                            }

                            // Runs for every non-Shooter contact, including evaded ones.
                            player.strikeObstacles();

                        }
                        else {
                            player.hitShooter(obj, attackType);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void updateFrame() {
        // Action 8 is the ending state: it plays the end animation if the definition has one,
        // otherwise the missile expires at once.
        switch (attrs[3]) {
        case 8:
            if (stats[27] != -1) {
                super.setFrame(stats[27]);
            }
            else {
                expire();
            }
            break;
        default:
            super.setFrame(attrs[7]);
            break;
        }
    }


    @Override
    public final void paint(Graphics g, int viewX, int viewY) {
        // Each frame runs the range check, then movement and the hit test, then drawing, so the
        // hit test uses the position after this frame's move.
        short x = attrs[8];
        short y = attrs[9];

        // Travelling more than 600 horizontally or 360 vertically from the spawn point ends the
        // missile.
        if (Math.abs(startX - x) > 600
         || Math.abs(startY - y) > 360) {
            expire();
        }
        else if (hasBehavior(16) || attrs[3] == 8) {
            // The ending state only waits for its animation to finish, without moving or
            // attacking.
            switch (attrs[3]) {
            case 8:
                checkOffscreen();
                break;
            default:
                // Without behaviour bit 1, a missile that leaves the view rectangle expires once
                // its animation finishes.
                if (!hasBehavior(1) &&
                    !MathUtil.contains(
                            attrs[8], attrs[9],
                            GameState.viewRect)) {
                    checkOffscreen();
                }

                move();
                attackNearby();
                break;
            }
        }
        else {
            move();
            attackNearby();

            // Missiles without behaviour bit 16 last one animation cycle; when it completes, they
            // enter the ending state.
            if (isAnimationDone()) {
                setAction((short) 8);
            }
        }

        super.paint(g, viewX, viewY);
    }

    @Override
    public final void init() {
        // Allocates 31 stats slots so that indices 21 to 30, written by spawnGroup, exist, then
        // records the spawn point.
        setStats(new short[31]);

        startX = attrs[8];
        startY = attrs[9];
    }

    @Override
    public final byte[][] getFrames() {return null;}

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final boolean tryActivate() {
        return true;
    }

    @Override
    public final void move() {
        // Adds the velocity, then adds the acceleration to the velocity. Speed 4 with acceleration
        // 1 moves 4, 5, then 6 units over three frames.
        attrs[8] += stats[21];
        attrs[9] += stats[22];

        stats[21] += stats[23];
        stats[22] += stats[24];
    }

    @Override
    public final void checkOffscreen() {
        // Expires only once the current animation has finished; paint calls this every frame until
        // then.
        if (isAnimationDone()) expire();
    }
}
