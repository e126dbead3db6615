/*
 * Robolectric tests that drive AllPlugin against the server that Host provides. setUp builds a
 * plain activity as the game, stores a GAME_SIGN value and attaches the plugin. Each test then
 * runs the splash and, where needed, a sign-in. The plugin's answers are checked through the log
 * lines that Host collects by tag. tearDown destroys the plugin after every test.
 */
package com.jw.sdk.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.jiuwan.sdk.callback.ExitListener;
import com.netease.yofun.external.Api;
import com.obbedex.services.data.DataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AllPluginTest {

    private Activity game;
    private AllPlugin plugin;

    @Before
    public void setUp() throws Exception {
        // Sets up the server before the activity and plugin exist; payGoesThroughTheHubOrder
        // reaches the same server through this call later.
        Host.server();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so the GAME_SIGN value is already stored when initActivity
        // runs.
        game.getSharedPreferences(FActivityBase.FILE_CONF_NAME, 0).edit().putString(FActivityBase.GAME_SIGN, "1").commit();
        plugin = new AllPlugin();
        plugin.initActivity(game);
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that has already called onDestory itself.
        plugin.onDestory(game);
    }

    private void splash() throws Exception {
        // isInit is static, so it is reset here; otherwise init from an earlier test would count.
        AllPlugin.isInit = false;
        plugin.splashAction(game);
        // The splash is the activity the plugin started; it must be finishing one second after
        // init.
        Activity splash = Host.launchStarted();
        // Waits until the plugin reports init, then lets the splash's delayed close run.
        Host.await(() -> AllPlugin.isInit);
        Host.idleFor(1000);
        assertTrue(splash.isFinishing());
    }

    private void login(String name) throws Exception {
        splash();
        plugin.login(game);
        // Completes the started sign-in screen with this name and the password pw.
        Host.signIn(name, "pw");
        // The sign-in counts as done only once this success line is logged.
        Host.await(() -> Host.logs("ChannelSdkManager").contains("onChannelLogined 1 login success"));
    }

    private JSONObject payData(String order, String amount) throws Exception {
        // amount must be a whole-number string: "600" works, while "6.00" makes pay throw
        // NumberFormatException.
        return new JSONObject().put("order", order).put("product_id", "gem60").put("product_name", "60宝石")
                .put("amount", amount).put("notify_url", "http://127.0.0.1/notify").put("extend", "role=1");
    }

    @Test
    public void loginBeforeInitFails() {
        AllPlugin.isInit = false;
        plugin.login(game);
        // Without init, login answers at once with code 2, and that is the only line logged under
        // this tag.
        assertEquals(List.of("onChannelLogined 2 init fail"), Host.logs("ChannelSdkManager"));
    }

    @Test
    public void loginAfterTheSplashGivesTheLoginData() throws Exception {
        login("jw1");
        JSONObject data = plugin.getLoginData();
        // The login data holds the uid that DataManager has as current and the channel token from
        // Api.
        assertEquals(DataManager.getInstance().getCurrentUid(), data.getString("uid"));
        assertEquals(Api.getInstance().getInfo().getChannelToken(), data.getString("token"));
    }

    @Test
    public void aCancelledLoginGivesThree() throws Exception {
        splash();
        plugin.login(game);
        // Backing out of the started sign-in screen reports code 3 with the plugin's own message
        // text.
        Host.launchStarted().onBackPressed();
        Host.await(() -> Host.logs("ChannelSdkManager").contains("onChannelLogined 3 login canel"));
    }

    @Test
    public void logoutReachesTheHost() throws Exception {
        login("jw2");
        plugin.logout();
        // Logout reaches the host only as result 7, with nothing else logged under that tag.
        assertEquals(List.of("onResult 7"), Host.logs("ChannelListenerContainer"));
    }

    @Test
    public void payGoesThroughTheHubOrder() throws Exception {
        login("jw3");
        plugin.pay(payData("jw-order-1", "600"));
        // An unpaid order ends as cancel, code 3; once the server marks the same order paid,
        // paying again ends as success, code 1.
        Host.await(() -> Host.logs("ChannelSdkManager").contains("onChannelPay 3 pay cancel"));
        Host.server().markPaid("jw-order-1");
        plugin.pay(payData("jw-order-1", "600"));
        Host.await(() -> Host.logs("ChannelSdkManager").contains("onChannelPay 1 pay success"));
        // A decimal amount fails at once, inside pay, rather than through a callback.
        assertThrows(NumberFormatException.class, () -> plugin.pay(payData("jw-order-2", "6.00")));
    }

    @Test
    public void exitAnswersTheListenerASecondLater() throws Exception {
        splash();
        List<String> answers = new ArrayList<>();
        ExitListener listener = new ExitListener() {
            @Override
            public void onConfirm() {
                answers.add("confirm");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };
        // The negative button means cancel, but the answer comes late: nothing after idling 0 ms,
        // and cancel only after 1000 ms.
        plugin.onExit(listener);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idleFor(0);
        assertTrue(answers.isEmpty());
        Host.idleFor(1000);
        plugin.onExit(listener);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button gives confirm after the same second, so the answers arrive as
        // cancel, then confirm.
        Host.idleFor(0);
        Host.idleFor(1000);
        assertEquals(List.of("cancel", "confirm"), answers);
    }

    @Test
    public void extrasVersionRealNameAndDestroy() {
        // Login and pay extras both carry the same channel_sdk_version.
        assertEquals("3.2.9", plugin.getLoginExt().get("channel_sdk_version"));
        assertEquals("3.2.9", plugin.getPayExt().get("channel_sdk_version"));
        List<Integer> codes = new ArrayList<>();
        // verifyRealName answers synchronously with code 1, since no idling comes before the
        // check.
        plugin.verifyRealName((code, msg) -> codes.add(code));
        assertEquals(List.of(1), codes);
        plugin.onDestory(game);
        // onDestory finishes the game activity itself.
        assertTrue(game.isFinishing());
    }
}
