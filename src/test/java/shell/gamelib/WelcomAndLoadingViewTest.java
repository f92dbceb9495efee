/*
 * Runs the welcome and loading view's update flow against a local HTTP server from serveUpdate,
 * with MainActivity launched holding both storage permissions. Each test calls normalprocess or
 * checkCopyRes on the shared view in GameContext. It then waits either for a dialog with a given
 * title or for GameManager to report PLAYING, and checks files under GameContext.PATH_SDCARD_RES.
 * The cases cover an accepted update, too little space, a down server, a failed download and the
 * copy of bundled resources.
 */
package shell.gamelib;

import static com.brimemex.flzj.ShellTestSupport.launch;
import static com.brimemex.flzj.ShellTestSupport.serveUpdate;
import static com.brimemex.flzj.ShellTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;

import com.brimemex.flzj.MainActivity;
import com.brimemex.flzj.R;
import com.brimemex.flzj.ShellTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import shell.support.UpdateRelatedEnum;

@RunWith(RobolectricTestRunner.class)
public class WelcomAndLoadingViewTest {
    private MainActivity activity;
    private HttpServer server;

    @Before
    public void setUp() {
        activity = launch(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the update-server stand-in's own files. */
    private void serveStandIn() throws Exception {
        server = serveUpdate(Map.of(
                "version", Files.readAllBytes(Paths.get("stubs/update-server/version")),
                "update.zip", Files.readAllBytes(Paths.get("stubs/update-server/update.zip"))));
    }

    private String localVersion() throws Exception {
        // Trims the version file so a trailing newline doesn't break the comparison with "1" or
        // "2".
        return new String(Files.readAllBytes(new File(GameContext.PATH_SDCARD_RES, "version").toPath())).trim();
    }

    private static AlertDialog waitForDialog(String title) {
        // Polls until the newest dialog has this title. String.valueOf turns a null title into
        // "null", so an untitled dialog keeps the wait going instead of throwing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean playing() {
        return GameManager.onGoing(GameManager.GameStatus.PLAYING);
    }

    @Test
    public void newerVersionAsksForTheUpdateThenUnpacksItAndStarts() throws Exception {
        serveStandIn();
        GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
        AlertDialog force = waitForDialog(activity.getString(R.string.UPDATE_FORCE_TITLE));
        // Nothing is installed before the answer: the local version is still "1" and the game
        // hasn't started.
        assertEquals("1", localVersion());
        assertFalse(playing());

        // Free space is registered only now, after the dialog is up but before the click, so the
        // space check that follows confirmation passes.
        ShadowStatFs.registerStats(GameContext.PATH_SDCARD_RES, 200_000, 200_000, 200_000);
        force.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(WelcomAndLoadingViewTest::playing);
        // Confirming downloads and unpacks the update: the version becomes "2", update.txt from
        // the archive appears and the loading view is hidden.
        assertEquals("2", localVersion());
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "update.txt").exists());
        assertEquals(View.GONE, GameContext.WELCOM_AND_LOADING_VIEW.getVisibility());
    }

    @Test
    public void tooLittleFreeSpaceStopsTheUpdate() throws Exception {
        serveStandIn();
        // No free space is registered for the folder here, so confirming leads to the
        // not-enough-space dialog and nothing is unpacked.
        GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
        waitForDialog(activity.getString(R.string.UPDATE_FORCE_TITLE)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog notEnough = waitForDialog(activity.getString(R.string.NOT_ENOUGH_FREE_TITLE));
        assertEquals(activity.getString(R.string.NOT_ENOUGH_FREE_MESSAGE), shadowOf(notEnough).getMessage().toString());
        assertFalse(new File(GameContext.PATH_SDCARD_RES, "update.txt").exists());
    }

    @Test
    public void serverDownOffersAnotherCheckThatRunsWhenItIsBack() throws Exception {
        // No server runs yet, so fetching the version fails and RESULT_DOWNLOAD_FILE_FAILURE is
        // recorded.
        GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
        AlertDialog retry = waitForDialog(activity.getString(R.string.UPDATE_CONTINUE_CHECK_TITLE));
        assertEquals(UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE, GameContext.UPDATE_TYPE);

        // The server now offers version "1", the same as the local one, so the retried check goes
        // on to start the game.
        server = serveUpdate(Map.of("version", "1".getBytes()));
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(WelcomAndLoadingViewTest::playing);
    }

    @Test
    public void failedDownloadOffersAnotherCheck() throws Exception {
        // Version "2" is offered without an update.zip, so the download after confirmation fails
        // and the retry dialog appears.
        server = serveUpdate(Map.of("version", "2".getBytes()));
        ShadowStatFs.registerStats(GameContext.PATH_SDCARD_RES, 200_000, 200_000, 200_000);
        GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
        waitForDialog(activity.getString(R.string.UPDATE_FORCE_TITLE)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForDialog(activity.getString(R.string.UPDATE_CONTINUE_CHECK_TITLE));
        assertEquals("1", localVersion());
        assertFalse(playing());
    }

    @Test
    public void bundledResourcesAreCopiedOncePerVersionCodeAndACopyFailureIsShown() throws Exception {
        server = serveUpdate(Map.of("version", "1".getBytes()));
        GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
        waitUntil(WelcomAndLoadingViewTest::playing);
        File readme = new File(GameContext.PATH_SDCARD_RES, "readme.txt");
        Files.write(readme.toPath(), "changed".getBytes());
        // Status is set back to LOADING by reflection so the next wait needs a fresh move to
        // PLAYING, not the one left from the first run.
        ShellTestSupport.setStatic(GameManager.class, "STATUS", GameManager.GameStatus.LOADING);
        GameContext.WELCOM_AND_LOADING_VIEW.checkCopyRes();
        waitUntil(WelcomAndLoadingViewTest::playing);
        // The edit survives, so a second check for the same version code skips the copy.
        assertEquals("changed", new String(Files.readAllBytes(readme.toPath())));

        // Clearing the shell preferences makes the copy run again. Pointing the resource path at
        // the readme file instead of a folder makes that copy fail and show the copy-failure
        // dialog.
        GameContext.SHELL_SP.edit().clear().commit();
        GameContext.PATH_SDCARD_RES = readme.getPath();
        GameContext.WELCOM_AND_LOADING_VIEW.checkCopyRes();
        waitForDialog(activity.getString(R.string.UPDATE_CROSS_COPYMEDIA_FAILD_TITLE));
    }
}
