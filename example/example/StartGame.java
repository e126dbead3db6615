/*
 * Runs the whole game flow in one Robolectric test: it starts the local server, builds
 * GameActivity and waits for the plug-in's isInit flag. It then answers the agreement dialogs,
 * logs in, pays and exits. Before each next step it waits on a condition, such as a dialog being
 * shown or a count of ChannelSdkManager log lines, because the plug-in answers later rather than
 * within the call.
 */
package example;

import android.app.AlertDialog;

import com.jw.sdk.all.AllPlugin;
import com.jw.sdk.all.FXTTAlertDialog;
import com.jw.sdk.all.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.Host;

/**
 * Starts the app under Robolectric, the Android host here: the manifest's JiuWanApplication, then
 * the game's activity, with the stand-in server on this machine. It plays the user: it agrees,
 * signs in, pays and confirms the exit. The log lines of ChannelSdkManager and
 * ChannelListenerContainer are what the JiuWan host receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void play() throws Exception {
        // Sends android.util.Log output to stdout so the plug-in's log lines show in the test
        // output.
        ShadowLog.stream = System.out;
        // Started before the activity is built, because GameActivity's onCreate already starts the
        // splash and init.
        Host.server();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Host.launchStarted();
        Host.await(() -> AllPlugin.isInit);
        Host.idleFor(1000);

        System.out.println("user: agrees (the agreement texts come from assets when their host is unreachable)");
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof FXTTAlertDialog);
        // First the button inside the FXTTAlertDialog, then the negative button of whichever
        // AlertDialog is latest after that click.
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_btn_realname_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        System.out.println("user: signs in as player");
        game.login();
        Host.signIn("player", "secret");
        Host.await(() -> Host.logs("ChannelSdkManager").contains("onChannelLogined 1 login success"));

        System.out.println("user: pays 6 yuan (the billing stand-in leaves it unpaid)");
        game.pay();
        // Two ChannelSdkManager lines means the pay result has arrived after the login line
        // awaited above.
        Host.await(() -> Host.logs("ChannelSdkManager").size() == 2);

        System.out.println("user: exits");
        game.exit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(0);
        Host.idleFor(1000);
    }
}
