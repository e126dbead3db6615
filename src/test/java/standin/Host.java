/*
 * Test helpers that drive a Robolectric app through its screens and wait for its network work. One
 * StandInServer is shared by all callers: server() starts it lazily on the port of the app's
 * configured base URL, passing the app id and key from resources, and it keeps running until
 * stopServer(). await() and idleFor() run the paused main looper, and every click helper idles it
 * afterwards so the results of the click are already applied when it returns. The remaining
 * helpers launch the activity last started, fill input layouts, read toasts and logs, and serve
 * fixed text over a throwaway HTTP server.
 */
package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jw.sdk.all.R;
import com.sun.net.httpserver.HttpServer;
import com.obbedex.services.util.Res;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The test's side of the host: the stand-in server on the settings' port, started activities,
 * the main looper and the logs.
 */
public final class Host {

    /**
     * Kept across tests until stopServer(), so accounts and sessions created on it carry over
     * between tests.
     */
    private static StandInServer server;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The running stand-in server, started on first use. */
    public static StandInServer server() throws Exception {
        // The port comes from mumu_base_url, so the app's unchanged requests reach this server.
        if (server == null) {
            server = new StandInServer(app().getString(R.string.mumu_base_url),
                    app().getString(R.string.yofun_app_id), app().getString(R.string.yofun_app_key));
        }
        return server;
    }

    public static void stopServer() {
        // Only valid after server(); with no running server the field is null and this throws
        // NullPointerException.
        server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds, waiting for background requests. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Uses a real-time deadline because background requests run on real threads, which idling
        // the main looper does not speed up.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that becomes true on the last poll still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public static void idleFor(long millis) {
        // Advances the looper's simulated clock and runs posts that fall due within millis,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates and resumes the activity most recently started, as the system would. */
    public static Activity launchStarted() throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // launched only once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume to visible, and the idle
        // that follows runs work posted while it resumed.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, so such a view also
        // fails the assertion.
        assertTrue("no view " + id, view != null && view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the edit_text of the input layout with this id. */
    public static void type(Activity activity, int layoutId, String text) {
        ((EditText) activity.findViewById(layoutId).findViewById(Res.id.edit_text)).setText(text);
    }

    /** Signs in on the login screen that was just started. */
    public static Activity signIn(String account, String password) throws Exception {
        // Launches whatever activity was started last, so call this only right after the action
        // that opened the login screen.
        Activity screen = launchStarted();
        type(screen, Res.id.first_input_layout, account);
        type(screen, Res.id.second_input_layout, password);
        click(screen, Res.id.loading_button);
        return screen;
    }

    /** Clicks the view that shows this text. */
    public static void clickText(Activity activity, String text) {
        // Searches only the activity's own window, so text inside a dialog, which has its own
        // window, is not found.
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view with " + text, view != null && view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Matches the whole text exactly and searches depth first in child order, so the first
        // match wins; "OK" does not match "OK!".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Serves this text at the URL it gives, as a download server would. */
    public static String serveText(String text) throws Exception {
        // Port 0 lets the OS pick a free port, which is read back into the URL. Each call starts
        // its own server.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = text.getBytes("UTF-8");
            // The length is the UTF-8 byte count rather than the character count; "é" is one
            // character but two bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The messages logged under a tag, in order. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Keeps only the message text, in logging order; the level and any throwable are
            // dropped.
            messages.add(item.msg);
        }
        return messages;
    }
}
