/*
 * Starts the game shell and forwards the activity's callbacks to the channel SDK. onCreate first
 * fills GameContext's static fields, shows the loading view, builds the web view and dialogs, and
 * starts Adjust from string resources. It then creates and initialises the GamePot SDK and hands
 * control to SplashManager. The statics must be set before that, because WelcomAndLoadingView and
 * GameHandler read them. The other lifecycle, result, window and back-key callbacks go to
 * THIRD_PART_SDK; Adjust also hears resume and pause, and PermissionsManager hears resume and
 * permission results.
 */
package com.brimemex.flzj;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import java.io.File;

import shell.gamelib.GameContext;
import shell.gamelib.GameHandler;
import shell.gamelib.GameWebView;
import shell.gamelib.WelcomAndLoadingView;
import shell.support.DialogTipsManager;
import shell.support.PermissionsManager;
import shell.support.SplashManager;
import shell.thirdpart.ThirdPartSdk;

/**
 * The launcher activity: sets the shell up, starts Adjust and the channel SDK, then runs the
 * splash, which leads on to the permission check, the resource copy, the update check and the
 * game. Every channel SDK callback is forwarded to the SDK.
 */
public class MainActivity extends Activity {
    /** The channel SDK that the native side calls into. */
    public static ThirdPartSdk THIRD_PART_SDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so that AppUtil.getTextString and the other shell classes can
        // reach resources through it.
        GameContext.CONTEXT = this;
        // GameHandler is bound to the main looper, so worker threads can post their results back
        // to the UI thread through it.
        GameContext.HANDLER = new GameHandler();
        // Holds, among others, the version code of the last resource copy, which
        // WelcomAndLoadingView checks on each launch.
        GameContext.SHELL_SP = getSharedPreferences("shell", MODE_PRIVATE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // These are read once at creation; onConfigurationChanged below only forwards the change
        // and does not update them.
        GameContext.WIDTH = metrics.widthPixels;
        GameContext.HEIGHT = metrics.heightPixels;
        // For example, with external storage at /storage/emulated/0 this is
        // /storage/emulated/0/com.brimemex.flzj/res; both the asset copy and the update unpack
        // write here.
        GameContext.PATH_SDCARD_RES = new File(Environment.getExternalStorageDirectory(), getPackageName() + "/res").getPath();
        GameContext.WELCOM_AND_LOADING_VIEW = new WelcomAndLoadingView(this);
        setContentView(GameContext.WELCOM_AND_LOADING_VIEW);
        GameContext.GAME_WEB_VIEW = new GameWebView(this);
        DialogTipsManager.getInstance().initDialog();

        AdjustConfig adjustConfig = new AdjustConfig(this, getString(R.string.adjust_app_token), getString(R.string.adjust_environment));
        // LogLevel.valueOf needs the resource to be an exact enum constant name such as VERBOSE,
        // or it throws IllegalArgumentException.
        adjustConfig.setLogLevel(LogLevel.valueOf(getString(R.string.adjust_log_level)));
        Adjust.onCreate(adjustConfig);

        // Assigned here because onStart and every later callback dereference THIRD_PART_SDK.
        THIRD_PART_SDK = new GamePotSDK();
        THIRD_PART_SDK.initSDK(this);
        // Runs last, after the SDK is initialised; the splash leads on to the permissions, the
        // resource copy and the game.
        SplashManager.run(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        THIRD_PART_SDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        THIRD_PART_SDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        THIRD_PART_SDK.onResume(this);
        PermissionsManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
        THIRD_PART_SDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        THIRD_PART_SDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        THIRD_PART_SDK.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        THIRD_PART_SDK.onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        THIRD_PART_SDK.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK's onActivityResult is called only when handleActivityResult returns false.
        if (!THIRD_PART_SDK.handleActivityResult(requestCode, resultCode, data)) {
            THIRD_PART_SDK.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the SDK, and the SDK's answer is returned as is; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return THIRD_PART_SDK.onKeyDown(this, keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish by default; the SDK decides what
        // back does.
        THIRD_PART_SDK.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        THIRD_PART_SDK.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        THIRD_PART_SDK.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        THIRD_PART_SDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK sees the result first, then PermissionsManager continues the start-up permission
        // flow.
        PermissionsManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        THIRD_PART_SDK.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        THIRD_PART_SDK.onDetachedFromWindow();
    }
}
