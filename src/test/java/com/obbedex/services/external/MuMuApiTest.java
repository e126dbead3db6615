/*
 * Walks the public MuMuApi calls through a Robolectric activity: init, login by screen and by
 * saved token, cancel, logout, wrong password, payment and quit. Init and logout results are kept
 * as strings in events, and login results as MuMuLoginInfo in logins, so tests check order by
 * comparing lists. setUp initialises before each test, so "init" is the first entry whenever init
 * succeeds.
 */
package com.obbedex.services.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.obbedex.services.data.DataManager;
import com.obbedex.services.util.Res;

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
public class MuMuApiTest {

    private final MuMuApi api = MuMuApi.getInstance();
    private final List<MuMuLoginInfo> logins = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Host.server();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api.init(game, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailed() {
                events.add("init failed");
            }
        });
        api.setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
    }

    private void login() {
        api.login(game, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                logins.add(info);
            }
        });
    }

    @Test
    public void loginScreenThenSignInAgainByToken() throws Exception {
        assertEquals("init", events.get(0));
        login();
        // signIn fills and submits the login screen and returns it; the callback arrives later,
        // hence the wait.
        Activity screen = Host.signIn("mumu1", "pw1");
        Host.await(() -> logins.size() == 1);
        MuMuLoginInfo info = logins.get(0);
        assertEquals(0, info.getCode());
        assertNotNull(info.getUserToken());
        assertNotNull(info.getGameUserToken());
        assertTrue(screen.isFinishing());
        assertEquals("mumu1", DataManager.getInstance().getCurrentLogin().getUsername());

        // The second login uses the stored token: no activity is started, and the uid matches the
        // first login.
        login();
        Host.await(() -> logins.size() == 2);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, logins.get(1).getCode());
        assertEquals(info.getUid(), logins.get(1).getUid());
    }

    @Test
    public void backOnTheLoginScreenCancels() throws Exception {
        login();
        Activity screen = Host.launchStarted();
        // Pressing back on the screen answers the callback at once with code 1 and finishes the
        // screen.
        screen.onBackPressed();
        assertEquals(1, logins.get(0).getCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutThenAWrongPasswordKeepsTheScreen() throws Exception {
        login();
        Host.signIn("mumu2", "right");
        Host.await(() -> logins.size() == 1);
        api.logout(game);
        // Logout is reported to the global callback and clears the current login in DataManager.
        assertEquals("logout", events.get(events.size() - 1));
        assertFalse(DataManager.getInstance().getCurrentLogin().isLogin());

        login();
        Activity screen = Host.launchStarted();
        // The account field keeps the last user name after logout, so only the password is typed.
        EditText account = (EditText) screen.findViewById(Res.id.first_input_layout).findViewById(Res.id.edit_text);
        assertEquals("mumu2", account.getText().toString());
        Host.type(screen, Res.id.second_input_layout, "wrong");
        Host.click(screen, Res.id.loading_button);
        Host.await(() -> "账号或密码错误".equals(Host.toast()));
        // A wrong password leaves the screen open and sends no callback, so logins still holds
        // only the first entry.
        assertFalse(screen.isFinishing());
        assertEquals(1, logins.size());
    }

    @Test
    public void payIsUnpaidUntilTheOrderIsMarkedPaid() throws Exception {
        login();
        Host.signIn("mumu3", "pw");
        Host.await(() -> logins.size() == 1);
        List<Integer> results = new ArrayList<>();
        MuMuPayCallback callback = new MuMuPayCallback() {
            @Override
            public void onFinished(int code) {
                results.add(code);
            }
        };
        // Both calls reuse mumu-order-1, giving code 1 while it is unpaid and 0 once markPaid has
        // been called on the server.
        api.pay(game, "mumu-order-1", "gem", "宝石", "6.0", "http://127.0.0.1/notify", "", "", "", callback);
        Host.await(() -> results.size() == 1);
        Host.server().markPaid("mumu-order-1");
        api.pay(game, "mumu-order-1", "gem", "宝石", "6.0", "http://127.0.0.1/notify", "", "", "", callback);
        Host.await(() -> results.size() == 2);
        assertEquals(List.of(1, 0), results);
    }

    @Test
    public void quitAsksForConfirmation() {
        MuMuQuitCallback callback = new MuMuQuitCallback() {
            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onConfirm() {
                events.add("confirm");
            }
        };
        // Each quit shows its own dialog, so the latest one is taken each time: positive confirms
        // and negative cancels.
        api.quit(game, callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        api.quit(game, callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets any callback queued by the clicks run before the list is compared.
        Host.idleFor(0);
        assertEquals(List.of("init", "confirm", "cancel"), events);
    }
}
