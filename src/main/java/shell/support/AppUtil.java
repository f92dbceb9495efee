package shell.support;

import android.app.Activity;
import android.os.StatFs;

import shell.gamelib.GameContext;

public class AppUtil {

    public static void activityFinish(Activity activity) {
        activity.finish();
    }

    /**
     * The string resource with this name, e.g. EXIT_GAME_TITLE.
     */
    public static String getTextString(String name) {
        return GameContext.CONTEXT.getString(GameContext.CONTEXT.getResources().getIdentifier(name, "string", GameContext.CONTEXT.getPackageName()));
    }

    /**
     * True when the file system holding path has at least this many megabytes free.
     */
    public static boolean haveEnoughFree(String path, int megabytes) {
        return new StatFs(path).getAvailableBytes() >= megabytes * 1024L * 1024L;
    }
}
