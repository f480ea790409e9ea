/*
 * Robolectric tests play clips the way the game does, through MediaPlayerHelper.playVideo, and
 * observe the outcome as "VideoFinishListener <name> <flag>" under "mainclient". Each test makes
 * every media source report a 500 ms duration. It then finds the VideoView added to the decor view
 * and calls the surface callbacks by hand, which starts playback. Looper time, taps, skip clicks
 * and activity pause and resume then decide when the clip ends.
 */
package com.tencent.tmgp.rxgd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	ActivityController<FightInBloodMain> controller;
	ViewGroup window;

	@Before
	public void setUp() {
		// MediaInfo(500, 0) means a 500 ms duration with no preparation delay, so idling the
		// looper for one second always reaches the end.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		controller = Robolectric.buildActivity(FightInBloodMain.class).setup();
		window = (ViewGroup) controller.get().getWindow().getDecorView();
	}

	/** Plays a clip as the game does and gives it the surface, as the host does. */
	private VideoView play(String name, boolean touch) {
		MediaPlayerHelper.playVideo(name, touch);
		VideoView view = null;
		// The loop keeps the last VideoView child; if there is none, view stays null and shadowOf
		// fails.
		for (int i = 0; i < window.getChildCount(); i++) {
			if (window.getChildAt(i) instanceof VideoView) {
				view = (VideoView) window.getChildAt(i);
			}
		}
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Calling every registered callback, VideoView's own among them, stands for the surface
		// appearing, which starts playback.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return view;
	}

	private List<ShadowLog.LogItem> game() {
		return ShadowLog.getLogsForTag("mainclient");
	}

	private static void tap(VideoView view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void clipPlaysToItsEndAndLeavesTheWindow() {
		int before = window.getChildCount();
		play("placeholder.mp4", true);
		// playVideo must add two children, the video view and one more. Both must be removed once
		// the clip completes.
		assertEquals(before + 2, window.getChildCount());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(before, window.getChildCount());
		// The flag is not the touch setting: pauseAndResumeReachThePlayer plays with touch false
		// yet expects true, while the failing clip gives false.
		assertEquals("VideoFinishListener placeholder.mp4 true", game().get(0).msg);
	}

	@Test
	public void missingClipIsAnError() {
		play("none.mp4", false);
		// openFd fails for a clip not among the assets, so VideoView's error path runs and the
		// game receives the flag false.
		assertEquals("VideoFinishListener none.mp4 false", game().get(0).msg);
	}

	@Test
	public void skipButtonEndsTheClip() {
		play("placeholder.mp4", true);
		// Clicking the skip layout's first child must end the clip as a normal finish.
		controller.get().mSkipLinearLayout.getChildAt(0).performClick();
		assertEquals("VideoFinishListener placeholder.mp4 true", game().get(0).msg);
	}

	@Test
	public void pauseAndResumeReachThePlayer() {
		play("placeholder.mp4", false);
		controller.pause();
		// While paused, a full second of looper time must not complete the 500 ms clip; after
		// resume it must.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(game().isEmpty());
		controller.resume();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("VideoFinishListener placeholder.mp4 true", game().get(0).msg);
	}

	@Test
	public void touchSkipsOnlyWhileEnabled() {
		VideoView view = play("placeholder.mp4", false);
		tap(view);
		assertTrue(game().isEmpty());
		// Touch is off for this clip, so the first tap must be ignored. Turning it on through
		// MediaPlayerHelper must then reach the view already playing.
		MediaPlayerHelper.setTouchEnable(true);
		tap(view);
		assertEquals("VideoFinishListener placeholder.mp4 true", game().get(0).msg);
	}
}
