/*
 * Walks PermissionsManager's storage and microphone flows on a MainActivity started through
 * ShellTestSupport.start, with or without the storage permissions granted. Each step idles the
 * main looper and checks the newest dialog's message and the label of the button it presses. It
 * then answers the permission request the way the system does, by sending a result back to the
 * activity. The outcome is read from a success counter fed by the callback, from the last
 * permission request and from the activities the code started.
 */
package shell.support;

import static com.brimemex.flzj.ShellTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.brimemex.flzj.MainActivity;
import com.brimemex.flzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private int successes;

    /**
     * Counts callback runs; JUnit makes a new instance for each test, so the count starts at 0.
     */
    private final PermissionsManager.PermissionCallBack callBack = () -> successes++;

    private static AlertDialog latestDialog(MainActivity activity, int messageId) {
        // Idles first so that dialogs posted to the main looper are shown before
        // getLatestAlertDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int which, int labelId) {
        // The button label is checked too, since the same message comes with different buttons:
        // confirm, request or settings.
        assertEquals(dialog.getContext().getString(labelId), dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the pending permission request as the system does. */
    private static void answer(MainActivity activity, String[] permissions, int... results) {
        // requestPermissions goes out as an activity start for result. The answer returns on that
        // same intent, with the names and their results in matching order.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static void settingsScreenExists(MainActivity activity) {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "AppDetails";
        // Registers an activity for this app's details settings screen, so the settings intent
        // resolves and the settings button has somewhere to go.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)), settings);
    }

    @Test
    public void grantedStorageAnswersAtOnceWithoutADialog() {
        MainActivity activity = start(STORAGE).get();
        PermissionsManager.initPermission(activity, callBack);

        // With both permissions granted, the callback runs during initPermission itself.
        assertEquals(1, successes);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedStorageOffersARetryThenSettingsAndReturningWithTheGrantContinues() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        settingsScreenExists(activity);
        PermissionsManager.initPermission(activity, callBack);
        click(latestDialog(activity, R.string.permission_init_message_1), AlertDialog.BUTTON_POSITIVE, R.string.permission_message_confirm);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With rationale allowed, the user may still be asked. The denial therefore leads to a
        // retry dialog that requests again, with request code 100.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answer(activity, STORAGE, DENIED, DENIED);
        AlertDialog retry = latestDialog(activity, R.string.permission_init_message_1);
        click(retry, AlertDialog.BUTTON_POSITIVE, R.string.permission_message_request);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // No rationale after a denial is how the system marks a permanent refusal, so the dialog
        // now offers the settings screen.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        answer(activity, STORAGE, DENIED, DENIED);
        click(latestDialog(activity, R.string.permission_init_message_1), AlertDialog.BUTTON_POSITIVE, R.string.permission_message_setting);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, successes);

        // Granting while in settings and then coming back through pause and resume is what finally
        // runs the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        controller.pause().resume();
        assertEquals(1, successes);
    }

    @Test
    public void exitFinishesTheActivity() {
        MainActivity activity = start().get();
        PermissionsManager.initPermission(activity, callBack);
        click(latestDialog(activity, R.string.permission_init_message_1), AlertDialog.BUTTON_NEGATIVE, R.string.permission_message_cancel);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void microphoneGrantAnswersAndDenialOffersSettingsUntilGranted() {
        ActivityController<MainActivity> controller = start(STORAGE);
        MainActivity activity = controller.get();
        settingsScreenExists(activity);
        PermissionsManager.audioPermission(activity, callBack);
        click(latestDialog(activity, R.string.permission_audio_message_1), AlertDialog.BUTTON_POSITIVE, R.string.permission_message_confirm);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(activity, new String[]{Manifest.permission.RECORD_AUDIO}, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, successes);

        // answer grants nothing in the shadow application, so a second call finds the microphone
        // still not granted and asks again.
        PermissionsManager.audioPermission(activity, callBack);
        click(latestDialog(activity, R.string.permission_audio_message_1), AlertDialog.BUTTON_POSITIVE, R.string.permission_message_confirm);
        answer(activity, new String[]{Manifest.permission.RECORD_AUDIO}, DENIED);
        // A denial then shows the second microphone message with a settings button, and the
        // callback doesn't run.
        click(latestDialog(activity, R.string.permission_audio_message_2), AlertDialog.BUTTON_POSITIVE, R.string.permission_message_setting);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, successes);

        // Returning without granting leaves the count at 1.
        controller.pause().resume();
        assertEquals(1, successes);
    }
}
