/*
 * Robolectric tests drive SDKLogin's sign-in, payment, quit and statistics requests through the
 * Matrix stub, and check what the game is told through log lines under the tag "mainclient". A
 * local UserInfoServer is started once for the class and knows only the token "tok". Its base
 * address reaches the game through the system property openapi.base. Each test builds a fresh
 * FightInBloodMain and answers requests through the Intent and callback that Matrix last captured.
 */
package com.tencent.tmgp.rxgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Collections;
import java.util.List;

import openapi.UserInfoServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
	FightInBloodMain activity;

	@BeforeClass
	public static void startUserInfoServer() throws Exception {
		// The property must be set before any login reads it. The token "tok" maps to id 1001, and
		// any other token gets the server's error answer.
		System.setProperty("openapi.base", UserInfoServer.start(Collections.singletonMap(
				"tok", new String[] { "1001", "player", "a.png" })));
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FightInBloodMain.class).setup().get();
	}

	private List<ShadowLog.LogItem> game() {
		return ShadowLog.getLogsForTag("mainclient");
	}

	private void login(String answer) {
		SDKLogin.loginBegin();
		// Checking the function code proves that the captured callback belongs to the login
		// request before it is answered.
		assertEquals(257, Matrix.intent.getIntExtra("function_code", 0));
		Matrix.callback.onFinished(answer);
	}

	/** The user info is fetched off the UI thread; wait for its answer there. */
	private void awaitGame(int calls) throws InterruptedException {
		// The loop polls up to 500 times at 10 ms, about five seconds, and runs pending
		// main-looper tasks each time. It returns quietly on timeout, so the assertion that
		// follows reports the failure.
		for (int i = 0; i < 500 && game().size() < calls; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void loginWithKnownTokenReachesTheGameWithoutBlockingTheUiThread() throws Exception {
		login("{\"errno\":0,\"data\":{\"access_token\":\"tok\"}}");
		// The list is still empty right after the answer, which shows the user-info fetch did not
		// run synchronously on the UI thread.
		assertTrue(game().isEmpty());
		awaitGame(1);
		assertEquals("SDKLoginCallback 1001 000 000", game().get(0).msg);
	}

	@Test
	public void failedLoginsAreToastedAndNoticed() throws Exception {
		// The three failures are a cancelled sign-in (errno -1), a token the server rejects, and
		// an answer with no data. Only the server case needs awaiting; the third notice is counted
		// at once, so it must be raised synchronously.
		login("{\"errno\":-1}");
		login("{\"errno\":0,\"data\":{\"access_token\":\"unknown\"}}");
		awaitGame(2);
		login("{\"errno\":0}");
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(3, game().size());
		assertTrue(game().get(0).msg.startsWith("J2CLoginFailNotice 0 login fail. errMsg : \u767b\u5f55\u53d6\u6d88"));
		assertTrue(game().get(1).msg.endsWith("\u4ece\u5e94\u7528\u670d\u52a1\u5668\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25"));
		assertTrue(game().get(2).msg.endsWith("\u83b7\u53d6\u7528\u6237\u53e3\u5e10\u53f7\u4fe1\u606f\u5931\u8d25"));
	}

	@Test
	public void paymentCarriesTheOrderAndToastsTheAnswer() {
		// Worked example: zone ids "3" and "77" with action 30000 and argument "6" must become a
		// payment whose amount is "60", whose product name is "6钻石" and whose app_ext_1 is "3-77".
		// The toast is the stub's immediate unpaid answer.
		SDKLogin.setZoneId("3", "77");
		SDKLogin.comActionTrigger(30000, "6");
		Intent pay = Matrix.intent;
		assertEquals(1025, pay.getIntExtra("function_code", 0));
		assertEquals("60", pay.getStringExtra("amount"));
		assertEquals("6钻石", pay.getStringExtra("product_name"));
		assertEquals("3-77", pay.getStringExtra("app_ext_1"));
		assertEquals("unpaid: no billing service", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitDialogFinishesOnlyOnWhich2() {
		SDKLogin.comActionTrigger(30001, "");
		assertEquals(2050, Matrix.intent.getIntExtra("function_code", 0));
		// An answer with which 0 must leave the activity running; only which 2 finishes it.
		Matrix.callback.onFinished("{\"which\":0}");
		assertFalse(activity.isFinishing());
		Matrix.callback.onFinished("{\"which\":2}");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressIsReported() {
		SDKLogin.comActionTrigger(23800, "88");
		// The CSV "2,88,hero,5,100,1" is expected to be reordered into role id 88, name hero,
		// level 5, zone 2, then balance 100 and vip 1.
		SDKLogin.comActionTrigger(30002, "2,88,hero,5,100,1");
		SDKLogin.comActionTrigger(30002, "2,88,hero,5,100,1");
		SDKLogin.comActionTrigger(23801, "4");
		SDKLogin.comActionTrigger(23801, "6");
		List<ShadowLog.LogItem> stats = ShadowLog.getLogsForTag("Matrix");
		// Five triggers must give only three statistics, in the order createRole, enterServer,
		// then levelUp with level 6, so some triggers report nothing.
		assertEquals(3, stats.size());
		assertEquals("createRole [88, hero, 5, 2, \u70ed\u8840\u683c\u65972\u533a, 100, 1, \u65e0\u5e2e\u6d3e, null]",
				stats.get(0).msg);
		assertTrue(stats.get(1).msg.startsWith("enterServer [88,"));
		assertTrue(stats.get(2).msg.startsWith("levelUp [88, hero, 6,"));
	}

	@Test
	public void httpGetReturnsTheBodyOn200Only() throws Exception {
		String base = System.getProperty("openapi.base");
		assertTrue(FightInBloodMain.http_get(base + "/user/me.json?access_token=tok").contains("\"id\":\"1001\""));
		try {
			// HttpServer answers 404 for a path with no context, and http_get must throw instead
			// of returning that body.
			FightInBloodMain.http_get(base + "/other");
			fail();
		} catch (Exception expected) {
		}
	}
}
