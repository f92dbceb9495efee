/*
 * A main-looper handler through which the shell posts work to the UI thread; message 3 makes the
 * loading view download and unpack the update, and other messages are ignored.
 */
package shell.gamelib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The shell's main-thread handler. Message 3 downloads and installs the update.
 */
public class GameHandler extends Handler {
    public static final int MSG_DOWNLOAD_UPDATE = 3;

    public GameHandler() {
        super(Looper.getMainLooper());
    }

    public void sendMsg(int what) {
        sendEmptyMessage(what);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DOWNLOAD_UPDATE) {
            GameContext.WELCOM_AND_LOADING_VIEW.downloadUpdate();
        }
    }
}
