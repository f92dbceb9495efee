package shell.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

/**
 * Contract for a channel SDK. The host activity forwards its lifecycle, input, activity result and
 * permission callbacks to the matching methods.
 */
public interface ThirdPartSdk {
    public void initSDK(Activity activity);

    public void pay(Activity activity, String info, String arg1, int arg2, String arg3, int orderInfo);

    public String getChannelId(Activity activity);

    public void login(Activity activity, int typeid);

    public void logout(Activity activity);

    public void onPause(Activity activity);

    public void onResume(Activity activity);

    public void onStart(Activity activity);

    public void onRestart(Activity activity);

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public void onNewIntent(Activity activity,Intent arg2);

    public void onConfigurationChanged(Activity activity,Configuration arg2) ;

    boolean handleActivityResult(int arg0, int arg1, Intent arg2);

    /**
     * This mirrors Activity.onKeyDown, where returning true means the key event was consumed.
     */
    boolean onKeyDown(Activity activity, int arg0, KeyEvent arg1);

    public void onBackPressed();

    public void onActivityResult(Activity activity,int arg0, int arg1, Intent arg2);


    public void onSaveInstanceState(Bundle arg0);

    public void onRestoreInstanceState(Bundle arg0);

    /**
     * This receives the same arrays the activity got. Both are marked as never null.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    public void onDetachedFromWindow();

    public void onAttachedToWindow();

    public void specialFunctionForChannel(String name,int code, String arg2);

    public void submitUserInfo(Activity activity,int gameid,String ServerId,String ServerName,String Roleid,String Rolename,int RoleUpgrade,int extra1 ,String extra2 ,String extra3, String extra4 ,String extra5);

    public void ShareImage(Activity activity, String url, String title, String content, byte arg3);

    public void ShowCommentView();

    public void ShowKF(Activity activity,int serverId ,int gameId ,String roleId);

    public void gotoEvaluate(Activity activity,String url ,String cmdGroup , String openid , String openkey , String pf);

}
