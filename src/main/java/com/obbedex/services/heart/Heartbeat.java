/*
 * Checks the session on the main thread, PERIOD after start and then every PERIOD after each
 * reply. An expired session logs the user out through MuMuApi, which stops the beat; any other
 * failure keeps it going. running keeps a reply that arrives after stop from scheduling again.
 */
package com.obbedex.services.heart;

import android.os.Handler;
import android.os.Looper;

import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.util.ApiCallback;

/**
 * Checks the logged-in session with the server every five minutes; a session the server no
 * longer knows is logged out.
 */
public enum Heartbeat {
    INSTANCE;

    /**
     * 5 min = 300000 ms.
     */
    private static final long PERIOD = 5 * 60 * 1000L;

    /**
     * Runs on the main looper, so beats and their replies share the UI thread with start and stop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            ApiClient.getInstance().heartbeat(new ApiCallback<Envelope>(null) {
                @Override
                public void onSuccess(Envelope data) {
                    next();
                }

                @Override
                public void onFailure(int code, String message) {
                    if (code == ApiClient.SESSION_EXPIRED) {
                        // logout calls reset, which calls stop, so no further beat is scheduled.
                        MuMuApi.getInstance().logout(null);
                    } else {
                        next();
                    }
                }
            });
        }
    };

    private void next() {
        if (running) {
            // Checked at every reschedule, so a reply that arrives after stop ends the loop.
            handler.postDelayed(beat, PERIOD);
        }
    }

    public void start() {
        // Removes any pending beat first, so calling start twice never leaves two loops running.
        handler.removeCallbacks(beat);
        running = true;
        next();
    }

    public void stop(boolean exit) {
        running = false;
        handler.removeCallbacks(beat);
    }
}
