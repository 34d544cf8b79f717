// Stand-in for Unity's UnityPlayerActivity (the engine is not rebuilt here): a plain Activity
// that the plug-in's MainActivity extends.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
