/*
 * Exercises the hub facade returned by Api.getInstance through a recording HubAction, covering app
 * start, splash init, login verification, payment and error codes. Each callback becomes a short
 * string in events, such as "init 0" or "pay 9002 hub-order-1", so tests assert on order and codes
 * by comparing strings. The facade is one instance shared by all tests. The recorder is therefore
 * registered before each test and unregistered after it, and any field changed by reflection is
 * put back.
 */
package com.netease.yofun.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.NetworkClient;
import com.netease.yofun.plugin.SplashActivity;
import com.obbedex.services.data.DataManager;
import com.privevia.SHSdkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class HubFacadeTest {

    private final HubApi api = Api.getInstance();
    private final List<String> events = new ArrayList<>();
    private final HubAction recorder = new HubAction() {
        @Override
        public void onInit(int code, String msg) {
            events.add("init " + code);
        }

        @Override
        public void onSplash() {
            events.add("splash");
        }

        @Override
        public void onLogin(int code, String msg, UserInfo userInfo) {
            events.add("login " + code);
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }

        @Override
        public void onPay(int code, String msg, PayInfo payInfo) {
            // The order id is read from the PayInfo handed back, so a PayInfo without one shows as
            // "null" in the string.
            events.add("pay " + code + " " + payInfo.getGameOrderId());
        }

        @Override
        public void onQuit(boolean quit) {
        }
    };
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Every test starts with Host.server() called, and tests that stop the server call it
        // again, so each test begins with the server up.
        Host.server();
        api.register(recorder);
    }

    @After
    public void tearDown() {
        api.unregister(recorder);
    }

    private Activity splash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Init is reported asynchronously; after "init 0" arrives, one second of idle lets the
        // splash run on to its end.
        Host.await(() -> events.contains("init 0"));
        Host.idleFor(1000);
        return splash;
    }

    private void verifiedLogin(String name) throws Exception {
        splash();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api.login(game);
        Host.signIn(name, "pw");
        // A successful verification is recorded as "login 0"; the refused case is covered by its
        // own test.
        Host.await(() -> events.contains("login 0"));
    }

    private PayInfo payInfo(String orderId) {
        // All three prices are 600 with CNY, and only the order id varies between calls, so the
        // server's paid mark can target a single order.
        PayInfo info = new PayInfo();
        info.setGameOrderId(orderId);
        info.setGoodsId("gem60");
        info.setGoodsName("60宝石");
        info.setGoodsCount(1);
        info.setGoodsPrice(600);
        info.setOrderPrice(600);
        info.setActualPrice(600);
        info.setCurrency("CNY");
        info.setNotifyUrl("http://127.0.0.1/notify");
        info.setReserved("");
        return info;
    }

    @Test
    public void appStartLoadsTheChannelAndItsHeaders() {
        assertEquals(Host.app(), api.getApplication());
        assertEquals("mumu", api.getInfo().getChannel());
        // The channel and its version reach the network client as X-Param headers at application
        // start, before any activity exists.
        assertEquals("mumu", NetworkClient.getInstance().getHeaders().get("X-Param-channel"));
        assertEquals("3.2.9", NetworkClient.getInstance().getHeaders().get("X-Param-channel-cv"));
    }

    @Test
    @Config(application = SHSdkApplication.class)
    public void theOtherApplicationClassStartsTheHubToo() {
        assertTrue(api.getApplication() instanceof SHSdkApplication);
    }

    @Test
    public void hubSplashInitsThenEndsWithoutAMainActivity() throws Exception {
        Activity splash = splash();
        assertEquals(List.of("init 0", "splash"), events);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // With no main activity to go to, the splash finishes, starts nothing and writes the
        // main-activity warning to the yofun log.
        assertTrue(Host.logs("yofun").contains("Please check main activity name"));
    }

    @Test
    public void aRefusedInitToastsAndRetriesWhenNotPackedIn() throws Exception {
        // packIn is private and set on the shared facade, so the finally block restores true for
        // the tests that follow.
        Field packIn = HubFacade.class.getDeclaredField("packIn");
        packIn.setAccessible(true);
        packIn.set(api, false);
        try {
            Host.stopServer();
            Robolectric.buildActivity(SplashActivity.class).setup();
            // With packIn false and the server stopped, init fails with a toast and no onInit
            // call. Restarting the server and idling one second is enough for a retry to report
            // "init 0".
            Host.await(() -> "初始化失败！请检查网络或参数配置".equals(Host.toast()));
            assertTrue(events.isEmpty());
            Host.server();
            Host.idleFor(1000);
            Host.await(() -> events.contains("init 0"));
        } finally {
            packIn.set(api, true);
        }
    }

    @Test
    public void aVerifiedLoginFillsTheHubUidAndPaysThroughTheHubOrder() throws Exception {
        verifiedLogin("hub1");
        // The hub uid is the current MuMu uid with "hub" in front.
        assertEquals("hub" + DataManager.getInstance().getCurrentUid(), api.getInfo().getHubUid());
        api.pay(game, payInfo("hub-order-1"));
        // The same order is paid twice: the answer is 9002 while the server holds it unpaid, and 0
        // once markPaid has been called.
        Host.await(() -> events.contains("pay 9002 hub-order-1"));
        Host.server().markPaid("hub-order-1");
        api.pay(game, payInfo("hub-order-1"));
        Host.await(() -> events.contains("pay 0 hub-order-1"));
    }

    @Test
    public void aRefusedVerificationLogsOutAndClosesThePayGate() throws Exception {
        splash();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api.login(game);
        // Calling onLogin directly with a token the server never issued makes verification fail,
        // which is recorded as "login 9004".
        UserInfo forged = new UserInfo();
        forged.setUid("10001");
        forged.setToken("forged");
        ((HubAction) api).onLogin(0, "", forged);
        Host.await(() -> events.contains("login 9004"));
        // The logout arrives 400 ms later: there is nothing after 399 ms of idle, and the event
        // appears after one more millisecond.
        Host.idleFor(399);
        assertTrue(!events.contains("logout"));
        Host.idleFor(1);
        assertTrue(events.contains("logout"));
        api.pay(game, payInfo("hub-order-2"));
        // The last event is read without waiting, so the closed pay gate answers synchronously
        // with 9000 and a PayInfo that carries no order id.
        assertEquals("pay 9000 null", events.get(events.size() - 1));
    }

    @Test
    public void serverErrorsMapToHubCodes() throws Exception {
        verifiedLogin("hub2");
        // Once logged out, the server refuses the pay request, which maps to 9004; with the server
        // stopped, the failed call maps to 9000.
        api.logout(game);
        api.pay(game, payInfo("hub-order-3"));
        Host.await(() -> events.contains("pay 9004 hub-order-3"));
        Host.stopServer();
        api.pay(game, payInfo("hub-order-4"));
        Host.await(() -> events.contains("pay 9000 hub-order-4"));
        // The server is restarted here so that later tests find it up.
        Host.server();
    }
}
