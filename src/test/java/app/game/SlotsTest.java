package app.game;

import static android.view.KeyEvent.KEYCODE_0;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_SOFT_LEFT;
import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static android.view.KeyEvent.KEYCODE_STAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import com.yc.space.core.Host;
import com.yc.space.core.MidpRunner;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The save slots: new game and its story, continue, delete, and the two refusals (window = game pixels). */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h360dp-land")
public class SlotsTest {
	static final int GUSHI1 = 0xff2a7f9f, GUSHI2 = 0xff7f2a9f;

	/** The story picture shown now, by its colour; 0 for none. */
	static int picture() {
		Image image = GameState.storyImage;
		return image == null ? 0 : image.getBitmap().getPixel(0, 0);
	}

	/** Whether the middle of the picture shows colour (the screen keeps 5-6 bits a channel). */
	static boolean shows(int colour) {
		int shown = Game.screen().getPixel(300, 100);
		return Math.abs(Color.red(shown) - Color.red(colour)) + Math.abs(Color.green(shown) - Color.green(colour))
				+ Math.abs(Color.blue(shown) - Color.blue(colour)) < 16;
	}

	/** A new game in slot 1 played from level 1 (Lv1) into level 2 as Lv2, then the app started again. */
	static void playSlotOne() {
		Game.newGame();
		Game.held(() -> GameState.player.addCharge(GameState.player.reach));
		Game.until(() -> GameState.player.stats[0] == 2);
		Host.key(KeyEvent.ACTION_DOWN, KEYCODE_DPAD_RIGHT);
		Game.until(() -> GameState.currentLevel == 1);
		Host.key(KeyEvent.ACTION_UP, KEYCODE_DPAD_RIGHT);
		Game.start();
	}

	@Test
	public void newGamePlaysTheStoryIntoLevelOneAndAgainAfterReturningToTheTitle() {
		Game.start();
		Game.key(KEYCODE_DPAD_CENTER);
		assertEquals(1, MenuScreen.menuState);
		assertEquals("存档1  空", SaveManager.slotNames[0]);
		Game.key(KEYCODE_DPAD_CENTER);
		assertEquals(15, GameState.mode);
		// the first picture fades in and out under its cover, then the second comes
		Game.until(() -> picture() == GUSHI1 && shows(GUSHI1));
		Game.until(() -> picture() == GUSHI1 && shows(Color.BLACK));
		Game.until(() -> picture() == GUSHI2);
		Game.until(() -> GameState.mode == 4);
		assertEquals(0, GameState.currentLevel);
		assertEquals(1, GameState.player.stats[0]);
		// the system page's 返回主菜单 and 是, then a new game in slot 2: its story starts afresh
		Game.key(KEYCODE_SOFT_LEFT);
		Game.key(KEYCODE_DPAD_LEFT);
		Game.tap(300, 220);
		Game.ticks(4);
		Game.tap(225, 220);
		Game.until(() -> GameState.mode == 2);
		Game.ticks(1);
		Game.key(KEYCODE_DPAD_CENTER);
		assertTrue(SaveManager.slotNames[0].startsWith("存档1  等级1  "));
		Game.key(KEYCODE_DPAD_DOWN);
		Game.key(KEYCODE_DPAD_CENTER);
		assertEquals(15, GameState.mode);
		assertNotEquals(GUSHI2, picture());
		Game.key(KEYCODE_0);
		Game.until(() -> GameState.mode == 4);
		assertEquals(2, SaveManager.currentSlot);
	}

	@Test
	public void continueLoadsTheSavedSceneHeroAndPlayTimeAfterARestart() {
		playSlotOne();
		Game.key(KEYCODE_DPAD_DOWN);
		Game.key(KEYCODE_DPAD_CENTER);
		assertEquals(2, MenuScreen.menuState);
		assertTrue(SaveManager.slotNames[0].startsWith("存档1  等级2  "));
		Game.key(KEYCODE_DPAD_CENTER);
		assertEquals(4, GameState.mode);
		assertEquals(1, GameState.currentLevel);
		assertEquals(2, GameState.player.stats[0]);
		assertTrue(SaveManager.playTimes[0] > 0);
	}

	@Test
	public void deleteAsksFirstAndOnlyYesEmptiesTheSlot() {
		Game.newGame();
		Game.start();
		Game.key(KEYCODE_DPAD_CENTER);
		Game.key(KEYCODE_DPAD_DOWN);
		Game.key(KEYCODE_DPAD_CENTER);
		Game.key(KEYCODE_0);
		Game.until(() -> GameState.mode == 4);
		Game.start();
		Game.key(KEYCODE_DPAD_CENTER);
		// slot 1 by keys: back keeps it, the confirm key deletes
		Game.key(KEYCODE_0);
		assertTrue(GameMenu.confirmPending);
		assertEquals("确认删除该存档?", GameMenu.messageText);
		Bitmap screen = Game.screen();
		for (int x = 160; x < 440; x++) {
			for (int y = 110; y < 190; y++) assertTrue("only the question in the box", Color.red(screen.getPixel(x, y)) < 0xa0);
		}
		Game.key(KEYCODE_SOFT_RIGHT);
		assertFalse(GameMenu.confirmPending);
		assertEquals(1, MenuScreen.menuState);
		Game.key(KEYCODE_0);
		Game.key(KEYCODE_DPAD_CENTER);
		assertNull(SaveManager.slotData[0]);
		assertEquals("存档1  空", SaveManager.slotNames[0]);
		// slot 2 by touch: the delete button, 否 keeps it, 是 deletes
		Game.key(KEYCODE_DPAD_DOWN);
		Game.tap(70, 327);
		assertTrue(GameMenu.confirmPending);
		Game.tap(375, 220);
		Game.ticks(4);
		assertFalse(GameMenu.confirmPending);
		assertNotNull(SaveManager.slotData[1]);
		Game.tap(70, 327);
		Game.tap(225, 220);
		Game.ticks(4);
		assertEquals("存档2  空", SaveManager.slotNames[1]);
		// the emptied slot takes a new game
		Game.key(KEYCODE_DPAD_CENTER);
		assertEquals(15, GameState.mode);
	}

	@Test
	public void mistakesShowAMessageThatAnyKeyDismissesAndLeaveTheHeroFresh() {
		playSlotOne();
		Game.key(KEYCODE_DPAD_DOWN);
		Game.key(KEYCODE_DPAD_CENTER);
		Game.key(KEYCODE_DPAD_DOWN);
		Game.key(KEYCODE_DPAD_CENTER);
		assertTrue(GameMenu.messageShown);
		assertEquals("当前存档为空！", GameMenu.statusText);
		Game.until(() -> HudPainter.textDone);
		Game.key(KEYCODE_STAR);
		assertFalse(GameMenu.messageShown);
		assertEquals(2, MenuScreen.menuState);
		Game.key(KEYCODE_SOFT_RIGHT);
		Game.key(KEYCODE_DPAD_CENTER);
		Game.key(KEYCODE_DPAD_CENTER);
		assertEquals("此存档已经使用！", GameMenu.statusText);
		Game.until(() -> HudPainter.textDone);
		Game.key(KEYCODE_DPAD_LEFT);
		assertFalse(GameMenu.messageShown);
		// a new game in the empty slot 2 starts with a new hero, not the one of slot 1
		Game.key(KEYCODE_DPAD_DOWN);
		Game.key(KEYCODE_DPAD_CENTER);
		Game.key(KEYCODE_0);
		Game.until(() -> GameState.mode == 4);
		assertEquals(0, GameState.currentLevel);
		assertEquals(1, GameState.player.stats[0]);
	}
}
