/*
 * Plays one video file from the app's assets on this view's surface, creating the MediaPlayer only
 * when the surface is first created. Callers set the asset name and both listeners before the view
 * is attached, because surfaceCreated opens the asset, prepares it synchronously and starts
 * playback. Natural completion, a tap while touch is enabled, or an outside stop() all release the
 * player and notify the finish listener. An open failure or a playback error releases it and
 * notifies the error listener instead.
 */
package com.tencent.tmgp.rxgd;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** 播放游戏资源里的视频（assets） */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnFinishListener {
		void onVideoFinish();
	}

	public interface OnVideoErrorListener {
		void onVideoError();
	}

	private OnFinishListener mFinishListener;
	private OnVideoErrorListener mErrorListener;
	private MediaPlayer mPlayer = null;
	private String mVideoName;
	private boolean mTouchEnable = false;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mFinishListener = listener;
	}

	public void setOnVideoErrorListener(OnVideoErrorListener listener) {
		mErrorListener = listener;
	}

	public void setTouchEnable(boolean val) {
		mTouchEnable = val;
	}

	public void setVideo(String name) {
		mVideoName = name;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// When the surface is created again while a player still exists, only the display is
		// rebound, so playback continues instead of reopening the asset.
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
			return;
		}
		try {
			AssetFileDescriptor afd = getContext().getAssets().openFd(mVideoName);
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			// The descriptor is closed as soon as setDataSource has returned; the player does not
			// read from afd after this.
			afd.close();
			mPlayer.setDisplay(holder);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					fail();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener, which would report a finish after the error.
					return true;
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Both fail and stop call their listener without a null check, so the listeners must be set
	 * before playback can end.
	 */
	private void fail() {
		release();
		mErrorListener.onVideoError();
	}

	// 结束播放（跳过）
	public void stop() {
		release();
		mFinishListener.onVideoFinish();
	}

	/**
	 * pause and resume do nothing once the player has been released or before the surface has
	 * created one.
	 */
	public void pause() {
		if (mPlayer != null)
			mPlayer.pause();
	}

	public void resume() {
		if (mPlayer != null)
			mPlayer.start();
	}

	/**
	 * The return value consumes the touch stream only while touch is enabled; otherwise the event
	 * passes on to the views below.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchEnable && event.getAction() == MotionEvent.ACTION_DOWN)
			stop();
		return mTouchEnable;
	}
}
