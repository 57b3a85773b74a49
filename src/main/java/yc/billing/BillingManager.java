/*
 * Starts billing requests through the GameInterface API and keeps one shared purchase state; the
 * PurchaseCallback created in pay writes the outcome back into payState.
 */
package yc.billing;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import yc.game.szly.appyd.JLZGActivuty;

public final class BillingManager
{
	/**
	 * Values used in the shown code: 0 is idle, 50 is a request in progress, and 100 is a paid
	 * purchase whose reward has not yet been granted.
	 */
	public static byte payState = 0;

	/**
	 * 设置支付状态
	 * 
	 * @param state
	 */
	public static void setPayState(byte state)
	{
		payState = state;
	}

	/**
	 * 订购结果返回状态
	 * 
	 * @return 支付状态
	 */
	public static byte getPayState()
	{
		return payState;
	}

	/**
	 * 使用代码计费
	 * 
	 * @param code
	 * @param autoConfirm
	 */
	public static void pay(Activity activity, String code, boolean autoConfirm)
	{
		GameInterface.doBilling(activity, true, autoConfirm, code, null, new PurchaseCallback(activity));
	}

	public static void showMoreGames()
	{
		GameInterface.viewMoreGames(JLZGActivuty.instance);
	}
}
