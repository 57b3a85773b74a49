package app.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For tests only: the billing stand-in answering a purchase "paid" (result 1) on the main thread.
 * Use with @Config(shadows = PaidBilling.class, instrumentedPackages = "cn.cmgame.billing.api").
 */
@Implements(GameInterface.class)
public class PaidBilling {
	@Implementation
	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex, String cpParam,
			GameInterface.IPayCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(1, billingIndex, null));
	}
}
