package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's activity (the engine itself is not part of this project): a
 * plain Activity with no game view.
 */
public class UnityPlayerActivity extends Activity {
}
