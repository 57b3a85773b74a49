/*
 * Drives a running game through its purchase screens with taps and keys, and checks what each
 * purchase grants or refuses. The buy helper taps and then waits for a new toast with
 * BillingManager.payState back at 0, so purchases can be chained without racing a pending answer.
 * unpaid then checks which ShopManager item the tap selected and the latest toast text. The first
 * three tests keep the default billing answer; the last two install PaidBilling and set its answer
 * field before each purchase, 1 to grant and 0 to refuse.
 */
package app.game;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yc.space.core.MidpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import yc.billing.BillingManager;
import yc.billing.ShopManager;

/** The shop, the weapon page, the trial end and the revive, all answered unpaid by the billing stand-in. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h360dp-land")
public class ShopTest {
	/** The shop's items by their index in ShopManager: the four swords, potions x1, x3, x15, x60, x100, +5 levels. */
	static final int[][] SHOP = { { 93, 88 }, { 230, 88 }, { 367, 88 }, { 504, 88 }, { 93, 158 }, { 367, 158 }, { 504, 158 }, { 93, 224 },
			{ 230, 224 }, { 230, 158 } };

	/** Taps (x, y) and waits for the purchase it starts to be answered: its toast, and billing free again. */
	static void buy(int x, int y) {
		// The count is taken before the tap, so a toast left over from an earlier purchase cannot
		// end the wait at once.
		int toasts = ShadowToast.shownToastCount();
		Game.tap(x, y);
		// Waiting on payState as well keeps the next buy from landing while a purchase is still
		// pending, which the game ignores, as aPurchaseWhilePendingIsIgnored shows.
		Game.until(() -> ShadowToast.shownToastCount() > toasts && BillingManager.payState == 0);
	}

	/**
	 * Checks only the selection and the refusal toast; callers assert separately that nothing was
	 * granted.
	 */
	static void unpaid(int item) {
		assertEquals(item, ShopManager.selectedItem);
		assertEquals("购买道具取消！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyShopItemIsAnsweredUnpaidAndGrantsNothing() {
		Game.newGame();
		Game.key(KEYCODE_SOFT_RIGHT);
		Game.until(() -> GameState.mode == 17 && SkillMenuController.state == 19);
		// SHOP is walked in index order, so the loop index is also the expected
		// ShopManager.selectedItem.
		for (int i = 0; i < SHOP.length; i++) {
			buy(SHOP[i][0], SHOP[i][1]);
			unpaid(i);
		}
		// The tap at (410, 335) leads to a screen whose box at (215, 230) selects item 3 again.
		Game.tap(410, 335);
		buy(215, 230);
		unpaid(3);
		// After eleven refused purchases, ten from SHOP and one more, the hero still has no
		// potions, stats[0] of 1 and the same unlocked flags.
		assertEquals(0, GameState.potionCount);
		assertEquals(1, GameState.player.stats[0]);
		assertArrayEquals(new boolean[] { false, true, true, true, true }, SkillMenuController.unlocked);
		Game.tap(530, 335);
		Game.until(() -> GameState.mode == 4);
	}

	@Test
	public void weaponPagePreviewsASwordAndSellsItThroughItsBuyBox() {
		Game.newGame();
		Game.key(KEYCODE_0);
		Game.until(() -> GameState.mode == 17 && SkillMenuController.state == 17);
		// The first tap on a sword only previews it: avatar image slot 3 becomes 2 before any
		// purchase, and the second tap at the same point starts buying item 1.
		Game.tap(300, 105);
		assertEquals(2, GameState.player.avatarImage[3]);
		buy(300, 105);
		unpaid(1);
		// The six ticks give the page opened by (355, 335) time to appear before its box at (215,
		// 230) is tapped, which again selects item 1.
		Game.tap(355, 335);
		Game.ticks(6);
		buy(215, 230);
		unpaid(1);
		Game.tap(205, 335);
		Game.until(() -> GameState.mode == 4);
	}

	@Test
	public void trialEndsPastX760OnLevel4UntilBought() {
		Game.newGame();
		// warp sets the hero on level 4 at x 700, left of the 760 limit in the test name, so
		// walking right crosses it and ends in mode 17 with state 20.
		Game.held(() -> GameState.warp(4, (short) 700, (short) 256, 0));
		Game.walk(KEYCODE_DPAD_RIGHT, () -> GameState.mode == 17);
		assertEquals(20, SkillMenuController.state);
		buy(215, 230);
		// Item 10 lies one past the ten SHOP entries.
		unpaid(10);
		Game.ticks(4);
		assertEquals(17, GameState.mode);
		assertFalse(Player2.autoReload);
		// Declining at (385, 230) resumes play with attrs[8] at 755, five short of the limit.
		Game.tap(385, 230);
		Game.until(() -> GameState.mode == 4);
		assertEquals(755, GameState.player.attrs[8]);
	}

	@Test
	@Config(shadows = PaidBilling.class, instrumentedPackages = "cn.cmgame.billing.api")
	public void paidPurchasesAreGrantedAndRevive() {
		// With answer 1, every purchase below is granted until it is set to 0.
		PaidBilling.answer = 1;
		Game.newGame();
		Game.held(() -> GameState.warp(4, (short) 700, (short) 256, 0));
		Game.walk(KEYCODE_DPAD_RIGHT, () -> GameState.mode == 17);
		buy(215, 230);
		Game.until(() -> GameState.mode == 4);
		assertTrue(Player2.autoReload);
		// The purchase at the trial end raises stats[0] from 1 to 6.
		assertEquals(6, GameState.player.stats[0]);
		Game.key(KEYCODE_SOFT_RIGHT);
		// potions[i - 4] is the amount added by items 4 to 8; for i = 7 the loop expects before +
		// 80.
		int[] potions = { 1, 3, 15, 80, 100 };
		for (int i = 0; i < 10; i++) {
			int before = GameState.potionCount;
			buy(SHOP[i][0], SHOP[i][1]);
			Game.ticks(2);
			// Granted swords still leave unlocked[i + 1] false, and item 9 raises stats[0] from 6
			// to 11.
			if (i < 4) assertFalse(SkillMenuController.unlocked[i + 1]);
			else if (i < 9) assertEquals(before + potions[i - 4], GameState.potionCount);
			else assertEquals(11, GameState.player.stats[0]);
		}
		// A sword already bought opens a dialog instead of a purchase.
		Game.tap(93, 88);
		assertEquals("已经购买", GameState.dialogText);
		// The dialog's text must finish (HudPainter.textDone) before the centre key dismisses it.
		Game.until(() -> HudPainter.textDone);
		Game.key(KEYCODE_DPAD_CENTER);
		Game.tap(530, 335);
		Game.key(KEYCODE_0);
		// As on the weapon page, the first tap previews and the second selects; (225, 208) then
		// brings chargeLevel to 3.
		Game.tap(406, 105);
		Game.tap(406, 105);
		Game.ticks(6);
		Game.tap(225, 208);
		assertEquals(3, GameState.player.chargeLevel);
		Game.ticks(6);
		Game.tap(205, 335);
		Game.until(() -> GameState.mode == 4);
		// the full version takes damage: the hero dies, and the revive is refused, then bought
		PaidBilling.answer = 0;
		Game.held(() -> GameState.player.takeDamage(GameState.player, 9999));
		Game.until(() -> GameState.mode == 17 && SkillMenuController.state == 20);
		buy(215, 230);
		// A refused revive reports item 11 and keeps the game in state 20, so the next buy can be
		// tried.
		unpaid(11);
		PaidBilling.answer = 1;
		buy(215, 230);
		Game.until(() -> GameState.mode == 4);
		// The paid revive sets stats[2] equal to stats[3].
		assertEquals(GameState.player.stats[3], GameState.player.stats[2]);
		Game.ticks(45); // after rising the hero takes no harm for 40 ticks
		Game.held(() -> GameState.player.takeDamage(GameState.player, 9999));
		Game.until(() -> GameState.mode == 17 && SkillMenuController.state == 20);
		// A second death is declined at (385, 230) and ends in mode 2 instead of mode 4.
		Game.tap(385, 230);
		Game.until(() -> GameState.mode == 2);
	}

	@Test
	@Config(shadows = PaidBilling.class, instrumentedPackages = "cn.cmgame.billing.api")
	public void aPurchaseWhilePendingIsIgnored() {
		PaidBilling.answer = 1;
		Game.newGame();
		Game.key(KEYCODE_SOFT_RIGHT);
		Game.until(() -> SkillMenuController.state == 19);
		// the potions are tapped while the sword's answer is pending
		Game.tap(93, 88);
		// A payState of 50 right after the sword tap shows its answer is still pending.
		assertEquals(50, BillingManager.payState);
		Game.tap(230, 224);
		Game.until(() -> BillingManager.payState == 0);
		Game.ticks(2);
		// Neither the sword nor the potion tapped during the pending answer is granted.
		assertFalse(SkillMenuController.unlocked[1]);
		assertEquals(0, GameState.potionCount);
	}
}
