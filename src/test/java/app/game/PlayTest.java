package app.game;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_5;
import static android.view.KeyEvent.KEYCODE_9;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_POUND;
import static android.view.KeyEvent.KEYCODE_STAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yc.space.core.Host;
import com.yc.space.core.MidpRunner;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yc.billing.ShopManager;

/** Play in level 1 of a new game: moving, fighting, skills, enemies, pickups, potions, levels. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	static final int WALL = 0x707070, GROUND = 0x3c8c3c, BAR = 0xd03030;

	/**
	 * The screen keeps 16-bit colours: a pixel is near rgb when each channel is within 8. The game
	 * draws straight into the screen, so the tests wait for a pixel rather than read it once.
	 */
	static boolean near(int pixel, int rgb) {
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs((pixel >> s & 255) - (rgb >> s & 255)) > 8) return false;
		}
		return true;
	}

	/** Every event the game raised in the test: GameState.events keeps one only while it shows. */
	static final Vector<Object> raised = new Vector<>();

	@Before
	public void recordEvents() {
		raised.clear();
		GameState.events = new Vector() {
			@Override
			public synchronized void addElement(Object event) {
				raised.addElement(event);
				super.addElement(event);
			}
		};
	}

	/** The game raised an event of the type with the text, or any text when text is null. */
	static boolean shown(int type, String text) {
		for (Object o : raised.toArray()) {
			GameEvent e = (GameEvent) o;
			if (e.type == type && (text == null || e.text.equals(text))) return true;
		}
		return false;
	}

	/** A damage digit (effect actions 0-19) is playing. */
	static boolean digitShown() {
		for (EffectManager e : EffectManager.slots.clone()) {
			if (e != null && e.caption.animId < 20) return true;
		}
		return false;
	}

	static void holdUntil(int keyCode, BooleanSupplier done) {
		Host.key(ACTION_DOWN, keyCode);
		Game.until(done);
		Host.key(ACTION_UP, keyCode);
		Game.ticks(1);
	}

	@Test
	public void directionKeysWalkADoublePressRunsTheCameraFollowsAndWallsStop() {
		Game.newGame();
		Player2 p = GameState.player;
		int x = p.attrs[8];
		Game.key(KEYCODE_DPAD_RIGHT);
		Host.key(ACTION_DOWN, KEYCODE_DPAD_RIGHT);
		Game.ticks(2);
		assertEquals(2, p.attrs[3]);
		assertEquals(12, p.stats[1]);
		Host.key(ACTION_UP, KEYCODE_DPAD_RIGHT);
		Game.until(() -> p.attrs[3] == 0);
		assertTrue(p.attrs[8] > x + 50);
		Game.hold(KEYCODE_DPAD_UP, 15);
		assertEquals(208, p.attrs[9]);
		holdUntil(KEYCODE_DPAD_LEFT, () -> p.attrs[8] < 24);
		x = p.attrs[8];
		Game.hold(KEYCODE_DPAD_LEFT, 5);
		assertEquals(x, p.attrs[8]);
		// the map's left wall shows at the screen's left until the camera follows the hero right
		Game.until(() -> near(Game.pixel(4, 240), WALL));
		holdUntil(KEYCODE_DPAD_RIGHT, () -> GameState.cameraX > 40);
		assertTrue(p.attrs[8] - GameState.cameraX <= 315);
		Game.until(() -> near(Game.pixel(4, 240), GROUND));
	}

	@Test
	public void fireStrikesPressesChainTheComboAndARatDiesForExperienceAndADrop() {
		Game.newGame();
		Player2 p = GameState.player;
		// one rat, the far one, alone: two could die in one frame, and the target HUD shows the struck enemy drawn last
		Game.held(() -> {
			GameState.objects[1].release();
			GameState.objects[3].release();
		});
		Game.pressUntil(KEYCODE_DPAD_CENTER, () -> p.attrs[3] == 3);
		// a tap's combo stops after its follow-through; presses during the strikes chain it on
		Game.until(() -> p.attrs[3] == 0);
		Game.pressUntil(KEYCODE_5, () -> p.attrs[3] == 6);
		// the rat comes to the standing hero and strikes: the trial hero is hurt by nothing
		Game.until(() -> shown(14, "-0"));
		assertEquals(p.stats[3], p.stats[2]);
		boolean[] seen = new boolean[2];
		int kills = GameState.killCount;
		int[] atKill = new int[2];
		Game.pressUntil(KEYCODE_5, () -> {
			seen[0] |= GameState.targetName.startsWith("流浪鼠") && GameState.targetHp < GameState.targetMaxHp;
			seen[1] |= digitShown();
			atKill[0] = p.attackCharge;
			atKill[1] = Pet.pickups.size();
			return GameState.killCount == kills + 1;
		});
		assertTrue(seen[0] && seen[1]);
		// experience and one drop, as the kill left them
		assertArrayEquals(new int[] { 60, 1 }, atKill);
		// the drop is taken by striking on it from a stand
		AnimatedObject drop = (AnimatedObject) Pet.pickups.elementAt(0);
		for (int i = 0; p.inventory.isEmpty(); i++) {
			assertTrue(i < 200);
			if (!drop.touches(p)) {
				Game.hold(drop.attrs[8] > p.attrs[8] ? KEYCODE_DPAD_RIGHT : KEYCODE_DPAD_LEFT, 1);
				Game.hold(drop.attrs[9] > p.attrs[9] ? KEYCODE_DPAD_DOWN : KEYCODE_DPAD_UP, 1);
			} else {
				Game.until(() -> p.attrs[3] == 0);
				Game.key(KEYCODE_5);
			}
		}
		assertFalse(Pet.pickups.contains(drop));
	}

	@Test
	public void aRatWhoseDropIsPastTheEffectTableOrInertStillDiesOnceAndCounts() {
		Game.newGame();
		Player2 p = GameState.player;
		Enemy near = (Enemy) GameState.objects[1], far = (Enemy) GameState.objects[2];
		int kills = GameState.killCount;
		short[][] table = GameData.effectParams;
		// a sure drop whose id is past the effect table's rows
		Game.held(() -> {
			GameState.objects[3].release();
			near.stats[40] = 100;
			near.stats[39] = (short) table.length;
			near.takeDamage(p, 10000);
		});
		Game.until(() -> near.hasFlag(8192));
		Game.ticks(10);
		assertEquals(kills + 1, GameState.killCount);
		// a sure drop whose id is in a longer table but above 3: an inert item, not a pickup
		try {
			Game.held(() -> {
				GameData.effectParams = new short[table.length + 1][];
				System.arraycopy(table, 0, GameData.effectParams, 0, table.length);
				GameData.effectParams[table.length] = new short[8];
				far.stats[40] = 100;
				far.stats[39] = (short) table.length;
				far.takeDamage(p, 10000);
			});
			Game.until(() -> far.hasFlag(8192));
			Game.ticks(10);
		} finally {
			GameData.effectParams = table;
		}
		assertEquals(kills + 2, GameState.killCount);
		assertEquals(0, Pet.pickups.size());
	}

	@Test
	public void aRatThatDiesPoisonedCountsOnceForItsQuest() {
		Game.newGame();
		Enemy rat = (Enemy) GameState.objects[2];
		// the quest of two rats, none killed yet
		assertEquals("0", GameState.questData.elementAt(3));
		Game.held(() -> {
			GameState.objects[1].release();
			GameState.objects[3].release();
			// poisoned for 100 frames, losing a point every fifth
			rat.poisoned = true;
			rat.timer = 200;
			rat.statusDamage = 1;
			rat.takeDamage(GameState.player, 10000);
		});
		Game.until(() -> rat.hasFlag(8192));
		assertEquals("1", GameState.questData.elementAt(3));
	}

	@Test
	public void aHarderSettingBoostsTheHpThatEnemiesDieByAndTheHudShows() {
		GameMenu.tickCounter = 1;
		try {
			Game.newGame();
		} finally {
			GameMenu.tickCounter = 0;
		}
		Enemy rat = (Enemy) GameState.objects[1];
		assertEquals(rat.stats[3], rat.maxHp);
		assertEquals(rat.stats[2], rat.hp);
	}

	@Test
	public void aHeroMissileStrikesCriticallyAtTheHerosCriticalChance() {
		Game.newGame();
		Player2 p = GameState.player;
		Enemy rat = (Enemy) GameState.objects[1];
		// the near rat alone, one that does not evade, before a hero sure of a critical hit
		Game.held(() -> {
			GameState.objects[2].release();
			GameState.objects[3].release();
			rat.stats[13] = 0;
			rat.hp = rat.maxHp = 10000;
			p.stats[8] = 100;
			Missile.launch((short) 0, p);
		});
		Game.until(() -> rat.hp < rat.maxHp);
		assertTrue(rat.critical);
		// not critically, on the combo's top tier: one of 150 doubles the hit, one of 200 adds 150%
		Game.held(() -> {
			p.stats[8] = 0;
			p.comboCount = 200 * 50;
			p.comboTimer = 0;
			Player2.maxDamage = 0;
			Missile.launch((short) 0, p);
		});
		Game.until(() -> Player2.maxDamage > 0);
		assertTrue(Player2.maxDamage >= p.stats[6] * 5 / 2);
	}

	@Test
	public void killsLevelTheHeroUpAndLearnedSkillsCastForStamina() {
		Game.newGame();
		Player2 p = GameState.player;
		// the rats alone: a struck ghost sends pickups that give stamina
		Game.held(() -> GameState.objects[3].release());
		Game.key(KEYCODE_9);
		assertTrue(shown(13, null));
		short hp = p.stats[3], attack = p.stats[6];
		// with its effect (slot 0), a few frames long
		Game.pressUntil(KEYCODE_5, () -> p.stats[0] == 2 && EffectManager.slots[0] != null);
		assertTrue(p.stats[3] > hp && p.stats[6] > attack);
		assertEquals(1, p.stats[11]);
		// the skill point learns the first skill, as the skill page does
		Game.held(() -> assertEquals(0, p.skills[0].upgrade()));
		Game.until(() -> p.attrs[3] == 0 && p.stats[4] == p.stats[5]);
		int[] stamina = new int[1];
		Game.pressUntil(KEYCODE_1, () -> {
			stamina[0] = p.stats[4];
			return p.attrs[3] == 11;
		});
		assertEquals(p.stats[5] - 20, stamina[0]);
		raised.clear();
		Game.pressUntil(KEYCODE_1, () -> shown(9, null));
		assertTrue(p.stats[4] < 20);
	}

	@Test
	public void anInstantKillKillsTheHero() {
		Game.newGame();
		Player2 p = GameState.player;
		Game.held(p::instantKill);
		assertEquals(0, p.stats[2]);
		Game.until(() -> GameState.mode == 17);
	}

	@Test
	public void aComboOf200HitsStrikesHarderThanOneOf150() {
		Game.newGame();
		Player2 p = GameState.player;
		// one rat alone, and no critical hits
		Game.held(() -> {
			GameState.objects[1].release();
			GameState.objects[3].release();
			p.stats[8] = 0;
			Player2.maxDamage = 0;
		});
		Game.pressUntil(KEYCODE_5, () -> Player2.maxDamage > 0);
		// the next hit on the combo's top tier: one of 150 doubles the hit, one of 200 adds 150%
		Game.held(() -> {
			p.comboCount = 200 * 50;
			p.comboTimer = 0;
			Player2.maxDamage = 0;
		});
		Game.pressUntil(KEYCODE_5, () -> Player2.maxDamage > 0);
		assertTrue(Player2.maxDamage >= p.stats[6] * 5 / 2);
	}

	@Test
	@Config(shadows = PaidBilling.class, instrumentedPackages = "cn.cmgame.billing.api")
	public void aComboOf200HitsStrikesAShooterHarderThanOneOf150() {
		Game.newGame();
		Game.held(() -> ShopManager.purchase(10));
		Game.until(() -> Player2.autoReload);
		Player2 p = GameState.player;
		// a shooter of the hero's kind with no defence or evasion, struck on the combo's top tier, not critically
		Shooter s = new Shooter();
		Game.held(() -> {
			s.setAttrs(p.attrs.clone());
			s.init();
			s.stats[7] = 0;
			s.stats[13] = 0;
			p.stats[8] = 0;
			p.comboCount = 200 * 50;
			p.hitShooter(s, 0);
		});
		assertTrue(s.damageTaken >= p.stats[6] * 5 / 2);
	}

	@Test
	public void wornItemsKeepTheirResistancesWhenAnotherIsPutOnOrTakenOff() {
		Game.newGame();
		Player2 p = GameState.player;
		Game.held(() -> {
			// type 1 worn in slot 1 for this test, beside a type 0 in slot 0
			short[] kept = GameData.itemParams[1];
			GameData.itemParams[1] = new short[] { 1, 0 };
			try {
				Item a = Item.create((short) 0, (short) 0, null), b = Item.create((short) 0, (short) 1, null);
				a.resistances = new short[] { 0, 5 };
				b.resistances = new short[] { 1, 3 };
				p.addEquipment(a);
				p.addEquipment(b);
				p.equip(a);
				p.equip(b);
				assertArrayEquals(new short[] { 0, 0, 5, 3, 0 }, Arrays.copyOfRange(p.stats, 40, 45));
				p.unequip(a);
				assertArrayEquals(new short[] { 0, 0, 0, 3, 0 }, Arrays.copyOfRange(p.stats, 40, 45));
			} finally {
				GameData.itemParams[1] = kept;
			}
		});
	}

	@Test
	public void starAndPoundUsePotionsOrSayHpOrStaminaIsFull() {
		Game.newGame();
		Player2 p = GameState.player;
		// a wounded hero with two hp potions and a stamina potion
		Game.held(() -> {
			for (int type : new int[] { 0, 0, 4 }) p.storeItem(Item.create((short) 0, (short) type, null));
			p.stats[2] -= 40;
		});
		Game.key(KEYCODE_STAR);
		assertEquals(p.stats[3], p.stats[2]);
		assertTrue(shown(0, null));
		Game.key(KEYCODE_STAR);
		assertTrue(shown(16, "生命已满"));
		Game.key(KEYCODE_POUND);
		assertTrue(shown(16, "体力已满"));
		Game.held(() -> p.stats[4] -= 30);
		Game.key(KEYCODE_POUND);
		assertEquals(p.stats[5], p.stats[4]);
		assertTrue(shown(1, null));
		assertEquals(0, p.inventory.size());
	}

	@Test
	public void aGhostBelowHalfHpSendsPickupsThatFlyToTheHeroAndAreTaken() {
		Game.newGame();
		Player2 p = GameState.player;
		Enemy ghost = (Enemy) GameState.objects[3];
		ChasingMonster[] pickup = new ChasingMonster[1];
		Game.pressUntil(KEYCODE_5, () -> {
			for (GameObject o : GameState.objects.clone()) {
				if (o instanceof ChasingMonster) pickup[0] = (ChasingMonster) o;
			}
			if (pickup[0] == null) {
				// a wounded, tired hero until the ghost falls below half its hp
				p.stats[2] = 50;
				p.stats[4] = 20;
			}
			return pickup[0] != null;
		});
		assertTrue(ghost.hp < ghost.maxHp / 2);
		// it comes out by the ghost, flies to the hero's pickup point and is taken there
		assertTrue(Game.until(() -> pickup[0].attrs[3] == 2) < 40);
		assertTrue(shown(0, "+15") || shown(1, "+10"));
		assertTrue(p.stats[2] > 50 || p.stats[4] > 20);
		Game.until(() -> pickup[0].hasFlag(8192));
	}

	@Test
	@Config(shadows = PaidBilling.class, instrumentedPackages = "cn.cmgame.billing.api")
	public void enemiesWalkTheirRouteThenStrikeAPaidHeroWhoseHpBarDropsUntilHeDies() {
		Game.newGame();
		Enemy rat = (Enemy) GameState.objects[1];
		int x = rat.attrs[8];
		Game.ticks(5);
		assertEquals(0, rat.stats[37]);
		assertTrue(rat.attrs[8] > x);
		Game.held(() -> ShopManager.purchase(10));
		Game.until(() -> Player2.autoReload);
		Player2 p = GameState.player;
		// the bar's right end empties at the first hp lost
		Game.until(() -> near(Game.pixel(209, 12), BAR));
		// the enemies come from afar to the standing hero and strike
		Game.until(() -> !near(Game.pixel(209, 12), BAR));
		Game.held(() -> p.stats[2] = 1);
		Game.until(() -> GameState.mode == 17);
		assertEquals(29, p.attrs[3]);
		assertEquals(20, SkillMenuController.state);
	}
}
