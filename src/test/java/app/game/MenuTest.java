/*
 * Drives the in-game menu through the Game helper. The left soft key opens it in mode 17, with
 * SkillMenuController.state as the page, and keys or taps move between the status, skills, quests
 * and system pages. Checks read menu fields, a private list by reflection, and screen pixels.
 * Further tests walk to a key prompt and a warp page, and pause and resume the app, watching
 * tickBase and music player 6.
 */
package app.game;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yc.space.core.Host;
import com.yc.space.core.MidpRunner;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The in-game menu and its pages, the ways between scenes, the key prompt, and pause. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h360dp-land")
public class MenuTest {
	/**
	 * Waits, for at most 1000 frames through Game.until, until the menu shows this page.
	 */
	static void menu(int page) {
		Game.until(() -> GameState.mode == 17 && SkillMenuController.state == page);
	}

	@Test
	public void leftSoftKeyOpensTheStatusPageWithTheHeroAndBackReturnsToPlay() {
		Game.newGame();
		Game.key(KEYCODE_SOFT_LEFT);
		menu(0);
		// the avatar in its box, the hp digits in their slot
		Game.until(() -> Game.shows(233, 270, 0xff2060d0)
				&& Game.shows(400, 75, 0xff204060));
		Game.key(KEYCODE_SOFT_RIGHT);
		Game.until(() -> GameState.mode == 4);
	}

	@Test
	public void skillsPageAddsAPointAndSaysWhyNot() {
		Game.newGame();
		Game.key(KEYCODE_SOFT_LEFT);
		Game.key(KEYCODE_DPAD_RIGHT);
		menu(1);
		String[] said = new String[5];
		// The first press has no skill points and is refused. The six levels added before the
		// second press pay for three adds, and the fifth press finds the skill at its top level,
		// 3.
		for (int i = 0; i < 5; i++) {
			if (i == 1) Game.held(() -> GameState.player.addLevels(6));
			Game.key(KEYCODE_DPAD_CENTER);
			Game.until(() -> SkillMenuController.messageShowing);
			said[i] = SkillMenuController.message;
			// A second centre press closes each message before the next try.
			Game.key(KEYCODE_DPAD_CENTER);
		}
		Game.tap(538, 94);
		Game.tap(538, 94);
		Game.until(() -> SkillMenuController.messageShowing);
		assertEquals("技能点不够! 加点成功! 加点成功! 加点成功! 等级已满! 无此技能",
				String.join(" ", said) + " " + SkillMenuController.message);
		assertEquals(3, GameState.player.skills[2].level);
		Game.key(KEYCODE_DPAD_CENTER);
		assertFalse(SkillMenuController.messageShowing);
	}

	@Test
	public void questsPageListsActiveThenUnsubmittedThenDoneOverTwoPages() throws Exception {
		Game.newGame();
		Game.key(KEYCODE_SOFT_LEFT);
		Game.tap(255, 28);
		menu(2);
		// listItems is private, so it is read by reflection in the order the page lists it.
		Field f = SkillMenuController.class.getDeclaredField("listItems");
		f.setAccessible(true);
		StringBuilder names = new StringBuilder();
		for (Object q : (Vector<?>) f.get(null)) names.append(((Quest) q).name).append(' ');
		// Active quests come first, then the unsubmitted one, then the finished one.
		assertEquals("清除鼠患 毒蝎之尾 寻找师傅 幽灵传说(未提交) 初到南港(已完成) ", names.toString());
		// the page bar: its dark mark at the top on page 1, lower on page 2
		Game.until(() -> Game.shows(455, 70, 0xff000000));
		// Three DOWN presses turn to the second page, which moves the bar's dark mark from y 70 to
		// y 130. The tap at (520, 84) brings back page 1.
		for (int i = 0; i < 3; i++) Game.key(KEYCODE_DPAD_DOWN);
		Game.until(() -> Game.shows(455, 70, 0xff808080)
				&& Game.shows(455, 130, 0xff000000));
		Game.tap(520, 84);
		Game.until(() -> Game.shows(455, 70, 0xff000000));
	}

	@Test
	public void systemPageHelpSoundResumeAndReturnToTitle() {
		Game.newGame();
		Game.key(KEYCODE_SOFT_LEFT);
		Game.tap(350, 28);
		menu(3);
		// This tap raises the exit request that the tap at (445, 287) withdraws.
		Game.tap(300, 100);
		Game.until(() -> SkillMenuController.exitRequested);
		Game.tap(445, 287);
		Game.until(() -> !SkillMenuController.exitRequested);
		// Each tap here flips sound, stopping or restarting player 6 with it.
		Game.tap(300, 160);
		assertFalse(GameState.soundOn);
		assertTrue(SoundManager.players[6].getState() != Player.STARTED);
		Game.tap(300, 160);
		assertTrue(GameState.soundOn);
		assertEquals(Player.STARTED, SoundManager.players[6].getState());
		Game.tap(545, 337);
		Game.until(() -> GameState.mode == 4);
		Game.key(KEYCODE_SOFT_LEFT);
		Game.tap(350, 28);
		// On a fresh system page, (300, 220) then (375, 220) leaves the menu open. Then (300, 220)
		// followed by (225, 220) returns to the title, mode 2.
		Game.tap(300, 220);
		Game.ticks(6);
		Game.tap(375, 220);
		Game.ticks(6);
		assertEquals(17, GameState.mode);
		Game.tap(300, 220);
		Game.ticks(6);
		Game.tap(225, 220);
		Game.until(() -> GameState.mode == 2);
	}

	@Test
	public void waysLeadOnThePromptTakesItsKeysAndTheTeleporterWarps() {
		Game.newGame();
		Game.walk(KEYCODE_DPAD_RIGHT, () -> GameState.currentLevel == 1);
		assertTrue(GameState.player.attrs[8] < 100);
		Game.walk(KEYCODE_DPAD_RIGHT, () -> Dialogue.loaded);
		assertEquals("依次按下 2 4 6 8 打开宝箱", GameState.texts[Dialogue.instance.sequence[0]]);
		// The prompt takes UP as its 2, so this order finishes it.
		for (int k : new int[] { KEYCODE_DPAD_UP, KEYCODE_4, KEYCODE_6, KEYCODE_8 }) Game.key(k);
		assertTrue(Dialogue.instance.finished);
		Game.until(() -> !Dialogue.loaded);
		Game.walk(KEYCODE_DPAD_RIGHT, () -> GameState.mode == 17);
		menu(7);
		// Tapped twice, this warp target is still locked, while the one at (130, 170) leads to
		// level 6.
		Game.tap(300, 170);
		Game.tap(300, 170);
		Game.until(() -> SkillMenuController.messageShowing);
		assertEquals("当前场景尚未开启！", SkillMenuController.message);
		Game.key(KEYCODE_DPAD_CENTER);
		Game.tap(130, 170);
		Game.tap(130, 170);
		Game.until(() -> GameState.mode == 4 && GameState.currentLevel == 6);
	}

	@Test
	public void leavingTheAppPausesTheGameAndItsMusicAndComingBackResumes() {
		Game.newGame();
		// the loop runs by itself, as in the app
		CMIDlet.canvas.start();
		// Pausing must freeze tickBase and stop the music, and resuming restarts both.
		Host.controller.pause();
		long tick = GameState.tickBase;
		Host.run(100);
		assertEquals(tick, GameState.tickBase);
		assertTrue(SoundManager.players[6].getState() != Player.STARTED);
		Host.controller.resume();
		Game.runsByItself();
		assertEquals(Player.STARTED, SoundManager.players[6].getState());
	}
}
