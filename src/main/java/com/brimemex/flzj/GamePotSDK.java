/*
 * Connects the game shell to GamePot for Google sign-in, purchases, notices, chat and member
 * deletion, and reports milestones as Adjust events. initSDK must run first: it sets up GamePot,
 * registers the Google channel and the shared purchase listener, and fills GameContext fields that
 * later code reads. login either resumes the last channel or asks native code to open its own
 * login screen. On success, goLogin builds a JSON account string and hands it to native code on
 * the GL thread after a delay. The GAME_LOGIN and USER_LOGIN flags in GameContext are the shared
 * state that login, goLogin and logout change.
 */
package com.brimemex.flzj;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.brimemex.framework.base.device.DeviceUtils;

import io.gamepot.channel.GamePotChannel;
import io.gamepot.channel.GamePotChannelListener;
import io.gamepot.channel.GamePotChannelType;
import io.gamepot.channel.GamePotUserInfo;
import io.gamepot.channel.google.signin.GamePotGoogleSignin;
import io.gamepot.common.GamePot;
import io.gamepot.common.GamePotChat;
import io.gamepot.common.GamePotCommonListener;
import io.gamepot.common.GamePotError;
import io.gamepot.common.GamePotNoticeDialog;
import io.gamepot.common.GamePotPurchaseInfo;
import io.gamepot.common.GamePotPurchaseListener;
import io.gamepot.common.GamePotSendLog;
import io.gamepot.common.GamePotSendLogCharacter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.Java2C;
import shell.support.DialogTipsManager;
import shell.thirdpart.ThirdPartSdk;

/**
 * Implements the shell's ThirdPartSdk contract; many callbacks are left empty or return fixed
 * defaults.
 */
public class GamePotSDK implements ThirdPartSdk{
    /**
     * Cleared on the first login call, so the GamePot notice dialog opens at most once for each
     * instance of this class.
     */
    private boolean isFirstLogin = true;

    @Override
    public void initSDK(Activity activity) {
        // Passes the application context, so this setup does not keep a reference to the activity
        // itself.
        GamePot.getInstance().setup(activity.getApplicationContext());
        // Google is the only channel registered here; both the resumed login and the type 10 path
        // in submitUserInfo sign in through it.
        GamePotChannel.getInstance().addChannel(activity, GamePotChannelType.GOOGLE, new GamePotGoogleSignin());
        // One listener serves every purchase that pay() starts, and results arrive here
        // asynchronously.
        GamePot.getInstance().setPurchaseListener(new GamePotPurchaseListener<GamePotPurchaseInfo>() {
            @Override
            public void onSuccess(GamePotPurchaseInfo result) {
                //获取购买订单
                GamePot.getInstance().getPurchaseDetailList();
                // The price string from GamePot is parsed as a float and reported as revenue in
                // KRW; for example, a price of "1200" becomes 1200.0 KRW on the event.
                AdjustEvent event = new AdjustEvent("c7ccxd");
                event.setRevenue(Float.parseFloat(result.getPrice()), "KRW");
                Adjust.trackEvent(event);
            }

            @Override
            public void onFailure(GamePotError error) {
                // Failures show a native hint popup with a fixed Korean title and the SDK's
                // message.
                Java2C.PopupHintTip("알 림", error.getMessage());
            }

            // A cancelled purchase sends no popup and no event.
            @Override
            public void onCancel() {
            }
        });
        // Other shell code reads these fields; CHANNEL_BI_KEY is later sent as pfSub in the JSON
        // that goLogin builds.
        GameContext.SDK_INIT_SUCCESS = true;
        GameContext.SDK_INIT_FAIL = false;
        GameContext.CHANNEL_BI_KEY = "gamePotGp";
        GameContext.CHANNEL_SUB = "google";
}

    @Override
    public void login(Activity activity, int loginType) {
        // NONE means there is no stored sign-in, so the native login screen opens instead of a
        // silent channel login.
        GamePotChannelType type = GamePotChannel.getInstance().getLastLoginType();
        if (type != GamePotChannelType.NONE) {
            GamePotChannel.getInstance().login(activity, type, new GamePotChannelListener<GamePotUserInfo>() {
                @Override
                public void onSuccess(GamePotUserInfo result) {
                    // The member id and token become the userId and token fields of the account
                    // JSON.
                    goLogin(result.getMemberid(), result.getToken());
                }

                @Override
                public void onFailure(GamePotError error) {
                    Java2C.PopupHintTip("알 림", error.getMessage());
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Native code shows its own login screen for the google channel; this branch does not
            // call GamePot at all.
            Java2C.OpenSdkLogin("google");
        }
        // These flags are set right after the asynchronous login starts, before its callback runs;
        // goLogin later flips them to GAME_LOGIN false and USER_LOGIN true.
        GameContext.GAME_LOGIN = true;//登录没有结束
        GameContext.USER_LOGIN = false;//登录没有结束
        if (isFirstLogin) {
            isFirstLogin = false;
            // The scheme callback is empty, so any scheme that the notice dialog reports is
            // ignored.
            GamePot.getInstance().showNotice(activity, new GamePotNoticeDialog.onSchemeListener() {
                @Override
                public void onReceive(String scheme) {

                }
            });
        }
    }

    /**
     * Shared success path for the resumed login and the forced Google login; it marks the user as
     * logged in, refreshes the device id and packages the credentials for native code.
     */
    private void goLogin(String memberId, String token) {
        GameContext.GAME_LOGIN = false;
        GameContext.USER_LOGIN = true;
        GameContext.NEW_DEVICE_ID = DeviceUtils.getDeviceUUID(GameContext.CONTEXT);
        JSONObject json = new JSONObject();
        try {
            json.put("pf", "korea");
            json.put("os", 2);
            json.put("userId", memberId);
            json.put("token", token);
            json.put("pfSub", GameContext.CHANNEL_BI_KEY);
            // The mac field carries the value just stored in NEW_DEVICE_ID.
            json.put("mac", GameContext.NEW_DEVICE_ID);
            final String loginInfos = json.toString();
            // Encoding and hand-off run 800 ms later on the shared handler; the JSON text is
            // captured in a final local so the runnable can use it.
            GameContext.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // URL-encoding turns braces, quotes and colons into escapes; for example,
                        // {"os":2} becomes %7B%22os%22%3A2%7D before native code receives it.
                        final String accountStr = URLEncoder.encode(loginInfos, "UTF-8");
                        // The native setter runs on the GL thread, while the encoding runs on the
                        // handler's thread.
                        GameManager.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Java2C.setAccountString(accountStr);
                            }
                        });
                        // If encoding throws, both the native hand-off above and this login event
                        // are skipped.
                        Adjust.trackEvent(new AdjustEvent("lob4mw"));
                    } catch(UnsupportedEncodingException e){
                        Log.e("[NELO2]", e.getMessage());
                    }
                }
            }, 800L);
        } catch (JSONException e) {
            // On a JSON failure nothing is posted, so native code gets no account string for this
            // login, although the flags were already switched.
            Log.e("[NELO2]", e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        // Both outcomes reset the flags to the not-logged-in state; only success also tells native
        // code on the GL thread that the account changed.
        GamePotChannel.getInstance().logout(activity, new GamePotCommonListener() {
            @Override
            public void onSuccess() {
                GameContext.GAME_LOGIN = true;//登录没有结束
                GameContext.USER_LOGIN = false;
                GameManager.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Java2C.accountChange();
                    }
                });
            }

            @Override
            public void onFailure(GamePotError error) {
                Java2C.PopupHintTip("알 림", error.getMessage());
                GameContext.GAME_LOGIN = true;//登录没有结束
                GameContext.USER_LOGIN = false;
            }
        });
    }

    @Override
    public void pay(Activity activity, String productId, String cpOrderId, int price, String currency, int buyCount) {
        // Only the product id reaches GamePot; the outcome comes back through the purchase
        // listener set in initSDK.
        GamePot.getInstance().purchase(productId);
    }

    @Override
    public void submitUserInfo(Activity activity, int type, String userId, String userName, String serverId, String serverName, int userLevel, int VIPLevel, String customParams, String faction, String balance, String role) {
        //角色数据记录
        JSONObject json = new JSONObject();
        try {
            json.put("roleid", userId);
            json.put("serverid", serverId);
            json.put("level", userLevel);
            json.put("vip", String.valueOf(VIPLevel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // type selects the action: 3 is a level-up, 2 sends character info, 1 is role creation, 10
        // signs in with Google and 13 deletes the member; 4 and any other value do nothing here.
        if(type == 3){
            //升级
            if(userLevel == 20){
                // Only the exact levels listed send an event; a level between them, such as 30,
                // sends nothing.
                Adjust.trackEvent(new AdjustEvent("jfxtu1"));
            }else if(userLevel == 40){
                Adjust.trackEvent(new AdjustEvent("shoqvj"));
            }else if(userLevel == 60){
                Adjust.trackEvent(new AdjustEvent("ckpo7k"));
            }else if(userLevel == 80){
                Adjust.trackEvent(new AdjustEvent("3ekek3"));
            }else if(userLevel == 100){
                Adjust.trackEvent(new AdjustEvent("yz0f2j"));
            }else if(userLevel == 121){
                Adjust.trackEvent(new AdjustEvent("jfxtu1"));
            }else if(userLevel == 141){
                Adjust.trackEvent(new AdjustEvent("jcpnb0"));
            }else if(userLevel == 161){
                Adjust.trackEvent(new AdjustEvent("lgajle"));
            }else if(userLevel == 181){
                Adjust.trackEvent(new AdjustEvent("4l14gx"));
            }else if(userLevel == 202){
                Adjust.trackEvent(new AdjustEvent("m9r4js"));
            }else if(userLevel == 222){
                Adjust.trackEvent(new AdjustEvent("ewzdp1"));
            }else if(userLevel == 242){
                Adjust.trackEvent(new AdjustEvent("tyw0py"));
            }else if(userLevel == 262){
                Adjust.trackEvent(new AdjustEvent("qphurt"));
            }else if(userLevel == 283){
                Adjust.trackEvent(new AdjustEvent("1sx8xl"));
            }else if(userLevel == 303){
                Adjust.trackEvent(new AdjustEvent("1tu5hv"));
            }else if(userLevel == 323){
                Adjust.trackEvent(new AdjustEvent("wrgbln"));
            }else if(userLevel == 343){
                Adjust.trackEvent(new AdjustEvent("unmxzf"));
            }else if(userLevel == 364){
                Adjust.trackEvent(new AdjustEvent("56ghuf"));
            }else if(userLevel == 384){
                Adjust.trackEvent(new AdjustEvent("dhqa4c"));
            }

        }else if(type == 4) {
        }else if(type == 2) {
            // Each optional field is added only when non-empty, but the level is always added as
            // text, so level 0 is sent as "0".
            GamePotSendLogCharacter gamePotSendLogCharacter = new GamePotSendLogCharacter();
            if (!TextUtils.isEmpty(userName)) {
                // 角色名
                gamePotSendLogCharacter.put(GamePotSendLogCharacter.NAME, userName);
            }
            // 等级
            gamePotSendLogCharacter.put(GamePotSendLogCharacter.LEVEL, String.valueOf(userLevel));

            if (!TextUtils.isEmpty(serverId)) {
                // ServerId
                gamePotSendLogCharacter.put(GamePotSendLogCharacter.SERVER_ID, serverId);
            }

            if (!TextUtils.isEmpty(userId)) {
                // 角色Id
                gamePotSendLogCharacter.put(GamePotSendLogCharacter.PLAYER_ID, userId);
            }
            GamePotSendLog.characterInfo(gamePotSendLogCharacter);
        }else if(type == 1) {
            Adjust.trackEvent(new AdjustEvent("bg1355"));//创角
        }else if(type == 10){
            // Unlike login(), this always uses the Google channel regardless of the last login
            // type, and it reuses goLogin on success.
            GamePotChannel.getInstance().login(activity, GamePotChannelType.GOOGLE, new GamePotChannelListener<GamePotUserInfo>() {
                @Override
                public void onSuccess(GamePotUserInfo result) {
                    goLogin(result.getMemberid(), result.getToken());
                }

                @Override
                public void onFailure(GamePotError error) {
                    Java2C.PopupHintTip("알 림", error.getMessage());
                }

                @Override
                public void onCancel() {
                }
            });
        }else if(type == 13){
            //注销
            GamePotChannel.getInstance().deleteMember(activity, new GamePotCommonListener() {
                // A successful deletion has no follow-up here; only failures show a popup.
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(GamePotError error) {
                    Java2C.PopupHintTip("알 림", error.getMessage());
                }
            });
        }
    }

    /**
     * Reads the web view from GameContext, so that field must be set before this runs.
     */
    @Override
    public void ShowCommentView() {
        // The market scheme opens this app's store listing.
        GameContext.GAME_WEB_VIEW.loadUrl("market://details?id=" + BuildConfig.APPLICATION_ID);
    }

    @Override
    public void ShowKF(Activity activity, int iType, int nFrom, String uid) {
    }

    @Override
    public void ShareImage(Activity activity, String imageUri, String linkUri, String image_xyz, byte needAutoDelImage) {

    }

    @Override
    public void gotoEvaluate(Activity activity, String uri, String title, String buttonText1, String buttonText2, String buttonText3) {

    }

    @Override
    public String getChannelId(Activity activity) {
        // Callers get null here, not a channel id, and must handle that case.
        return null;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false reports the result as unhandled here; onActivityResult below is where
        // results are passed on to GamePot.
        return false;
    }

    @Override
    public void specialFunctionForChannel(String fnc, int nCode, String jsonValue) {

    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onDetachedFromWindow() {
    }

    /**
     * While the game is playing, the back action goes to native code on the UI thread; otherwise
     * the exit-game dialog opens. It returns true for every key code it is given, so each key
     * event passed here counts as consumed.
     */
    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent keyEvent) {
        if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
            GameContext.CONTEXT.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Java2C.keycodeBack();
                }
            });
        } else {
            DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.EXIT_GAME, DialogTipsManager.DialogEnum.EXIT_GAME.getMessage());
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onStart(Activity activity) {
        // Chat starts here and stops in onStop, so it runs only between the activity's start and
        // stop.
        GamePotChat.getInstance().start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
        GamePotChat.getInstance().stop();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Tears down the GamePot and channel singletons that initSDK set up.
        GamePot.getInstance().onDestroy();
        GamePotChannel.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to both GamePot and its channel manager; only the channel manager also
        // receives the activity.
        GamePot.getInstance().onActivityResult(requestCode, resultCode, data);
        GamePotChannel.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
