/*
 * Static bridge that lets native code start video playback and toggle touch through
 * FightInBloodMain, and that receives the playback result as a native callback.
 */
package com.tencent.tmgp.rxgd;

import android.content.Context;

public class MediaPlayerHelper {
	private static final String TAG = "MediaPlayerHelper"; // 调试用
	public static Context mInstance = null;

	public static void init(Context context) {
		mInstance = context;
	}

	// 播放动画／触摸可开关
	public static void playVideo(final String res_name,
			final boolean touch_enable) {
		FightInBloodMain.playVideo(res_name, touch_enable);
	}

	// 设置动画可为／不开关状态
	public static void setTouchEnable(boolean val) {
		FightInBloodMain.setTouchEnable(val);
	}

	/**
	 * Receives the video name and whether playback completed.
	 */
	public static native void VideoFinishListener(String name, boolean isCompletion);
}
