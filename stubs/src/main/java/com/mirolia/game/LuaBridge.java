package com.mirolia.game;

import android.util.Log;

/**
 * Stand-in for the game's Lua side: logs each result the SDK sends it.
 */
public class LuaBridge {
    public static void callLua(String cmd, String data) {
        Log.i("LuaBridge", cmd + " " + data);
    }
}
