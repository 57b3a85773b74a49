/*
 * Checks that BACK during play brings up an exit question that halts the game loop. Cancelling
 * lets the loop tick on its own again. Confirming calls System.exit(0), finishes the activity and
 * stops the loop.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.yc.space.core.Host;
import com.yc.space.core.MidpRunner;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h360dp-land")
public class ExitTest {
	/** Presses BACK and returns the exit question it brings up. */
	private static AlertDialog back() {
		Host.press(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void backAsksToExitCancelResumesAndConfirmEndsTheApp() {
		Game.newGame();
		// the loop runs by itself, as in the app
		CMIDlet.canvas.start();
		AlertDialog first = back();
		// If tickBase does not move over 100 ms of host time, the loop is paused.
		long tick = GameState.tickBase;
		Host.run(100);
		assertEquals("the game pauses under the question", tick, GameState.tickBase);
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		Game.runsByItself();
		assertEquals(4, GameState.mode);

		AlertDialog second = back();
		// Each BACK must bring up a dialog of its own, not reshow the first.
		assertNotSame(first, second);
		SecurityManager none = System.getSecurityManager();
		// checkExit throws, so System.exit(0) comes back as a SecurityException naming its status
		// instead of ending the test JVM. The empty checkPermission lets every other check pass,
		// including the reset in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.idle();
			// This line is reached only if nothing tried to exit, and the catch below does not
			// take fail's AssertionError.
			fail("confirming ends the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The earlier manager goes back even when the test fails, so later tests can exit
			// normally.
			System.setSecurityManager(none);
		}
		assertTrue(Host.activity.isFinishing());
		// After the exit the loop must tick no more.
		tick = GameState.tickBase;
		Host.run(100);
		assertEquals("the loop ended with the MIDlet", tick, GameState.tickBase);
	}
}
