package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.yc.space.core.MidpRunner;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
	@Test
	public void startReachesTheTitleWithItsFiveItemsAndMusic() {
		Game.start();
		assertEquals(5, MenuScreen.menuItems.length);
		assertEquals(0, MenuScreen.selectedIndex);
		assertEquals(Player.STARTED, SoundManager.players[2].getState());
		Game.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(4, MenuScreen.selectedIndex);
		Game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		Game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, MenuScreen.selectedIndex);
		assertTrue(GameState.soundOn);
	}

	@Test
	public void newGameReachesPlay() {
		Game.newGame();
		assertEquals(0, GameState.currentLevel);
		assertTrue(GameState.player.attrs[8] > 0);
	}
}
