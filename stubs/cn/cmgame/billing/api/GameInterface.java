/*
 * STAND-IN for the outside billing SDK (China Mobile game billing, cn.cmgame.billing.api).
 * Written from this project's callers only: it charges nothing and answers every purchase
 * "not paid", shows a plain yes/no dialog for exit, and logs the more-games request.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameInterface {
	/** The answer to every purchase; the callers count only 1, 2 and 3 as paid. */
	private static final int NOT_PAID = 0;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	/** Answers "not paid" on the main thread. */
	public static void doBilling(Context context, boolean useSms, boolean isRepeated, final String billingIndex, String cpParam, final IPayCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(NOT_PAID, billingIndex, null);
			}
		});
	}

	public static void exit(Context context, final GameExitCallback callback) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					callback.onConfirmExit();
				} else {
					callback.onCancelExit();
				}
			}
		};
		new AlertDialog.Builder(context)
				.setMessage("退出游戏？")
				.setPositiveButton("是", answer)
				.setNegativeButton("否", answer)
				.setCancelable(false)
				.show();
	}

	public static void viewMoreGames(Context context) {
		Log.i("GameInterface", "More games: none in this build.");
	}
}
