/*
 * Covers the minor play-time guard behind MuMuApi: online time kept in OnlineTimeStore and its
 * upload, the used-up warning, the few-minutes warning view and the payment limit. Pause and
 * resume of the activity controller move the game to the background and back. minorLogin gives
 * each test a minor account whose stored time has already been uploaded and reset to 0. tearDown
 * exits the api and restores the default time zone, which setUp changes.
 */
package com.obbedex.services.defend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jw.sdk.all.R;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.OnlineTimeStore;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.util.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class DefendManagerTest {

    private final MuMuApi api = MuMuApi.getInstance();
    private final List<MuMuLoginInfo> logins = new ArrayList<>();
    private final List<String> logouts = new ArrayList<>();
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<Activity> controller;
    private Activity game;
    private String appId;

    /**
     * The zone offset is 12 minus the current UTC hour. At 03:00 UTC the zone becomes GMT+9, and
     * at 20:00 UTC it becomes GMT-8; both give a local hour of 12.
     */
    @Before
    public void setUp() throws Exception {
        // Noon on the wall clock, so that the evening rule of checkTimeLimit stays out of the way.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        Host.server();
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        appId = game.getString(R.string.mumu_app_id);
        api.init(game, new com.netease.yofun.wrapper.PackInApiImpl.MuMuInitCallbackAdapter());
        api.setMuMuGlobalEventCallback(() -> logouts.add("logout"));
        controller.pause().resume();
    }

    @After
    public void tearDown() {
        api.exit();
        TimeZone.setDefault(zone);
    }

    /** Signs a new account in, marks it a minor with this much online time kept, signs in again. */
    private String minorLogin(String name, long onlineTime) throws Exception {
        // The first sign-in creates the account as an adult. It is marked a minor on the server
        // only after logout, so the guard applies from the second sign-in on.
        api.login(game, logins::add);
        Host.signIn(name, "pw");
        Host.await(() -> logins.size() == 1);
        String uid = logins.get(0).getUid();
        api.logout(game);
        Host.server().setMinor(name, true);
        OnlineTimeStore.INSTANCE.setOnlineTime(appId, uid, onlineTime);
        api.login(game, logins::add);
        Host.signIn(name, "pw");
        // The time stored before the second sign-in is uploaded at login, so waiting for 0 means
        // the guard has taken it; logins then holds two entries.
        Host.await(() -> OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid) == 0);
        return uid;
    }

    private List<View> warningViews() {
        List<View> views = new ArrayList<>();
        // The warning appears as a view added to the window manager, so views are counted there by
        // type rather than as dialogs.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof WarningView) views.add(view);
        }
        return views;
    }

    @Test
    public void onlineTimeIsKeptAfterTwoMinutesAndUploaded() throws Exception {
        String uid = minorLogin("kid1", 60000);
        // Starting from the 0 left by minorLogin, two minutes of idle give one record of exactly
        // 120000.
        Host.idleFor(120000);
        assertEquals(120000, OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid));
        Host.idleFor(60000);
        controller.pause();
        // The minute since the last record is kept at the pause.
        assertTrue(OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid) >= 180000);
        Host.await(() -> OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid) == 0);
        // An hour in the background is no online time.
        Host.idleFor(3600000);
        controller.resume();
        Host.idleFor(120000);
        assertEquals(120000, OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid));
    }

    @Test
    public void noTimeLeftOpensTheWarningThatLogsOut() throws Exception {
        // 3600000 ms already kept leaves no time, so the login starts MultiLaunchActivity with the
        // used-up message.
        minorLogin("kid2", 3600000);
        Activity warning = Host.launchStarted();
        assertTrue(warning instanceof MultiLaunchActivity);
        assertEquals("您今日的游戏时间已用完，请注意休息。",
                ((TextView) warning.findViewById(Res.id.warning_content)).getText().toString());
        Host.click(warning, Res.id.warning_confirm);
        // There are two logouts: one from the explicit logout inside minorLogin and one from
        // confirming the warning.
        assertEquals(List.of("logout", "logout"), logouts);
        assertFalse(DataManager.getInstance().getCurrentLogin().isLogin());
        assertTrue(warning.isFinishing());
    }

    @Test
    public void fewMinutesLeftShowTheToastOnce() throws Exception {
        // 2760000 ms is 46 minutes, 14 short of the 3600000 that leaves no time, and it produces
        // exactly one warning view at login.
        String uid = minorLogin("kid3", 2760000);
        assertEquals(1, warningViews().size());
        // Storing time again and going through pause, upload and resume must not add a second
        // view.
        OnlineTimeStore.INSTANCE.setOnlineTime(appId, uid, 60000);
        controller.pause();
        Host.await(() -> OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid) == 0);
        controller.resume();
        assertEquals(1, warningViews().size());
    }

    @Test
    public void consumeLimitRefusesAMinorsLargePayment() throws Exception {
        minorLogin("kid4", 60000);
        List<Integer> results = new ArrayList<>();
        // 60.0 is refused with code 3 and the limit toast. 6.0 passes the limit and gets 1, the
        // same code MuMuApiTest sees for an unpaid order.
        api.pay(game, "kid-order", "gem", "宝石", "60.0", "", "", "", "", results::add);
        Host.await(() -> results.size() == 1);
        assertEquals("未成年人单笔充值不得超过50元。", Host.toast());
        api.pay(game, "kid-order", "gem", "宝石", "6.0", "", "", "", "", results::add);
        Host.await(() -> results.size() == 2);
        assertEquals(List.of(3, 1), results);
    }

    @Test
    public void resetAndExitEndTheTimer() throws Exception {
        String uid = minorLogin("kid5", 60000);
        // reset stops the count, so nothing is stored two minutes later.
        api.getHandler().reset();
        Host.idleFor(120000);
        assertEquals(0, OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid));
        // onLoginSuccess with the second login's info starts the count again, and exit stops it,
        // so again nothing is stored.
        api.getHandler().onLoginSuccess(logins.get(1));
        api.exit();
        Host.idleFor(120000);
        assertEquals(0, OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid));
    }

    @Test
    public void closingAWarningWithoutLogoutOnlyCloses() throws Exception {
        // With false, the warning's close button only finishes the activity and sends no logout.
        MultiLaunchActivity.startWarning(game, "<b>提示</b>", false);
        Activity warning = Host.launchStarted();
        Host.click(warning, Res.id.warning_close);
        assertTrue(warning.isFinishing());
        assertTrue(logouts.isEmpty());
    }
}
