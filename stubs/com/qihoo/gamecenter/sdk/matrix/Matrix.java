// Stand-in for the 360 game-center SDK (sign-in, payment, quit dialog, statistics):
// no such service here. A request's Intent and callback are kept for the player's
// answer (login 257, quit dialog 2050); a payment (1025) is answered at once unpaid.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.Arrays;

public class Matrix {
	public static Intent intent;
	public static IDispatcherCallback callback;

	/**
	 * init and destroy do nothing in this stub, so nothing is set up or torn down; the real SDK's
	 * init prepares the SDK for the activity before other calls.
	 */
	public static void init(Activity activity) {
	}

	public static void destroy(Context context) {
	}

	public static void statEvent(String action, String roleId, String roleName,
			String level, String zoneId, String zoneName, String balance,
			String vip, String party, String ext) {
		Log.d("Matrix", action + " " + Arrays.asList(roleId, roleName, level,
				zoneId, zoneName, balance, vip, party, ext));
	}

	public static void execute(Context context, Intent intent,
			IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent,
			IDispatcherCallback callback) {
		Matrix.intent = intent;
		Matrix.callback = callback;
		if (intent.getIntExtra("function_code", 0) == 1025) {
			callback.onFinished("{\"error_code\":1,\"error_msg\":\"unpaid: no billing service\"}");
		}
	}
}
