/*
 * Hosts the Cocos2d-x game activity and connects native game code to the game center SDK and to
 * full-screen video playback. Native code reaches it through SDKLogin and MediaPlayerHelper, which
 * post work onto the UI thread. Login opens the SDK login screen, extracts an access token,
 * fetches the user profile on a worker thread and reports success or failure back to native code.
 * comActionTrigger dispatches numeric action codes for payment, exit and role statistics. Player
 * and user data live in static fields shared by all these paths, so a payment uses whatever token
 * and user id the latest login stored. onCreate must run first, since it sets the static instance,
 * decor view and SDK helpers that every other path relies on.
 */
package com.tencent.tmgp.rxgd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tencent.tmgp.rxgdx.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FightInBloodMain extends Cocos2dxActivity implements SDKConstants,
		VideoView.OnFinishListener, VideoView.OnVideoErrorListener {

	static Context mAppContext;
	/**
	 * Set in onCreate; static entry points such as playVideo do nothing while it is still null.
	 */
	public static FightInBloodMain instance;
	/**
	 * At most one video view is tracked. It is non-null only between runVideoInstance and the
	 * finish or error callback, which is what onPause and onResume check.
	 */
	private static VideoView mVideoView = null;
	/**
	 * The window's decor view, so videos and the skip button are laid over the whole screen,
	 * including the game surface.
	 */
	private static ViewGroup mViewGroup;
	private static ImageView mSkipButton = null;
	/**
	 * Exists only for touch-enabled videos and is removed and cleared when playback ends.
	 */
	LinearLayout mSkipLinearLayout = null;
	/**
	 * Name passed back to native code when playback ends, then reset to null.
	 */
	static String mPlayingVideoName = null;
	/**
	 * Token from the latest successful login, used both for the profile request and for payment
	 * orders.
	 */
	protected String mAccessToken;

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			return;
		}
	};

	static {
		// Runs once when the class is initialised, before any instance exists, so the native
		// methods called from this activity and its helpers can resolve.
		System.loadLibrary("mainclient");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// SDKLogin and MediaPlayerHelper keep this activity in static fields, so native calls
		// routed through them reach this instance.
		SDKLogin.init(this);
		this.instance = this;
		this.mViewGroup = (ViewGroup) this.getWindow().getDecorView();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		MediaPlayerHelper.init(this);

		// The SDK must be initialised before toLogin or comActionTrigger open its screens;
		// onDestroy releases it.
		Matrix.init(this);
	}

	/** 游戏过程数据上报 */
	private void setPlayerExtData(String strAction) {
		// Sends a statistics event built from the current static role snapshot. Numbers are
		// converted to strings, and the zone is inserted between a fixed title and suffix, so zone
		// 3 yields the title, then 3, then the suffix.
		Matrix.statEvent(strAction, mRoleId, mRoleName, String
				.valueOf(mRoleLevel), mZoneId, "热血格斗" + mZoneId + "区",
				String.valueOf(mJewelCount), String.valueOf(mRoleVipLevel),
				"无帮派", null);
	}

	/** 判断登录是否被取消 */
	private boolean isCancelLogin(String loginResult) {
		// Returns true only when the result parses as JSON and errno is missing or equals -1,
		// because optInt maps a missing key to -1; that case also shows the raw result in a toast.
		// Any other errno, or text that fails to parse, counts as not cancelled.
		boolean result = true;
		try {
			JSONObject json = new JSONObject(loginResult);
			int errno = json.optInt("errno", -1);
			if (-1 == errno) {
				Toast.makeText(FightInBloodMain.this, loginResult,
						Toast.LENGTH_LONG).show();
				return result;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Cleared before each login, set by the profile worker thread, and read by the UI callback
	 * that the worker posts after its request.
	 */
	private static boolean mIsGetUserInfo = false;
	/**
	 * Profile id of the logged-in user. It is sent to native code on success and used as the
	 * payment user id and order id suffix; it stays empty until a profile request succeeds.
	 */
	private static String mUserInfo_id = "";
	private static String mUserInfo_name = "";
	private static String mUserInfo_avatar = "";

	private String parseAccessTokenFromLoginResult(String loginResult) {
		// Expects data.access_token in the login JSON. A missing key or bad JSON is logged and
		// null is returned, which toLogin treats as failure.
		String accessToken = null;
		try {
			JSONObject json = new JSONObject(loginResult);
			JSONObject data = json.getJSONObject("data");
			accessToken = data.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}

	/**
	 * Performs a blocking GET and returns the body with line breaks removed, because readLine
	 * drops terminators and lines are appended directly. A non-200 status throws, while an
	 * IOException is logged and yields null; the reader and connection are closed in finally
	 * either way.
	 */
	public static String http_get(String urlString) throws Exception {
		HttpURLConnection httpConn = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(urlString);
			httpConn = (HttpURLConnection) url.openConnection();
			// 允许在主线程中进行网络请求
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			// The relaxed thread policy applies to whichever thread calls this method, letting the
			// request run even on the main thread.
			StrictMode.setThreadPolicy(policy);

			// getResponseCode sends the request; only status 200 reads the body.
			int responseCode = httpConn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuffer sb = new StringBuffer();
				String readLine;
				reader = new BufferedReader(
						new InputStreamReader(httpConn.getInputStream()));
				while ((readLine = reader.readLine()) != null) {
					sb.append(readLine);
				}
				return sb.toString();
			} else {
				throw new Exception("\u8bf7\u6c42\u51fa\u73b0\u4e86\u95ee\u9898!");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Opens the SDK login screen and handles its result. A cancelled result notifies native code
	 * of failure. Otherwise the token is parsed and the profile is fetched on a new thread, whose
	 * outcome is posted back to the UI thread as SDKLoginCallback or J2CLoginFailNotice. Reached
	 * through SDKLogin.loginBegin on the UI thread.
	 */
	protected void toLogin() {
		Log.d("cgl", "FightInBloodMain : toLogin");
		Intent intent = new Intent(FightInBloodMain.this,
				com.qihoo.gamecenter.sdk.activity.ContainerActivity.class);
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", true);
		intent.putExtra("show_autologin_switch", true);
		intent.putExtra("hide_wellcom", true);

		Matrix.execute(FightInBloodMain.this, intent,
				new IDispatcherCallback() {
					public void onFinished(String data) {
						if (isCancelLogin(data)) {
							Toast.makeText(FightInBloodMain.this, "\u53d6\u6d88\u767b\u9646",
									Toast.LENGTH_LONG).show();
							SDKLogin.J2CLoginFailNotice(0,
									"login fail. errMsg : \u767b\u5f55\u53d6\u6d88");
						} else {
							Log.d("cgl", "login result received");
							// Cleared before the request so that an earlier login's success cannot
							// be reported for this one.
							mIsGetUserInfo = false;
							mAccessToken = parseAccessTokenFromLoginResult(data);
							Log.d("cgl", "token received :" + !TextUtils.isEmpty(mAccessToken));
							if (!TextUtils.isEmpty(mAccessToken)) {
								// The network request runs off the UI thread, and its result is
								// handed back with runOnUiThread so the toast and native callbacks
								// run on the UI thread.
								new Thread(new Runnable() {
									public void run() {
										try {
											// The base URL can be overridden with the openapi.base
											// system property; the token and the requested fields
											// go in the query string.
											String url = System.getProperty("openapi.base", "https://openapi.360.cn")
													+ "/user/me.json?access_token="
													+ mAccessToken
													+ "&fields=id,name,avatar";
											String res = http_get(url);
											// A null body from http_get makes this constructor
											// throw; the catch below absorbs it, leaving the flag
											// false so failure is reported.
											JSONObject userInfo = new JSONObject(res);
											Log.d("cgl", "user info :" + res);
											// A response containing error_code is treated as
											// failure without throwing. Otherwise id, name and
											// avatar must all be present, or getString throws
											// before the flag is set.
											if (!userInfo.has("error_code")) {
												mUserInfo_id = userInfo.getString("id");
												mUserInfo_name = userInfo
														.getString("name");
												mUserInfo_avatar = userInfo
														.getString("avatar");
												mIsGetUserInfo = true;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										runOnUiThread(new Runnable() {
											public void run() {
												if (mIsGetUserInfo) {
													// Only the profile id reaches native code; the other
													// two arguments are fixed.
													SDKLogin.SDKLoginCallback(mUserInfo_id,
															"000", "000");
												} else {
													Toast.makeText(FightInBloodMain.this,
															"\u4ece\u5e94\u7528\u670d\u52a1\u5668\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_LONG)
															.show();
													SDKLogin.J2CLoginFailNotice(0,
															"login fail. errMsg : \u4ece\u5e94\u7528\u670d\u52a1\u5668\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25");
												}
											}
										});
									}
								}).start();
							} else {
								Toast.makeText(FightInBloodMain.this,
										"\u83b7\u53d6\u7528\u6237\u53e3\u5e10\u53f7\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_LONG).show();
								mIsGetUserInfo = false;
								SDKLogin.J2CLoginFailNotice(0,
										"login fail. errMsg : \u83b7\u53d6\u7528\u6237\u53e3\u5e10\u53f7\u4fe1\u606f\u5931\u8d25");
							}
						}
					}
				});
	}

	public void setLoginState(boolean val) {
		return;
	}

	public void toPay() {
		return;
	}

	/**
	 * Role id announced by action 23800. When the next 30002 report carries the same id, the event
	 * is counted as role creation, and the field is set to "0" so it is not reported twice.
	 */
	private static String mNewRoleID = "";

	/**
	 * Role snapshot defaults, used until native code reports values through setZoneId or action
	 * 30002.
	 */
	private static String mZoneId = "1";
	private static String mRoleId = "0";
	private static String mRoleName = "";
	private static int mRoleLevel = 0;
	private static int mJewelCount = 0;
	private static int mRoleVipLevel = 0;

	public void setZoneId(String zoneId, String roleId) {
		// Reached via SDKLogin.setZoneId; these values feed later statistics events and payment
		// orders.
		mZoneId = zoneId;
		mRoleId = roleId;
		Log.d("cgl", "setZoneId : " + mZoneId + " : " + mRoleId);
	}

	/**
	 * Dispatches action codes from native code, always on the UI thread via SDKLogin; unknown
	 * codes are ignored. Parameters are comma-separated strings, so a missing field or a
	 * non-numeric value throws from array indexing or Integer.valueOf.
	 */
	protected void comActionTrigger(int actionType, String param) {
		Log.d("cgl", "is comActionTrigger:" + actionType + " : " + param);
		switch (actionType) {
		case 30000:
			// The first field is the count being bought. The amount is ten times it, so "60" gives
			// amount 600, and the product name and id become 60 followed by a fixed suffix.
			final String[] params = param.split(",");

			Bundle b = new Bundle();
			// 生成预订单参数 -start
			b.putBoolean("screen_orientation", true);
			b.putString("access_token", mAccessToken);
			b.putString("qihoo_user_id", mUserInfo_id);
			b.putString("amount", String.valueOf(Integer
					.valueOf(params[0]) * 10));
			b.putString("product_name", String
					.valueOf(params[0])
					+ "钻石");
			b.putString("product_id", String
					.valueOf(params[0])
					+ "钻石");
			b.putString("notify_uri",
					"http://203.0.113.10:8082/server_api/charge_api.php?fun=pay_360");
			b.putString("app_name", "热血格斗");
			b.putString("app_user_name", mRoleName);
			b.putString("app_user_id", mRoleId);
			// The order id joins the current millisecond time with the user id; for example, time
			// 1000 and id 42 give "100042".
			b.putString("app_order_id", String.valueOf(System
					.currentTimeMillis())
					+ mUserInfo_id);
			// Zone and role are joined with a hyphen, so zone 2 and role 77 give "2-77".
			b.putString("app_ext_1", String.valueOf(mZoneId)
					+ "-" + mRoleId);
			// 生成预订单参数 -end

			Intent intent = new Intent(FightInBloodMain.this,
					com.qihoo.gamecenter.sdk.activity.ContainerActivity.class);
			intent.putExtras(b);
			intent.putExtra("function_code", 1025);
			// 调用360SDK支付接口
			Matrix.invokeActivity(FightInBloodMain.this, intent,
					new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							try {
								if (!TextUtils.isEmpty(data)) {
									JSONObject json = new JSONObject(data);
									// Only an error_msg in the result is shown; success results
									// are not inspected here.
									if (json.has("error_msg")) {
										String msg = json.getString("error_msg");
										Toast.makeText(FightInBloodMain.this, msg,
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			break;
		// Opens the SDK exit screen. A result whose which is 2 closes this activity; any other
		// choice, or an unparsable result, leaves the game running.
		case 30001:
			Bundle b1 = new Bundle();
			b1.putBoolean("screen_orientation", true);
			b1.putInt("function_code", 2050);
			Intent intent1 = new Intent(FightInBloodMain.this,
					com.qihoo.gamecenter.sdk.activity.ContainerActivity.class);
			intent1.putExtras(b1);
			Matrix.invokeActivity(FightInBloodMain.this, intent1,
					new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							try {
								JSONObject msg = new JSONObject(data);
								int which = msg.getInt("which");
								switch (which) {
								case 2:
									finish();
									break;
								default:
									break;
								}
							} catch (JSONException e) {
							}
						}
					});
			break;
		case 23800:
			// Only stores the id; reporting waits for the next 30002 action.
			mNewRoleID = param;
			break;
		case 23801:
			// Level-up is reported only when the level rises, so repeated or lower values are
			// ignored.
			int level = Integer.valueOf(param);
			if (level > mRoleLevel) {
				mRoleLevel = level;
				setPlayerExtData("levelUp");
			}
			break;
		case 30002:
			// Expects six fields in this order: zone, role id, role name, level, jewel count, VIP
			// level.
			String[] info = param.split(",");

			mZoneId = info[0];
			mRoleId = info[1];
			mRoleName = info[2];
			mRoleLevel = Integer.valueOf(info[3]);
			mJewelCount = Integer.valueOf(info[4]);
			mRoleVipLevel = Integer.valueOf(info[5]);
			if (mNewRoleID.equals(mRoleId)) {
				mNewRoleID = "0";
				// 上报角色创建
				setPlayerExtData("createRole");
			} else {
				// 上报游戏角色登录
				setPlayerExtData("enterServer");
			}
			break;
		}
	}

	// 视频播放结束
	public void onVideoFinish() {
		// Removes the video and any skip button from the decor view, then tells native code the
		// video completed. The name is cleared only after the callback, so the callback still
		// receives this video's name.
		mViewGroup.removeView(mVideoView);
		mVideoView = null;
		if (mSkipLinearLayout != null) {
			mViewGroup.removeView(mSkipLinearLayout);
			mSkipLinearLayout = null;
		}
		MediaPlayerHelper.VideoFinishListener(mPlayingVideoName, true); // 动画播放状态回调
		mPlayingVideoName = null;
	}

	// 视频播放异常
	public void onVideoError() {
		// Same teardown as onVideoFinish, but reports the video as not completed.
		mViewGroup.removeView(mVideoView);
		mVideoView = null;
		if (mSkipLinearLayout != null) {
			mViewGroup.removeView(mSkipLinearLayout);
			mSkipLinearLayout = null;
		}
		MediaPlayerHelper.VideoFinishListener(mPlayingVideoName, false); // 动画播放状态回调
		mPlayingVideoName = null;
	}

	/**
	 * Builds the video view, registers this activity for its finish and error callbacks, and
	 * overlays it on the decor view. With touch enabled, it also adds a skip button. Runs on the
	 * UI thread through playVideo.
	 */
	private void runVideoInstance(String res_name, boolean touch_enable) {
		mVideoView = new VideoView(this);
		mVideoView.setOnFinishListener(this);
		mVideoView.setOnVideoErrorListener(this);
		mVideoView.setTouchEnable(touch_enable);
		mVideoView.setVideo(res_name);
		mViewGroup.addView(mVideoView);
		mVideoView.setZOrderMediaOverlay(true);

		if (touch_enable) {
			Display display = this.getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;

			mSkipButton = new ImageView(this);
			mSkipButton.setImageDrawable(getResources().getDrawable(
					R.drawable.skip));
			mSkipLinearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins place the button 200 by 100 pixels in from the bottom-right corner; on a
			// 1920x1080 screen, the left and top margins are 1720 and 980.
			para.setMargins(width - 200, height - 100, 0, 0);
			mSkipButton.setLayoutParams(para);
			mSkipLinearLayout.addView(mSkipButton);
			mSkipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mVideoView.stop();
				}
			});

			mViewGroup.addView(mSkipLinearLayout);
		}
	}

	/**
	 * Records the name statically and hands view creation to the UI thread. Before onCreate sets
	 * instance, the call is dropped and no finish callback is ever sent.
	 */
	protected static void playVideo(final String res_name,
			final boolean touch_enable) {
		if (instance != null) {
			mPlayingVideoName = res_name;
			instance.runOnUiThread(new Runnable() {
				public void run() {
					instance.runVideoInstance(
							FightInBloodMain.mPlayingVideoName, touch_enable);
				}// 动画播放的路线／触摸可开关状态
			});
		}
	}

	protected static void setTouchEnable(boolean val) {
		mVideoView.setTouchEnable(val);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 在游戏界面永远不做旋转屏操作
	}

	public void onPause() {
		super.onPause();
		// Any running video pauses and resumes together with the activity lifecycle.
		if (mVideoView != null)
			mVideoView.pause();
	}

	public void onResume() {
		super.onResume();
		if (mVideoView != null)
			mVideoView.resume();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK initialised in onCreate.
		Matrix.destroy(this);
	}
}
