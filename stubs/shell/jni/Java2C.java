/*
 * Stand-in for the native game engine's JNI entry points. The engine is not part of this
 * project; each method here logs its call under the tag "Java2C" in place of the native code.
 */
package shell.jni;

import android.util.Log;

public class Java2C {
    public static final String TAG = "Java2C";

    private static void called(String call) {
        Log.i(TAG, call + " on " + Thread.currentThread().getName());
    }

    public static void PopupHintTip(String title, String message) {
        called("PopupHintTip(" + title + ", " + message + ")");
    }

    public static void OpenSdkLogin(String channel) {
        called("OpenSdkLogin(" + channel + ")");
    }

    public static void setAccountString(String account) {
        called("setAccountString(" + account + ")");
    }

    public static void accountChange() {
        called("accountChange()");
    }

    public static void keycodeBack() {
        called("keycodeBack()");
    }

    public static void onPhotoShowCloseClicked() {
        called("onPhotoShowCloseClicked()");
    }

    public static void onSaveToAlbumClicked() {
        called("onSaveToAlbumClicked()");
    }

    public static void onShareToFriendClicked() {
        called("onShareToFriendClicked()");
    }
}
