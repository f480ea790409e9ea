// Stand-in for the cocos2d-x engine's activity: the engine is not rebuilt here,
// this plain Activity only lets the game's Java side start.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
