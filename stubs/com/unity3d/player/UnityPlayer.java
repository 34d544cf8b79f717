// Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): UnitySendMessage logs what
// the game would receive, under the tag "UnityPlayer", as "<object>.<method>: <text>".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i(TAG, gameObject + "." + method + ": " + text);
    }
}
