/*
 * Launch tests of the whole start. The first runs the splash, the resource copy and the update
 * check to PLAYING against a local update server. The second shows that a splash video which
 * cannot play still leads on to the storage permission request.
 */
package com.brimemex.flzj;

import static com.brimemex.flzj.ShellTestSupport.launch;
import static com.brimemex.flzj.ShellTestSupport.serveUpdate;
import static com.brimemex.flzj.ShellTestSupport.surfaceCreated;
import static com.brimemex.flzj.ShellTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchPlaysSplashThenCopiesResourcesAndReachesPlaying() throws Exception {
        // The media info is a 1000 ms video with no preparation delay, so idling for 1100 ms
        // passes its end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The server reports version 1; the copied local file also holds 1, as the later assertion
        // shows, so the game starts without a download.
        HttpServer server = serveUpdate(Map.of("version", "1\n".getBytes()));
        try {
            MainActivity activity = launch(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Child 0 is the loading view and child 1 is the splash SurfaceView; creating its
            // surface starts playback.
            surfaceCreated((SurfaceView) content.getChildAt(1));
            assertFalse(GameManager.onGoing(GameManager.GameStatus.PLAYING));

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // Once the splash ends it is removed, leaving only the loading view.
            assertEquals(1, content.getChildCount());
            waitUntil(() -> GameManager.onGoing(GameManager.GameStatus.PLAYING));

            File version = new File(GameContext.PATH_SDCARD_RES, "version");
            assertEquals("1", new String(Files.readAllBytes(version.toPath())).trim());
            assertTrue(new File(GameContext.PATH_SDCARD_RES, "readme.txt").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void splashThatCannotPlayStillAsksForStorage() {
        // Null media info makes playback fail; the splash is still removed, and the permission
        // dialog follows.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        MainActivity activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        surfaceCreated((SurfaceView) content.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, content.getChildCount());
        assertEquals(activity.getString(R.string.permission_init_message_1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
