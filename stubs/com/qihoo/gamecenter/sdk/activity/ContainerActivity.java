// Stand-in for the 360 game-center SDK's activity: only its class is named.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
