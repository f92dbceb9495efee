package shell.gamelib;

import android.app.Activity;
import android.content.SharedPreferences;

import shell.support.UpdateRelatedEnum;

/**
 * The shell's shared state. The launcher activity fills it in onCreate; the support classes and
 * the channel SDK read and write it.
 */
public class GameContext {
    public static Activity CONTEXT;
    public static GameHandler HANDLER;
    public static SharedPreferences SHELL_SP;
    public static int WIDTH;
    public static int HEIGHT;
    /** Where the game's resources live on the device: the bundled ones copied, then updates. */
    public static String PATH_SDCARD_RES;
    public static WelcomAndLoadingView WELCOM_AND_LOADING_VIEW;
    public static GameWebView GAME_WEB_VIEW;
    public static UpdateRelatedEnum UPDATE_TYPE;

    public static boolean SDK_INIT_SUCCESS;
    public static boolean SDK_INIT_FAIL;
    public static String CHANNEL_BI_KEY;
    public static String CHANNEL_SUB;
    /** True while a login has not finished. */
    public static boolean GAME_LOGIN;
    public static boolean USER_LOGIN;
    public static String NEW_DEVICE_ID;
}
