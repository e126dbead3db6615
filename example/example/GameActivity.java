/*
 * Drives the plug-in the way a game would: onCreate runs the splash and then initialises the
 * plug-in with this activity. StartGame calls login, pay and exit from outside. pay sends one
 * fixed order as a JSONObject of string values. exit gives the plug-in a listener that finishes
 * the activity only on confirmation.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.jiuwan.sdk.callback.ExitListener;
import com.jw.sdk.all.AllPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's part: one activity that makes the JiuWan host's calls on the plug-in.
 */
public class GameActivity extends Activity {

    private final AllPlugin plugin = new AllPlugin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin.splashAction(this);
        plugin.initActivity(this);
    }

    public void login() {
        plugin.login(this);
    }

    public void pay() throws JSONException {
        // The amount is put as the string "600", not as a number, like every other value in this
        // order.
        plugin.pay(new JSONObject().put("order", "game-order-1").put("product_id", "gem60")
                .put("product_name", "60宝石").put("amount", "600")
                .put("notify_url", "http://127.0.0.1/notify").put("extend", "role=1"));
    }

    public void exit() {
        plugin.onExit(new ExitListener() {
            @Override
            public void onConfirm() {
                System.out.println("game: exit confirmed");
                // Only a confirmed exit closes the activity; onCancel leaves it running.
                finish();
            }

            @Override
            public void onCancel() {
                System.out.println("game: exit cancelled");
            }
        });
    }
}
