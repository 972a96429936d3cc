package com.mirolia.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.ul.CommonChannel;

/**
 * Stand-in for the game's own activity (the Lua game is not part of this project): the config's
 * main_activity. It hands itself to the SDK and forwards its lifecycle and back key to
 * CommonChannel.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        CommonBaseSdk.sActivity = this;
        CommonChannel.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonChannel.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CommonChannel.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonChannel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonChannel.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonChannel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonChannel.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonChannel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        CommonChannel.onBackPressed();
    }
}
