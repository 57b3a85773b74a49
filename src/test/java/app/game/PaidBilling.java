package app.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** For tests only: the billing SDK answers each purchase with answer (1 = paid) on the main thread, 100 ms later. */
@Implements(GameInterface.class)
public class PaidBilling {
	static int answer = 1;

	@Implementation
	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex, String cpParam, GameInterface.IPayCallback callback) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onResult(answer, billingIndex, null), 100);
	}
}
