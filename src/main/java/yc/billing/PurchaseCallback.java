/*
 * Receives the billing result for one pay request, records it in BillingManager's pay state and
 * shows a short toast on the activity that started the purchase.
 */
package yc.billing;

import android.app.Activity;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

final class PurchaseCallback implements GameInterface.IPayCallback
{
	private final Activity activity;

	PurchaseCallback(Activity activity)
	{
		this.activity = activity;
	}

	public void onResult(int resultCode, String billingIndex, Object obj)
	{
        String result;
        // Codes 1, 2 and 3 all count as success and set state 100, which ShopManager.grantReward
        // checks. Any other code resets the state to 0, so a new purchase can start.
        switch (resultCode) {
        case 1:
        case 2:
        case 3:
            result = "购买道具成功！";
        	BillingManager.setPayState((byte) 100);
            break;
        default:
            result = "购买道具取消！";
        	BillingManager.setPayState((byte) 0);
            break;
        }
        Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();

	}
}
