/*
 * Shows each DialogTipsManager dialog type on a launched MainActivity and checks its texts and
 * buttons through Robolectric's shadows. The show helper reads the dialog back with
 * getLatestAlertDialog, so it relies on DialogTipsManager.show displaying the dialog before
 * returning. The last test runs a local update server so that the continue buttons can carry on
 * into loading and updating.
 */
package shell.support;

import static com.brimemex.flzj.ShellTestSupport.launch;
import static com.brimemex.flzj.ShellTestSupport.serveUpdate;
import static com.brimemex.flzj.ShellTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.brimemex.flzj.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.support.DialogTipsManager.DialogEnum;

@RunWith(RobolectricTestRunner.class)
public class DialogTipsManagerTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = launch();
    }

    private static AlertDialog show(DialogEnum type, CharSequence message) {
        DialogTipsManager.getInstance().show(type, message);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String text(String name) {
        // Looks a string up by resource name. getIdentifier gives 0 for an unknown name and
        // getString(0) throws, so a type without its _TITLE or _MESSAGE text fails the test.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    @Test
    public void everyTypeShowsItsTitleAndMessageFromTheTexts() {
        for (DialogEnum type : DialogEnum.values()) {
            AlertDialog dialog = show(type, type.getMessage());
            assertEquals(text(type.name() + "_TITLE"), shadowOf(dialog).getTitle().toString());
            assertEquals(text(type.name() + "_MESSAGE"), shadowOf(dialog).getMessage().toString());
            // Closed so the next type's dialog is checked on its own.
            dialog.dismiss();
        }
    }

    @Test
    public void exitGameOkFinishesAndCancelOnlyCloses() {
        AlertDialog exit = show(DialogEnum.EXIT_GAME, DialogEnum.EXIT_GAME.getMessage());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle runs the tasks posted to the main looper, so the click's effects are in place
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        show(DialogEnum.EXIT_GAME, DialogEnum.EXIT_GAME.getMessage()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDismissesAndAnEmptyMessageKeepsTheEarlierOne() {
        AlertDialog first = show(DialogEnum.UPDATE_FAILD, "Disk full");
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(first.isShowing());

        // An empty message keeps "Disk full" from the earlier call rather than showing blank text.
        AlertDialog second = show(DialogEnum.UPDATE_FAILD, "");
        assertEquals("Disk full", shadowOf(second).getMessage().toString());
        assertTrue(second.isShowing());
        DialogTipsManager.getInstance().dismiss();
        assertFalse(second.isShowing());
    }

    @Test
    public void continueButtonsLeadOnToTheLoadingFlow() throws Exception {
        // The served version "1" means no update is needed, so the ANDROID_SDK_LOW continue button
        // leads straight through the resource copy to PLAYING.
        HttpServer server = serveUpdate(Map.of("version", "1".getBytes(),
                "update.zip", Files.readAllBytes(Paths.get("stubs/update-server/update.zip"))));
        try {
            show(DialogEnum.ANDROID_SDK_LOW, "").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitUntil(() -> GameManager.onGoing(GameManager.GameStatus.PLAYING));
            assertTrue(new File(GameContext.PATH_SDCARD_RES, "readme.txt").exists());

            // The UPDATE confirm button then starts the download of update.zip; the wait ends once
            // update.txt has been unpacked.
            show(DialogEnum.UPDATE, "").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> new File(GameContext.PATH_SDCARD_RES, "update.txt").exists());
        } finally {
            // Stopped in finally so that a timed-out wait doesn't leave the port bound for later
            // tests.
            server.stop(0);
        }
    }
}
