/*
 * Drives the user center opened from the floating button over the game: its five-item menu, saved
 * accounts, password and phone binding, the pay password, and the forgotten-password path on the
 * login screen. The helpers chain together. login signs an account in, userCenter opens the center
 * and a menu item, top reads the fragment shown, and sms fetches the code the server sent.
 * bindPhone identifies the user and binds a number, while forgotten and resetAndSignIn reset a
 * password by phone. Toasts are awaited as the sign that a server call has returned.
 */
package com.obbedex.services.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obbedex.services.api.ApiClient;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.extra.ExtraFragment;
import com.obbedex.services.usercenter.payment.password.SetPayPasswordFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Res;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private final MuMuApi api = MuMuApi.getInstance();
    private final List<MuMuLoginInfo> logins = new ArrayList<>();
    private final List<String> logouts = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Host.server();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api.init(game, new com.netease.yofun.wrapper.PackInApiImpl.MuMuInitCallbackAdapter());
        api.setMuMuGlobalEventCallback(() -> logouts.add("logout"));
    }

    private void login(String name, String password) throws Exception {
        // Counting from the size before the call makes the wait hold for this login, however many
        // came earlier in the test.
        int before = logins.size();
        api.login(game, logins::add);
        Host.signIn(name, password);
        Host.await(() -> logins.size() > before);
    }

    /** Clicks the floating button over the game and opens the menu item. */
    private Activity userCenter(int item) throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The floating button is taken as the last child of the content view, so it must be the
        // latest view added there.
        content.getChildAt(content.getChildCount() - 1).performClick();
        Activity center = Host.launchStarted();
        // A negative item opens the center without choosing a menu entry.
        if (item >= 0) {
            ListView menu = center.findViewById(Res.id.menu_list);
            // The item is clicked with the adapter's id, as the list itself would do, and idling
            // lets the fragment change take place before top is read.
            menu.performItemClick(null, item, menu.getAdapter().getItemId(item));
            Host.idleFor(0);
        }
        return center;
    }

    private static Fragment top(Activity host) {
        // The shown screen is whatever fragment the support fragment manager holds in
        // android.R.id.content.
        return ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Asks for an SMS code with the captcha button in the layout and gives the code sent. */
    private static String sms(Activity activity, int layoutId, String phone) throws Exception {
        activity.findViewById(layoutId).findViewById(Res.id.captcha_button).performClick();
        Host.await(() -> "验证码已发送".equals(Host.toast()));
        // The toast marks that the code was sent; the code itself is then read from the server for
        // that phone.
        return Host.server().smsCode(phone);
    }

    /** Identifies by password and binds the phone; the center closes afterwards. */
    private void bindPhone(String password, String phone) throws Exception {
        // Menu item 2 opens BindPhoneAndSetPasswordFragment; 绑定手机 asks for the password before
        // BindPhoneFragment appears.
        Activity center = userCenter(2);
        Host.clickText(center, "绑定手机");
        Host.type(center, Res.id.second_input_layout, password);
        Host.click(center, Res.id.loading_button);
        Host.await(() -> top(center) instanceof BindPhoneFragment);
        Host.type(center, Res.id.first_input_layout, phone);
        Host.type(center, Res.id.second_input_layout, sms(center, Res.id.second_input_layout, phone));
        Host.click(center, Res.id.loading_button);
        Host.await(() -> "手机绑定成功".equals(Host.toast()));
        assertEquals(phone, DataManager.getInstance().getCurrentLogin().getMobile());
        // A successful bind finishes the center, so callers open it again for their next step.
        assertTrue(center.isFinishing());
    }

    @Test
    public void theMenuListsFiveItemsThatOpenTheirScreens() throws Exception {
        login("uc1", "pw");
        Activity center = userCenter(-1);
        assertEquals(5, ((ListView) center.findViewById(Res.id.menu_list)).getAdapter().getCount());
        // Screens are listed in menu order, and back after each one returns to the menu so the
        // next index can be clicked.
        Class<?>[] screens = {AccountListFragment.class, DetailsFragment.class,
                BindPhoneAndSetPasswordFragment.class, OptionsFragment.class, ExtraFragment.class};
        for (int i = 0; i < screens.length; i++) {
            ListView menu = center.findViewById(Res.id.menu_list);
            menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            Host.idleFor(0);
            assertEquals(screens[i], top(center).getClass());
            center.onBackPressed();
            Host.idleFor(0);
        }
    }

    @Test
    public void savedAccountsSwitchExpireAndGiveWayToAnother() throws Exception {
        login("uc2", "pw");
        // LaunchActivity.launch with 1 opens the login screen for a further account while uc2
        // stays saved, so the list then has two entries.
        com.obbedex.services.activity.LaunchActivity.launch(game, 1, null);
        Host.signIn("uc3", "pw");
        Host.await(() -> "uc3".equals(DataManager.getInstance().getCurrentLogin().getUsername()));
        Activity accounts = userCenter(0);
        ListView list = accounts.findViewById(Res.id.account_list);
        assertEquals(2, list.getAdapter().getCount());

        // Entry 0 is uc2, and choosing it switches the current login; the activity started by the
        // switch is read before the next step.
        list.performItemClick(null, 0, 0);
        Host.await(() -> "切换账号成功".equals(Host.toast()));
        assertEquals("uc2", DataManager.getInstance().getCurrentLogin().getUsername());
        Host.launchStarted();

        // Signing uc3 in again directly through ApiClient ends its saved session. Choosing its
        // entry afterwards removes it from the list and from DataManager, and opens a login screen
        // already filled with uc3.
        ApiClient.getInstance().login("uc3", "pw", new ApiCallback<JSONObject>(null) {
            @Override
            public void onSuccess(JSONObject data) {
                logouts.add("uc3 elsewhere");
            }
        });
        Host.await(() -> logouts.contains("uc3 elsewhere"));
        list.performItemClick(null, 1, 1);
        Host.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, DataManager.getInstance().getLoginInfos().size());
        Activity relogin = Host.launchStarted();
        assertEquals("uc3", ((EditText) relogin.findViewById(Res.id.first_input_layout).findViewById(Res.id.edit_text)).getText().toString());

        // Other account logs out and opens a login screen with an empty account field.
        Host.click(accounts, Res.id.other_account_button);
        assertTrue(logouts.contains("logout"));
        Activity other = Host.launchStarted();
        assertEquals("", ((EditText) other.findViewById(Res.id.first_input_layout).findViewById(Res.id.edit_text)).getText().toString());
    }

    @Test
    public void identifyByPasswordSetsThePasswordThenBindsAPhone() throws Exception {
        login("uc4", "old");
        Activity center = userCenter(2);
        // Without a bound mobile, 设置密码 asks for the current password first, then shows
        // SetPasswordFragment; after success the screen returns to
        // BindPhoneAndSetPasswordFragment.
        Host.clickText(center, "设置密码");
        Host.type(center, Res.id.second_input_layout, "old");
        Host.click(center, Res.id.loading_button);
        Host.await(() -> top(center) instanceof SetPasswordFragment);
        Host.type(center, Res.id.second_input_layout, "new");
        Host.click(center, Res.id.loading_button);
        Host.await(() -> "密码修改成功".equals(Host.toast()));
        assertEquals(BindPhoneAndSetPasswordFragment.class, top(center).getClass());
        bindPhone("new", "13800000004");
    }

    @Test
    public void aBoundMobileChangesThePasswordAndThePayPasswordByCode() throws Exception {
        login("uc5", "pw");
        bindPhone("pw", "13800000005");
        Activity center = userCenter(2);
        // With a mobile bound, 设置密码 opens ChangePasswordFragment at once, and an SMS code replaces
        // the password step.
        Host.clickText(center, "设置密码");
        assertTrue(top(center) instanceof ChangePasswordFragment);
        Host.type(center, Res.id.code_layout, sms(center, Res.id.code_layout, "13800000005"));
        Host.type(center, Res.id.password_layout, "pw2");
        Host.click(center, Res.id.submit_button);
        Host.await(() -> "密码修改成功".equals(Host.toast()));

        Activity options = userCenter(3);
        Host.clickText(options, "修改支付密码");
        String code = sms(options, Res.id.second_input_layout, "13800000005");
        // This code always differs from the one sent: 111111 if the sent code is 000000, otherwise
        // 000000.
        Host.type(options, Res.id.second_input_layout, "000000".equals(code) ? "111111" : "000000");
        Host.click(options, Res.id.loading_button);
        Host.await(() -> "验证码错误".equals(Host.toast()));
        Host.type(options, Res.id.second_input_layout, code);
        Host.click(options, Res.id.loading_button);
        Host.await(() -> top(options) instanceof SetPayPasswordFragment);
        Host.type(options, Res.id.second_input_layout, "123456");
        Host.click(options, Res.id.loading_button);
        // Setting the pay password returns the center to OptionsFragment, and the toast is read
        // after that.
        Host.await(() -> top(options) instanceof OptionsFragment);
        assertEquals("密码修改成功", Host.toast());
    }

    /** Logs out and opens 忘记密码？ on the login screen that follows. */
    private Activity forgotten() throws Exception {
        // Logging out first makes login show the screen instead of signing in again with the saved
        // token.
        api.logout(game);
        api.login(game, logins::add);
        Activity screen = Host.launchStarted();
        Host.clickText(screen, "忘记密码？");
        return screen;
    }

    /** Sets the password with a code sent to the phone, then signs in with it. */
    private void resetAndSignIn(Activity screen, String phone, String password) throws Exception {
        int before = logins.size();
        Host.type(screen, Res.id.code_layout, sms(screen, Res.id.code_layout, phone));
        Host.type(screen, Res.id.password_layout, password);
        Host.click(screen, Res.id.submit_button);
        Host.await(() -> "密码修改成功".equals(Host.toast()));
        // The same screen is then used to sign in, with the new password typed into
        // second_input_layout; the login that follows must have code 0.
        Host.type(screen, Res.id.second_input_layout, password);
        Host.click(screen, Res.id.loading_button);
        Host.await(() -> logins.size() > before);
        assertEquals(0, logins.get(before).getCode());
    }

    @Test
    public void aForgottenPasswordIsResetByPhoneAfterEmptyFieldsAreRefusedInOrder() throws Exception {
        // The user name is itself a phone number, so the reset can send its code there before any
        // phone is bound.
        login("13900000006", "old");
        Activity screen = forgotten();
        String[] refusals = {"请输入手机号", "请输入验证码", "请输入新密码"};
        int[] fields = {Res.id.phone_layout, Res.id.code_layout, Res.id.password_layout};
        // Each empty submit names the first empty field. Filling that field with x moves the
        // refusal to the next field, in the order phone, code, password.
        for (int i = 0; i < 3; i++) {
            Host.click(screen, Res.id.submit_button);
            assertEquals(refusals[i], Host.toast());
            Host.type(screen, fields[i], "x");
        }
        // The phone field's x is replaced with the real number before a code is requested.
        Host.type(screen, Res.id.phone_layout, "13900000006");
        resetAndSignIn(screen, "13900000006", "reset");

        // After a second number is bound, the reset also works through that number.
        bindPhone("reset", "13900000016");
        resetAndSignIn(forgotten(), "13900000016", "bound");
    }
}
