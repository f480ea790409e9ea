/*
 * Static entry points that let native code drive login, zone and action requests on the single
 * main activity, plus native callbacks for login results and returned data. Login and action
 * requests are posted to the activity's UI thread. init must be called with FightInBloodMain
 * before anything else, since every forwarding call dereferences mainActivity.
 */
package com.tencent.tmgp.rxgd;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

public class SDKLogin {
	public static Context sContext = null;
	public static FightInBloodMain mainActivity = null;

	public static void init(Context context) {
		sContext = context;
		// The cast throws if init receives any other Context.
		mainActivity = (FightInBloodMain) sContext;
	}

	public static void loginBegin() {
		Log.d("cgl", "is SDKLOGIN.JAVA: loginBegin");
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mainActivity.toLogin();
			}
		});
	}

	public static void loginSuccessNotice() {
		Log.d("cgl", "is SDKLOGIN.JAVA: loginSuccessNotice");
	}

	public static void setZoneId(String zoneId, String roleId) {
		// Unlike loginBegin and comActionTrigger, this runs on the calling thread.
		mainActivity.setZoneId(zoneId, roleId);
	}

	public static void showNotice(int noticeType, String sceneId) {
		Log.d("cgl", "is SDKLOGIN.JAVA:showNotice");
	}

	public static void getNoticeNata(int noticeType, String sceneId) {
		Log.d("cgl", "is SDKLOGIN.JAVA:getNoticeNata");
	}

	public static void switchUser(boolean value) {
		Log.d("cgl", "is SDKLOGIN.JAVA:switchUser");
	}

	public static void checkNeedUpdate() {
		Log.d("cgl", "is SDKLOGIN.JAVA:checkNeedUpdate");
	}

	public static void comActionTrigger(final int actionType,
			final String param) {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mainActivity.comActionTrigger(actionType, param);
			}
		});
	}

	/**
	 * Wraps values in a one-element vector for the native call. An empty string is replaced by a
	 * message naming the type, so type 5 gives "J2CComReturnData. Type: 5"; a null value is passed
	 * on as a null element.
	 */
	public static void J2CComReturnData(int type, String values) {
		Vector<String> data = new Vector<String>();
		if ("".equals(values)) {
			data.add("J2CComReturnData. Type: " + type);
		} else {
			data.add(values);
		}
		ComReturnData(type, data);
	}

	public static native void ComReturnData(int type, Vector<String> paramVector);
	
	public static native void J2CLoginFailNotice(int code, String err);

	public static native void SDKLoginCallback(String userid, String sign,
			String cp);
}
