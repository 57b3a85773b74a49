/*
 * Handles the billing SDK's purchase result: codes 1 to 3 also write the log through Demo, and
 * every result ends in a short toast shown on Demo.
 */
package cn.sellelin;

import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

class PayCallbackImpl implements GameInterface.IPayCallback {

	final Demo demo;

	PayCallbackImpl(Demo demo) {
		this.demo = demo;
	}

	public void onResult(int resultCode, String billingIndex, Object extra) {
		String result;
		switch (resultCode) {
		// result codes 1 to 3 are all treated as a successful purchase
		case 1:
		case 2:
		case 3:
			result = "购买道具：[" + billingIndex + "] 成功！";
			demo.writeLogToFile();
			break;
		default:
			// Any other code, failures included, is reported as cancelled.
			result = "购买道具：[" + billingIndex + "] 取消！";
			break;
		}
		Toast.makeText(demo, result, Toast.LENGTH_SHORT).show();
	}
}
