/*
 * Runs the shop purchase in two steps. purchase stores the chosen index, sets pay state 50 and
 * sends that index's billing code and confirm flag to BillingManager. Once the callback sets state
 * 100, grantReward applies the reward for selectedItem, saves, queues a success event and resets
 * the state to 0. itemCodes, autoConfirm and purchaseDescriptions each have twelve entries indexed
 * by the same selection.
 */
package yc.billing;

import app.game.GameEvent;
import app.game.GameState;
import app.game.SaveManager;
import app.game.Player2;
import app.game.SkillMenuController;
import app.game.SpriteRenderer;
import yc.game.szly.appyd.JLZGActivuty;

/**
 * 商店管理器
 * 
 */
public final class ShopManager
{
	public static final String[] descriptions =
	{
		"勇士之剑：&勇者的必备防身利器，是瓦洛兰大陆勇士的象征！",
		"深渊之刃：无敌的象征，是所有勇者的向往之物，神圣之力使勇士的能量持续加强，一定几率攻击暴击，攻击力 +20！",
		"冰霜之刃：(雪地场景效果翻倍),全身上下通透着刺骨的寒意，与霜之哀伤有着同样的历史，攻击时，一定几率产生冰冻，攻击力 +40!",
		"火焰之刃：(火山场景效果翻倍),谜一样的武器，刀身全年覆盖着离火，使用时一定几率使对方受到灼烧伤害！攻击力+60!",
		"裁决之刃：(沙漠场景效果翻倍),此刀非力大勇猛者不可使用，刀身是一道道的霸气，使用时一定几率使对方眩晕！攻击力 +80!" };
	public static final String[] purchaseDescriptions =
	{
		"深渊之刃：无敌的象征，是所有勇者的向往之物，神圣之力使勇士的能量持续加强，一定几率攻击暴击，攻击力 +20！，仅需0.1元",
		"冰霜之刃：(雪地场景效果翻倍),全身上下通透着刺骨的寒意，与霜之哀伤有着同样的历史，攻击时，一定几率产生冰冻，攻击力 +40，仅需2元",
		"火焰之刃：(火山场景效果翻倍),谜一样的武器，刀身全年覆盖着离火，使用时一定几率使对方受到灼烧伤害！攻击力+60，仅需4元",
		"裁决之刃：(沙漠场景效果翻倍),此刀非力大勇猛者不可使用，刀身是一道道的霸气，使用时一定几率使对方眩晕！攻击力 +80，仅需6元",
		"立即获得1个生命药水，仅需2元", 
		"立即获得3个生命药水，仅需4元", 
		"立即获得15个生命药水，仅需6元",
		"立即获得60个生命药水，仅需8元",
		"立即获得100个生命药水，仅需10元", 
		"立即提升5个等级，轻松虐杀敌人!仅需6元",
		"试玩到此结束，只需动动手指即可继续勇者的旅程，并且获得勇士礼包（连升5级、生命药水x1）。仅需4元",
		"立即让勇士复活?仅需4元" };
	/**
	 * texts and names refer to the same array objects as purchaseDescriptions and descriptions, so
	 * changing an element through either name changes both.
	 */
	public static final String[] texts = purchaseDescriptions, names = descriptions;
	/**
	 * Billing code for each selection index; for example, selection 4 sends "001" with autoConfirm
	 * true.
	 */
	public static final String[] itemCodes =
	{ "006", "007", "008", "009", "001", "002", "003", "010", "011", "005", " ", "004" };
	public static final boolean[] autoConfirm =
	{ false, false, false, false, true, true, true, true, true, true, false, true };
	private static boolean[] localFlags =
	{ true, true, true, true, true, true, true, false, true, true, true };
	public static String[] titles =
	{ "购买深渊之刃", "购买冰霜之刃", "购买火焰之刃", "购买裁决之刃", "购买晶石", "购买生命药水", "购买等级", "购买硬卡", "复活", "购买四神器", "购买生命药水" };
	public static int selectedItem;

	/**
	 * 购买
	 * 
	 * @param selected
	 *            选择项0起
	 */
	public static void purchase(int selected)
	{
		// Only state 0 starts a request, so a call while a payment is pending (50) or not yet
		// rewarded (100) is ignored. selected must be 0 to 11, or the array reads throw.
		if (BillingManager.getPayState() == 0)
		{
			selectedItem = selected;
			BillingManager.setPayState((byte) 50);
			BillingManager.pay(JLZGActivuty.instance, itemCodes[selectedItem], autoConfirm[selectedItem]);
		}
	}

	/**
	 * 分配奖励
	 */
	public static void grantReward()
	{
		// Does nothing unless the callback reported success. The checks below are separate ifs,
		// but at most one matches because each tests a different value.
		if ((BillingManager.getPayState() == 100))
		{
			// Weapon selections 0 to 3 map to entries 1 to 4 of unlocked; for example, selection 2
			// clears unlocked[3].
			if (selectedItem <= 3)							// 0 1 2 3
			{
				SkillMenuController.unlocked[selectedItem + 1] = false;
			}
			if (selectedItem == 4)
			{
				GameState.potionCount +=  1;
			}
			if (selectedItem == 5)
			{
				GameState.potionCount +=  3;
			}
			if (selectedItem == 6)
			{
				GameState.potionCount +=  15;
			}
			if (selectedItem == 7)
			{
				GameState.potionCount +=  80;
			}
			if (selectedItem == 8)
			{
				GameState.potionCount +=  100;
			}
			if (selectedItem == 9)
			{
				// 直接提升玩家5个等级
				GameState.player.addLevels(5);
				SaveManager.save("RMS_SJL_ROL_HD2", SaveManager.currentSlot);
			}
			if (selectedItem == 10)
			{
				// 解锁完整版
				Player2.autoReload = true;
				// 直接提升玩家5个等级
				GameState.player.addLevels(5);
				// 获得1个生命药水
				GameState.potionCount +=  1;
				GameState.gameVars[51] =  1;
				GameState.setState((byte)4);
				// 保存状态
				SaveManager.save("RMS_SUN_SMS", SaveManager.currentSlot);
			}
			if (selectedItem == 11)
			{
				// 复活：恢复属性
				GameState.player.updateStatus(16384);
				GameState.player.updateStatus(8192);
				GameState.player.stats[2] = GameState.player.stats[3];
				GameState.player.stats[4] = GameState.player.stats[5];
				GameState.player.setAction((short)0);
				GameState.setState((byte)4);
				GameState.stateTimer = 0;
			}
			// 保存状态
			SaveManager.save("RMS_SUN_SMS", SaveManager.currentSlot);
			GameState.events.addElement(new GameEvent(16, "恭喜购买成功！！", SpriteRenderer.viewX + 260, 150));
			// Resetting to 0 last lets purchase accept the next request.
			BillingManager.setPayState((byte) 0);
		}
	}

	/**
	 * 更多游戏
	 */
	public static void showMoreGames()
	{
		BillingManager.showMoreGames();
	}
}
