package yc.game.szly.appyd;

import android.os.Bundle;

import com.yc.space.core.YCActivity;

/**
 * The launcher activity: the MIDP runtime with the game's MIDlet. Billing uses the live instance.
 */
public class JLZGActivuty extends YCActivity {
	public static JLZGActivuty instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
	}
}
