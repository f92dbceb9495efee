/*
 * Stand-in for GamePot's sign-in service (not served by any registry here). Sign-in succeeds for
 * a channel that was added, with a member id kept per device and a fresh token, and remembers
 * the last channel until logout or member deletion.
 */
package io.gamepot.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import io.gamepot.channel.google.signin.GamePotGoogleSignin;
import io.gamepot.common.GamePot;
import io.gamepot.common.GamePotCommonListener;
import io.gamepot.common.GamePotError;

public class GamePotChannel {
    private static final String PREFS = "gamepot_channel";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
    private static final GamePotChannel INSTANCE = new GamePotChannel();

    private final Map<GamePotChannelType, GamePotGoogleSignin> channels = new EnumMap<>(GamePotChannelType.class);
    private SharedPreferences prefs;

    public static GamePotChannel getInstance() {
        return INSTANCE;
    }

    public void addChannel(Activity activity, GamePotChannelType type, GamePotGoogleSignin channel) {
        prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        channels.put(type, channel);
    }

    public GamePotChannelType getLastLoginType() {
        return prefs == null ? GamePotChannelType.NONE
                : GamePotChannelType.valueOf(prefs.getString(KEY_LAST_LOGIN_TYPE, GamePotChannelType.NONE.name()));
    }

    public void login(Activity activity, GamePotChannelType type, GamePotChannelListener<GamePotUserInfo> listener) {
        if (!channels.containsKey(type)) {
            listener.onFailure(new GamePotError("The " + type + " channel was not added."));
            return;
        }
        String memberId = prefs.getString(KEY_MEMBER_ID, UUID.randomUUID().toString());
        prefs.edit().putString(KEY_MEMBER_ID, memberId).putString(KEY_LAST_LOGIN_TYPE, type.name()).commit();
        Log.i(GamePot.TAG, "login " + type + " " + memberId);
        listener.onSuccess(new GamePotUserInfo(memberId, UUID.randomUUID().toString()));
    }

    public void logout(Activity activity, GamePotCommonListener listener) {
        prefs.edit().remove(KEY_LAST_LOGIN_TYPE).commit();
        listener.onSuccess();
    }

    public void deleteMember(Activity activity, GamePotCommonListener listener) {
        prefs.edit().remove(KEY_LAST_LOGIN_TYPE).remove(KEY_MEMBER_ID).commit();
        listener.onSuccess();
    }

    /**
     * In this stub the method only logs. The real GamePot channel takes the sign-in activity's
     * result here to finish a Google sign-in.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(GamePot.TAG, "channel onActivityResult " + requestCode + " " + resultCode);
    }

    public void onDestroy() {
        channels.clear();
    }
}
