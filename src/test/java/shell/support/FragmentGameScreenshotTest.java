/*
 * Adds a FragmentGameScreenshot to a launched MainActivity and checks its views and the native
 * calls its buttons make. Setup writes a real 64×36 PNG to the cache folder and gives its path to
 * the fragment before it is added, so the image view has something to decode. Native calls are
 * read from ShellTestSupport.nativeCalls, and every recorded call must name GLThread as its
 * thread.
 */
package shell.support;

import static com.brimemex.flzj.ShellTestSupport.launch;
import static com.brimemex.flzj.ShellTestSupport.nativeCalls;
import static com.brimemex.flzj.ShellTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.flzj.MainActivity;
import com.brimemex.flzj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentGameScreenshotTest {
    private MainActivity activity;
    private FragmentGameScreenshot fragment;

    @Before
    public void setUp() throws Exception {
        activity = launch();
        File image = new File(activity.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        fragment = new FragmentGameScreenshot();
        fragment.path = image.getPath();
    }

    private void add() {
        // The commit is asynchronous; idling the main looper makes the fragment's view exist
        // before the test reads it.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment, FragmentGameScreenshot.FRAGMENT_TAG).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    private List<String> glCalls(int count) {
        // Waits for at least count calls, since they arrive from the GL thread, then checks that
        // each one ends with " on GLThread".
        waitUntil(() -> nativeCalls().size() >= count);
        nativeCalls().forEach(call -> assertTrue(call, call.endsWith(" on GLThread")));
        return nativeCalls();
    }

    @Test
    public void showsTheImageAndItsButtonsReachTheNativeSide() {
        add();
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.screenshot_image)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(View.GONE, view(R.id.sc_text_title_name).getVisibility());

        view(R.id.sc_image_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isHidden());
        // split(" on ")[0] drops the thread suffix so that only the method names are compared.
        assertEquals(List.of("onPhotoShowCloseClicked()"), glCalls(1).stream().map(call -> call.split(" on ")[0]).toList());

        view(R.id.sc_icon_up_save).performClick();
        view(R.id.sc_icon_share_friend).performClick();
        // Save and share each call their own native method and then the close method. Added to the
        // close from the first click, that makes five calls in all.
        assertEquals(List.of("onPhotoShowCloseClicked()", "onSaveToAlbumClicked()", "onPhotoShowCloseClicked()",
                "onShareToFriendClicked()", "onPhotoShowCloseClicked()"), glCalls(5).stream().map(call -> call.split(" on ")[0]).toList());
    }

    @Test
    public void congratulationTitleAutoSavesAndTheCountdownShows() {
        // needUpLoad with titleType 0 shows the congratulation title and image, hides the save
        // icon and saves on its own, once.
        fragment.needUpLoad = true;
        fragment.titleType = 0;
        fragment.titleText = "Level 10!";
        add();

        assertEquals("Level 10!", ((TextView) view(R.id.sc_text_title_name)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.sc_image_gongxi).getVisibility());
        assertEquals(View.GONE, view(R.id.sc_icon_up_save).getVisibility());
        assertEquals(List.of("onSaveToAlbumClicked() on GLThread"), glCalls(1));

        fragment.setAutoCloseCountDown("5");
        assertEquals("5", ((TextView) view(R.id.sc_auto_close_count_down)).getText().toString());
    }
}
