/*
 * Robolectric tests check that the manifest's launcher entry starts the game activity, and that
 * data sent back through SDKLogin reaches the game's "mainclient" log.
 */
package com.tencent.tmgp.rxgd;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherIntentStartsTheGame() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException unless the launcher activity is FightInBloodMain or
		// one of its subclasses.
		Class<? extends FightInBloodMain> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(FightInBloodMain.class);
		FightInBloodMain activity = Robolectric.buildActivity(main, launch).setup().get();
		assertTrue(activity.isResumed());
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// After setup, both static hooks must point at this activity, because later SDK and media
		// calls go through them.
		assertSame(activity, SDKLogin.mainActivity);
		assertSame(activity, MediaPlayerHelper.mInstance);
	}

	@Test
	public void returnDataReachesTheGame() {
		Robolectric.buildActivity(FightInBloodMain.class).setup();
		SDKLogin.J2CComReturnData(5, "a,b");
		// An empty payload is expected to be replaced by the text "J2CComReturnData. Type: 7"
		// before it reaches the game, while non-empty data passes unchanged.
		SDKLogin.J2CComReturnData(7, "");
		assertEquals("ComReturnData 5 [a,b]", ShadowLog.getLogsForTag("mainclient").get(0).msg);
		assertEquals("ComReturnData 7 [J2CComReturnData. Type: 7]",
				ShadowLog.getLogsForTag("mainclient").get(1).msg);
	}
}
