/*
 * Gates app startup on storage permissions and later audio use on microphone permission, using
 * Android runtime permission requests and dialogs. Each entry point stores its callback and
 * permission array in static fields, then either calls success at once when nothing is denied or
 * shows a non-cancelable explanation dialog whose confirm button starts the system request. The
 * host activity must forward onRequestPermissionsResult and onResume here. The result handler
 * branches on request code to call success or show retry, settings or exit dialogs, and onResume
 * re-checks after a trip to app settings. Only the latest request is tracked, since each call
 * overwrites the shared callback.
 */
package shell.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.brimemex.flzj.R;

import java.util.ArrayList;
import java.util.List;

import shell.gamelib.GameContext;

public class PermissionsManager {

    /**
     * Request code for the storage pair; onRequestPermissionsResult branches on it, and the retry
     * dialog reuses it for its second request.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Request code for the audio request; a result with any code other than these two matches no
     * case and is ignored.
     */
    private static final int REQUEST_AUDIO_CODE = 101;
    private static final int REQUEST_CODE_1 = 102;

    /**
     * Set only after the settings screen was actually started; onResume acts on it once and clears
     * it, so an ordinary resume does nothing.
     */
    private static boolean SETTING = false;

    /**
     * Callback of the most recent request, replaced by each initPermission or audioPermission call
     * and never cleared, so results and resumes always reach the latest caller.
     */
    private static PermissionCallBack CALL_BACK;

    /**
     * The permissions of the latest request, set beside CALL_BACK; onResume checks these.
     */
    private static String[] CALL_BACK_PERMISSIONS;

    /**
     * Storage permissions requested at startup; onResume tells the two flows apart by comparing
     * CALL_BACK_PERMISSIONS to this exact array reference.
     */
    private static String[] requestPermission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * 初始化权限
     */
    public static void initPermission(final Context context, PermissionCallBack callBack) {
        // Stored before the check so the later result handler and onResume can reach it.
        CALL_BACK = callBack;
        // The shared array itself is stored, which is what makes onResume's reference test pick
        // the startup message.
        CALL_BACK_PERMISSIONS = requestPermission;
        // hasPermissions returns the denied subset, so an empty list means both are granted and
        // success runs synchronously with no dialog.
        if (hasPermissions(context, requestPermission).isEmpty()) {
            CALL_BACK.success();
        } else {
            // The context must be an Activity, because the dialog's buttons cast it to one.
            requestPermissionAlertDialog(context, context.getString(R.string.permission_init_message_1), REQUEST_CODE, requestPermission);
        }
    }

    /**
     * 音频权限
     */
    public static void audioPermission(final Context context, PermissionCallBack callBack) {
        CALL_BACK = callBack;

        // A fresh array on each call, so it never equals requestPermission by reference and
        // onResume picks the audio message for it.
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        CALL_BACK_PERMISSIONS = permissions;
        if (hasPermissions(context, permissions).isEmpty()) {
            CALL_BACK.success();
        } else {
            requestPermissionAlertDialog(context, context.getString(R.string.permission_audio_message_1), REQUEST_AUDIO_CODE, permissions);
        }
    }

    /**
     * 开始请求权限
     */
    private static void requestPermissionAlertDialog(final Context context, String msg, final int requestCode, final String[] requestPermissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the user must choose: confirm starts the system request, cancel
        // finishes the activity.
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.permission_message_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The grant result arrives later in onRequestPermissionsResult under this
                // requestCode.
                ActivityCompat.requestPermissions((Activity) context, requestPermissions, requestCode);
            }
        });
        builder.setNegativeButton(context.getString(R.string.permission_message_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.activityFinish((Activity) context);
            }
        });
        builder.show();
    }

    /**
     * 请求权限结果回调
     */
    public static void onRequestPermissionsResult(final Context context, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_AUDIO_CODE:
                // The audio request holds one permission, so only the first result is read; an
                // empty results array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CALL_BACK.success();
                } else {
                    failAlertDialog(context, context.getString(R.string.permission_audio_message_2));
                }
                break;
            case REQUEST_CODE:
                // Both storage results must be granted; fewer than two entries gives false. For
                // example {GRANTED, DENIED} yields false and leads to one of the two failure
                // dialogs.
                boolean permission = grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (permission) {
                    CALL_BACK.success();
                } else {
                    // The rationale check is true after a plain denial, so asking again is
                    // offered; it is false after the user chose not to be asked again, so only
                    // settings or exit remain.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        failRequestAgainAlertDialog(context, context.getString(R.string.permission_init_message_1));
                    } else {
                        failSettingsOrExitAlertDialog(context, context.getString(R.string.permission_init_message_1));
                    }
                }
                break;
        }

    }

    /**
     * 权限失败处理（去设置）
     */
    private static void failAlertDialog(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
        builder.setCancelable(false);
        builder.setMessage(msg);
        // Opens this app's details page in system settings; SETTING is set only if some activity
        // resolves the intent, otherwise the dialog simply closes and nothing follows.
        builder.setPositiveButton(context.getString(R.string.permission_message_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    SETTING = true;
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.permission_message_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This only closes the dialog. The callback does not fire and the app keeps
                // running, unlike the exit button in failSettingsOrExitAlertDialog.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 权限失败处理（重新请求）
     */
    private static void failRequestAgainAlertDialog(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
        builder.setCancelable(false);
        builder.setMessage(msg);
        // Always re-requests the storage pair with REQUEST_CODE, so this dialog fits only the
        // startup flow and its answer loops back through the same result branch.
        builder.setPositiveButton(context.getString(R.string.permission_message_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, requestPermission, REQUEST_CODE);
            }
        });
        builder.setNegativeButton(context.getString(R.string.permission_message_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.activityFinish((Activity) context);
            }
        });
        builder.show();
    }

    /**
     * 权限失败处理（去设置）
     */
    private static void failSettingsOrExitAlertDialog(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT);
        builder.setCancelable(false);
        builder.setMessage(msg);
        // Same settings jump as failAlertDialog; the difference is the negative button, which
        // finishes the activity instead of just closing.
        builder.setPositiveButton(context.getString(R.string.permission_message_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    SETTING = true;
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.permission_message_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.activityFinish((Activity) context);
            }
        });
        builder.show();
    }


    /**
     * The only callback is success; denials never reach the caller and are handled entirely by the
     * dialogs here.
     */
    public static interface PermissionCallBack {
        public void success();
    }

    /**
     * Call this from the activity's onResume. It re-checks the permissions of the request that led
     * to settings.
     */
    public static void onResume(Context context) {
        // Nothing to do unless a settings trip was started and a callback exists to notify.
        if (!SETTING || CALL_BACK == null) {
            return;
        }
        // Cleared before the check so a later resume does not re-run this, even if the permissions
        // are still denied.
        SETTING = false;
        if (hasPermissions(context, CALL_BACK_PERMISSIONS).isEmpty()) {
            CALL_BACK.success();
        } else {
            // A fresh denial shows the settings dialog again, whose settings button sets SETTING
            // anew and repeats this check on the next resume.
            failAlertDialog(context, context.getString(CALL_BACK_PERMISSIONS == requestPermission ? R.string.permission_init_message_1 : R.string.permission_audio_message_2));
        }
    }

    /**
     * 获取指定权限状态
     */
    public static List<String> hasPermissions(Context context, String[] requestPermission) {
        // Collects denied permissions in input order, checked against this process's own pid and
        // uid; an empty input array returns an empty list, which callers read as all granted.
        List<String> permissions = new ArrayList<String>();
        for (int i = 0; i < requestPermission.length; i++) {
            int checkPermission = context.checkPermission(requestPermission[i], android.os.Process.myPid(), android.os.Process.myUid());
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(requestPermission[i]);
            }
        }
        return permissions;
    }
}
