/*
 * Runs the shell start end to end and narrates each step to standard output. It launches with
 * storage granted and ample free space, plays the splash to its end, then polls the main looper
 * for up to 30 s until the game is PLAYING or a dialog appears. Only the forced-update dialog is
 * answered, by pressing its positive button; any other dialog ends the run and is reported as
 * where the app got to.
 */
package com.brimemex.flzj;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;

/**
 * The start under Robolectric, the app's host here: launches the launcher activity, stands in for
 * the device (video playback, free space) and for a user who grants storage and taps OK on the
 * update dialog, and prints what the app reached. Not part of the test suite; run it with
 * {@code mvn -q test -Dtest=StartApp} while the update-server stand-in is up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The media info is a 1000 ms video with no preparation delay, so the 1100 ms idle below
        // passes its end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = ShellTestSupport.launch(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        say("launched " + activity.getComponentName().getClassName() + ", update_url " + activity.getString(R.string.update_url));
        // Registers a large block count for the resource path, so free-space checks there see
        // plenty of room.
        ShadowStatFs.registerStats(GameContext.PATH_SDCARD_RES, 1_000_000, 1_000_000, 1_000_000);

        ShellTestSupport.surfaceCreated((SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        say("splash video google_cg.mp4 played to its end");

        AlertDialog seen = null;
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
                say("reached: game status PLAYING, resources in " + GameContext.PATH_SDCARD_RES + " at version " + version());
                return;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Comparing with seen keeps the same dialog from being handled again on later polls.
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                String title = String.valueOf(shadowOf(dialog).getTitle());
                say("dialog: " + title + " - " + shadowOf(dialog).getMessage());
                // Any dialog other than the forced update is an end state, such as a failed copy
                // or a failed update check.
                if (!title.equals(activity.getString(R.string.UPDATE_FORCE_TITLE))) {
                    say("reached: the " + title + " dialog");
                    return;
                }
                say("the user taps OK");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Thirty seconds with neither a PLAYING status nor a dialog fails the run.
        throw new AssertionError("reached neither the game nor a dialog");
    }

    private static String version() {
        try {
            return new String(Files.readAllBytes(Paths.get(GameContext.PATH_SDCARD_RES, "version"))).trim();
        } catch (IOException e) {
            // A version file that is missing or unreadable is reported as "unknown".
            return "unknown";
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
