package com.ZalleTro.main;

import android.app.Activity;

/**
 * Stand-in for the game's own activity, where the game engine runs in the shipped app. The engine
 * is not rebuilt here: this only lets StartActivity open it.
 */
public class MainActivity extends Activity {
}
