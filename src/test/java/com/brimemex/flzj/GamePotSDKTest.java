/*
 * Tests the GamePot channel SDK through MainActivity.THIRD_PART_SDK, the instance a freshly
 * launched activity creates in setUp. The effects are checked through logs: calls reaching the
 * native side under Java2C's tag, GamePot's own tag, and packages queued by Adjust. Delayed work
 * is driven by advancing the main looper's clock, and work on the worker and GLThread threads is
 * awaited with waitUntil. The tests cover login with and without a remembered channel, logout,
 * payment, user-info events, the store link, the back key, chat visibility and activity results.
 */
package com.brimemex.flzj;

import static com.brimemex.flzj.ShellTestSupport.adjustQueued;
import static com.brimemex.flzj.ShellTestSupport.logs;
import static com.brimemex.flzj.ShellTestSupport.nativeCalls;
import static com.brimemex.flzj.ShellTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.brimemex.framework.base.device.DeviceUtils;

import io.gamepot.common.GamePot;
import io.gamepot.common.GamePotPurchaseInfo;
import io.gamepot.common.GamePotPurchaseListener;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;

/** Each channel call as the native side makes it, through the instance the start created. */
@RunWith(RobolectricTestRunner.class)
public class GamePotSDKTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = ShellTestSupport.start();
        activity = controller.get();
    }

    /**
     * An account reaches the native side as a setAccountString call, so these entries show each
     * account handed on.
     */
    private List<String> accountsHandedOn() {
        return nativeCalls().stream().filter(call -> call.startsWith("setAccountString(")).collect(Collectors.toList());
    }

    @Test
    public void loginWithNoLastChannelOpensNativeLoginAndShowsNoticeOnce() {
        // Called twice to show that each login opens the native Google login, while the notice is
        // shown only on the first.
        MainActivity.THIRD_PART_SDK.login(activity, 0);
        MainActivity.THIRD_PART_SDK.login(activity, 0);

        assertEquals(2, nativeCalls().stream().filter(call -> call.startsWith("OpenSdkLogin(google)")).count());
        assertEquals(1, logs(GamePot.TAG).stream().filter("showNotice"::equals).count());
        // GAME_LOGIN stays true because the login has not finished; no account exists yet, so
        // USER_LOGIN is false.
        assertTrue(GameContext.GAME_LOGIN);
        assertFalse(GameContext.USER_LOGIN);
    }

    @Test
    public void forcedGoogleLoginHandsAccountOnAfterDelayAndLaterLoginIsSilent() throws Exception {
        // Submitting user info with type 10 and empty fields marks the user logged in, as
        // USER_LOGIN shows at once.
        MainActivity.THIRD_PART_SDK.submitUserInfo(activity, 10, "", "", "", "", 0, 0, "", "", "", "");
        assertTrue(GameContext.USER_LOGIN);
        // Nothing arrives by 700 ms, but it does by 800 ms, so the account is handed on after a
        // delay that falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(accountsHandedOn().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> accountsHandedOn().size() == 1);

        String call = accountsHandedOn().get(0);
        // The suffix proves the call ran on GameManager's GLThread rather than the main thread.
        assertTrue(call, call.endsWith(" on GLThread"));
        JSONObject account = account(call);
        assertEquals("korea", account.getString("pf"));
        assertEquals("gamePotGp", account.getString("pfSub"));
        // The mac field carries the per-device UUID that DeviceUtils keeps in preferences.
        assertEquals(DeviceUtils.getDeviceUUID(activity), account.getString("mac"));
        waitUntil(() -> adjustQueued("lob4mw"));

        // A later login reuses the remembered channel: it hands on the same userId with a new
        // token and never opens the native login.
        MainActivity.THIRD_PART_SDK.login(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitUntil(() -> accountsHandedOn().size() == 2);
        JSONObject again = account(accountsHandedOn().get(1));
        assertEquals(account.getString("userId"), again.getString("userId"));
        assertFalse(account.getString("token").equals(again.getString("token")));
        assertFalse(nativeCalls().stream().anyMatch(c -> c.startsWith("OpenSdkLogin")));
    }

    private static JSONObject account(String call) throws Exception {
        // The encoded JSON lies between "setAccountString(" and the first ')'; URL-decoding it
        // yields the account object.
        String encoded = call.substring("setAccountString(".length(), call.indexOf(')'));
        return new JSONObject(URLDecoder.decode(encoded, StandardCharsets.UTF_8.name()));
    }

    @Test
    public void logoutTellsNativeSideTheAccountChanged() {
        MainActivity.THIRD_PART_SDK.submitUserInfo(activity, 10, "", "", "", "", 0, 0, "", "", "", "");
        MainActivity.THIRD_PART_SDK.logout(activity);

        // Logout reaches the native side on GLThread and clears USER_LOGIN, so the next login
        // opens the native Google login again.
        waitUntil(() -> nativeCalls().contains("accountChange() on GLThread"));
        assertFalse(GameContext.USER_LOGIN);
        MainActivity.THIRD_PART_SDK.login(activity, 0);
        assertTrue(nativeCalls().stream().anyMatch(call -> call.startsWith("OpenSdkLogin(google)")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void payAnswersUnpaidAndAPaidPurchaseTracksRevenue() throws Exception {
        // Before any purchase result, the SDK answers the order with a PopupHintTip saying gem_100
        // was not paid.
        MainActivity.THIRD_PART_SDK.pay(activity, "gem_100", "order-1", 1100, "KRW", 1);
        assertTrue(nativeCalls().stream().anyMatch(call -> call.startsWith("PopupHintTip(알 림, Purchase of gem_100 was not paid")));

        // Reads GamePot's private purchaseListener by reflection so the test can report a
        // successful purchase itself.
        Field field = GamePot.class.getDeclaredField("purchaseListener");
        field.setAccessible(true);
        GamePotPurchaseListener<GamePotPurchaseInfo> listener = (GamePotPurchaseListener<GamePotPurchaseInfo>) field.get(GamePot.getInstance());
        listener.onSuccess(new GamePotPurchaseInfo() {
            @Override
            public String getPrice() {
                // The price string "1.5" ends up as Adjust revenue 1.50000 in the order's
                // currency, KRW, under the token c7ccxd.
                return "1.5";
            }
        });
        waitUntil(() -> adjustQueued("event(1.50000 KRW, 'c7ccxd')"));
    }

    @Test
    public void submitUserInfoTracksLevelEventsAndLogsTheCharacter() {
        // Type 3 with level 20 queues the Adjust event jfxtu1; the type 2 call below logs the
        // character's level, server id and player id.
        MainActivity.THIRD_PART_SDK.submitUserInfo(activity, 3, "r1", "Hero", "s1", "Server", 20, 0, "", "", "", "");
        waitUntil(() -> adjustQueued("jfxtu1"));

        MainActivity.THIRD_PART_SDK.submitUserInfo(activity, 2, "r1", "", "s1", "Server", 7, 0, "", "", "", "");
        assertTrue(logs(GamePot.TAG).contains("characterInfo {level=7, server_id=s1, player_id=r1}"));
    }

    @Test
    public void showCommentViewOpensTheStoreListing() {
        MainActivity.THIRD_PART_SDK.ShowCommentView();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.gamepub.by.g", intent.getDataString());
    }

    @Test
    public void backKeyGoesToNativeWhilePlayingAndShowsExitDialogOtherwise() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the status is LOADING, back is consumed and opens the exit dialog titled
        // EXIT_GAME_TITLE.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.EXIT_GAME_TITLE), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();

        // Once PLAYING, back posts keycodeBack to the native side, which needs the idle below, and
        // shows no dialog.
        GameManager.getInstance().startGame();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nativeCalls().stream().anyMatch(call -> call.startsWith("keycodeBack()")));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void chatFollowsVisibilityAndActivityResultsReachGamePot() {
        // After launch only "chat start" is logged; pausing and stopping the activity logs "chat
        // stop".
        assertEquals(List.of("chat start"), logs(GamePot.TAG).stream().filter(line -> line.startsWith("chat")).collect(Collectors.toList()));
        controller.pause().stop();
        assertTrue(logs(GamePot.TAG).contains("chat stop"));

        // Request 9001 with RESULT_OK (-1) reaches both GamePot's handler and the channel's
        // onActivityResult.
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
        assertTrue(logs(GamePot.TAG).contains("onActivityResult 9001 -1"));
        assertTrue(logs(GamePot.TAG).contains("channel onActivityResult 9001 -1"));
    }
}
