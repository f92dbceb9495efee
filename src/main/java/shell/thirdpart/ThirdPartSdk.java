/*
 * Contract for a channel SDK adapter: initialization, login and logout, payment, channel id, user
 * info reporting and assorted extras such as sharing, reviews and support. Alongside these it
 * mirrors activity lifecycle, key, result, state and window callbacks, so the host activity can
 * forward each event to whichever implementation it holds.
 */
package shell.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

public interface ThirdPartSdk {
    public void initSDK(Activity activity);

    /**
     * Price is an int paired with a currency string and a buy count; their units are left to the
     * implementation.
     */
    public void pay(Activity activity, String productId, String cpOrderId, int price, String currency, int buyCount);

    public String getChannelId(Activity activity);

    /**
     * loginType is an int whose meaning is defined by each implementation.
     */
    public void login(Activity activity, int loginType);

    public void logout(Activity activity);

    public void onPause(Activity activity);

    public void onResume(Activity activity);

    public void onStart(Activity activity);

    public void onRestart(Activity activity);

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public void onNewIntent(Activity activity,Intent intent);

    public void onConfigurationChanged(Activity activity,Configuration newConfig) ;

    /**
     * Returns a boolean and takes no activity, unlike onActivityResult below, which returns
     * nothing.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Returns a boolean in the manner of Activity.onKeyDown.
     */
    boolean onKeyDown(Activity activity, int keyCode, KeyEvent keyEvent);

    public void onBackPressed();

    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);


    public void onSaveInstanceState(Bundle outState);

    public void onRestoreInstanceState(Bundle savedInstanceState);

    /**
     * Arrays come straight from the system callback and are marked non-null.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    public void onDetachedFromWindow();

    public void onAttachedToWindow();

    /**
     * Generic hook carrying a name, an int code and a JSON string for channel-specific calls.
     */
    public void specialFunctionForChannel(String name,int code, String jsonValue);

    public void submitUserInfo(Activity activity,int type,String userId,String userName,String serverId,String serverName,int userLevel,int VIPLevel ,String customParams ,String faction, String balance ,String role);

    /**
     * needAutoDelImage is passed as a byte flag.
     */
    public void ShareImage(Activity activity, String url, String title, String content, byte needAutoDelImage);

    public void ShowCommentView();

    public void ShowKF(Activity activity,int serverId ,int gameId ,String roleId);

    public void gotoEvaluate(Activity activity,String url ,String cmdGroup , String openid , String openkey , String pf);

}
