/*
 * Starts the game at its title menu and checks the item wrap-around, the settings page's music
 * switch, the help and about pages, and the picture that calls the billing SDK. select presses
 * down item times and then the centre key, so it relies on the selection being 0 after Game.start,
 * as the first test asserts.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.yc.space.core.MidpRunner;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h360dp-land")
public class TitleTest {
	private static void select(int item) {
		for (int i = 0; i < item; i++) Game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		Game.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void startReachesTheTitleWithItsFiveItemsAndMusic() {
		Game.start();
		assertEquals(5, MenuScreen.menuItems.length);
		assertEquals(0, MenuScreen.selectedIndex);
		assertEquals(Player.STARTED, SoundManager.players[2].getState());
		// Up from the first item wraps to the last, index 4 of five; two downs from there wrap to
		// 1.
		Game.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(4, MenuScreen.selectedIndex);
		Game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		Game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, MenuScreen.selectedIndex);
	}

	@Test
	public void settingsTurnTheMusicOffAndOnAndBackReturns() {
		Game.start();
		select(2);
		assertEquals(3, MenuScreen.menuState);
		// Two taps at (300, 194) turn the sound off, stop players[2] and return to menuState 0;
		// (300, 144) turns it back on.
		Game.tap(300, 194);
		Game.tap(300, 194);
		assertFalse(GameState.soundOn);
		assertNotEquals(Player.STARTED, SoundManager.players[2].getState());
		assertEquals(0, MenuScreen.menuState);
		Game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Game.tap(300, 144);
		Game.tap(300, 144);
		assertTrue(GameState.soundOn);
		assertEquals(Player.STARTED, SoundManager.players[2].getState());
		Game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// SOFT_RIGHT backs out to the title with the selection still on settings, index 2.
		Game.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertEquals(0, MenuScreen.menuState);
		assertEquals(2, MenuScreen.selectedIndex);
	}

	@Test
	public void helpAndAboutOpenOverTheTitleAndClose() {
		Game.start();
		select(3);
		assertEquals(4, MenuScreen.menuState);
		Game.tap(445, 287);
		Game.ticks(4);
		assertEquals(0, MenuScreen.menuState);
		select(1);
		assertEquals(5, MenuScreen.menuState);
		Game.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		assertEquals(0, MenuScreen.menuState);
	}

	@Test
	public void moreGamesPictureReachesTheBillingSdk() {
		Game.start();
		Game.ticks(2);
		Game.tap(40, 120);
		// The SDK call can be seen only in its log under the GameInterface tag, so the test reads
		// ShadowLog.
		assertTrue(ShadowLog.getLogsForTag("GameInterface").stream().anyMatch(l -> l.msg.startsWith("More games")));
	}
}
