/*
 * Tracks how long a logged-in player keeps a bound game activity in the foreground, stores the
 * total per app and user, and enforces minors' play-time limits. bind registers lifecycle
 * callbacks: resume starts a repeating two-minute timer, while pause stores the elapsed stretch
 * and starts WorkService. Each timer tick adds time and checks the clock and total limits.
 * uploadOnlineTime subtracts whatever the server accepted and caches its ScreenTimeEnvelope, which
 * applyScreenTime turns into a forced-logout warning or a one-time short notice. Nothing runs
 * until bind, setLoginInfo and setChildDefendEnabled(true) have all happened, because shouldStop
 * gates every step.
 */
package com.obbedex.services.defend;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.ConsumeLimitEnvelope;
import com.obbedex.services.api.envelope.ScreenTimeEnvelope;
import com.obbedex.services.core.SdkCore;
import com.obbedex.services.core.WorkService;
import com.obbedex.services.data.OnlineTimeStore;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.heart.Heartbeat;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.LogUtil;
import com.obbedex.services.util.ParamUtil;
import com.obbedex.services.view.MessageToast;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DefendManager {

    /**
     * The single shared implementation; all state lives in this one object, and the timer and
     * lifecycle callbacks run on the main looper.
     */
    public static final DefendService INSTANCE = new DefendManagerImpl();

    public static interface DefendService {
        void bind(String cpAppId, Activity activity);
        void setLoginInfo(MuMuLoginInfo loginInfo);
        void setChildDefendEnabled(boolean enabled);

        /**
         * 检查本次消费是否超出限额
         */
        void checkConsumeLimit(String productId, int price, ResultCallback resultCallback);

        void reset();

        void launchWarning(Activity activity, String message, boolean needLogout);
        void stop();

        void uploadOnlineTime(long time);
    }

    /**
     * canConsume is true when the purchase may go ahead; message may be empty, null or a notice to
     * show.
     */
    public static interface ResultCallback {
        void onResult(boolean canConsume, String message);
    }

    private static class DefendManagerImpl implements DefendService {

        private Activity activity;
        private String appId;
        private String userToken;
        private String uid;

        private boolean childDefendEnabled;

        /**
         * Start of the current stretch that has not yet been added to the store, taken from
         * elapsedRealtime, which keeps counting in deep sleep and ignores wall-clock changes.
         */
        private long onlineStartTime;

        /**
         * Ensures WorkService is started only once until an upload result or reset clears the
         * flag.
         */
        private boolean uploading = false;
        private DelayedHandler onlineTimer;
        private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

        /**
         * Each reminder shows at most once per login session; reset clears both flags.
         */
        private boolean reminderShown = false;
        private boolean limitNoticeShown = false;
        private boolean foreground = false;

        private ScreenTimeEnvelope screenTime;

        /**
         * Minutes left, as reported by the server. Until the first successful upload it is
         * Long.MAX_VALUE, and TimeUnit.MINUTES.toMillis then saturates at Long.MAX_VALUE, so the
         * remaining-time check in checkTimeLimit can never trip before that.
         */
        private long remainingTime = Long.MAX_VALUE;

        @Override
        public void bind(String cpAppId, Activity activity) {

            this.appId = cpAppId;
            this.activity = activity;
            onlineTimer = new DelayedHandler();

            // Dropping the old callbacks first keeps a second bind from registering a second set,
            // which would record every pause twice.
            if(lifecycleCallbacks != null){
                SdkCore.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // If the tracked activity is gone or finishing, the first activity to resume
                    // takes over, so tracking follows the game into a new instance.
                    if(DefendManagerImpl.this.activity == null || DefendManagerImpl.this.activity.isFinishing()){
                        DefendManagerImpl.this.activity = activity;
                    }

                    // Only the tracked instance counts; resume and pause events from any other
                    // activity are ignored, so they neither stop nor restart the timer.
                    if(activity.getClass().getName().equals(DefendManagerImpl.this.activity.getClass().getName())
                            && activity.hashCode() == DefendManagerImpl.this.activity.hashCode()) {
                        foreground = true;
                        applyScreenTime();

                        // The start time is taken only when the timer is idle, so background time
                        // is excluded and a resume while a tick is pending keeps the current
                        // stretch.
                        if(onlineTimer != null && onlineTimer.idle){
                            onlineStartTime = SystemClock.elapsedRealtime();
                            scheduleOnlineTimeRecord();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if(DefendManagerImpl.this.activity == null || DefendManagerImpl.this.activity.isFinishing()){
                        DefendManagerImpl.this.activity = activity;
                    }
                    if(activity.getClass().getName().equals(DefendManagerImpl.this.activity.getClass().getName())
                            && activity.hashCode() == DefendManagerImpl.this.activity.hashCode()) {
                        foreground = false;

                        if(onlineTimer != null) {
                            onlineTimer.cancel();
                        }
                        // Saves the time since the last tick or resume; for example, a pause 50 s
                        // after a tick adds 50000 ms.
                        saveOnlineTime(SystemClock.elapsedRealtime() - onlineStartTime);

                        // Every pause hands the current total to WorkService unless a start is
                        // already in flight.
                        startWork(true);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if(activity.getClass().getName().equals(DefendManagerImpl.this.activity.getClass().getName())
                            && activity.hashCode() == DefendManagerImpl.this.activity.hashCode()) {
                        // Ends the session and stops the heartbeat; the lifecycle callbacks stay
                        // registered until stop.
                        reset();
                        Heartbeat.INSTANCE.stop(true);
                    }
                }
            };
            SdkCore.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        @Override
        public void setLoginInfo(MuMuLoginInfo loginInfo) {
            userToken = loginInfo.getUserToken();
            uid = loginInfo.getUid();
            // Starts a new stretch on login. A cached screenTime survives only if it came from the
            // same token; with a null token it is kept here, and applyScreenTime drops it later.
            onlineStartTime = SystemClock.elapsedRealtime();

            if(userToken != null) {
                if (screenTime != null && !userToken.equals(screenTime.getUserToken())) {
                    screenTime = null;
                }
            }
        }

        @Override
        public void setChildDefendEnabled(boolean enabled) {
            LogUtil.info("user child defend enable? " + enabled);
            childDefendEnabled = enabled;

            // Enabling sends the stored total at once, then starts the tick loop; when disabled,
            // both calls return at shouldStop.
            startWork(true);
            scheduleOnlineTimeRecord();
        }

        @Override
        public void launchWarning(Activity activity, String message, boolean needLogout) {
            MultiLaunchActivity.startWarning(activity, message, needLogout);
        }

        @Override
        public void checkConsumeLimit(String productId, int price, final ResultCallback resultCallback) {
            // When child defend is off, purchases are approved immediately with an empty message.
            if(!childDefendEnabled){
                resultCallback.onResult(true, "");
                return;
            }

            ApiClient.getInstance().setConsumeLimit(userToken
                    , productId
                    , price
                    , new ApiCallback<ConsumeLimitEnvelope>(activity) {
                @Override
                public void onError(int errCode, String message) {
                    LogUtil.error("consume limit check error : " + message + " errCode : " + errCode);
                    if (errCode != 0) {
                        MessageToast.show(message);
                    }
                    // A failed check approves the purchase with a null message, so a network error
                    // never blocks payment; the toast appears only for a nonzero errCode.
                    resultCallback.onResult(true, null);
                }

                @Override
                public void onSuccess(ConsumeLimitEnvelope data) {
                    String notice = data.getData().getNotice();
                    // Allowed only when the server gives no notice; any notice text blocks the
                    // purchase and is passed on as the message.
                    resultCallback.onResult(TextUtils.isEmpty(notice), notice);
                }
            });
        }

        @Override
        public void reset() {
            // Clears login, flags and the timer, but keeps appId, activity, screenTime,
            // remainingTime and the stored total; shouldStop then stays true until a new login and
            // enable.
            userToken = null;
            uid = null;
            childDefendEnabled = false;
            reminderShown = false;

            uploading = false;

            limitNoticeShown = false;

            if(onlineTimer != null){
                onlineTimer.cancel();
            }
        }

        @Override
        public void stop() {
            if(onlineTimer != null) {
                onlineTimer.cancel();
            }
            if(lifecycleCallbacks != null) {
                SdkCore.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }

            this.activity = null;
        }

        @UiThread
        private void scheduleOnlineTimeRecord() {
            // Returns while a tick is already pending, so at most one loop runs. Each tick adds
            // the elapsed stretch, checks limits, restarts the stretch and reschedules itself.
            if(shouldStop()) return;
            if(onlineTimer == null || !onlineTimer.idle) return;
            LogUtil.info("record online time start......");
            onlineTimer.postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    // A start time of zero or less was never set, so the stretch counts from now.
                    if(onlineStartTime <= 0){
                        onlineStartTime = SystemClock.elapsedRealtime();
                    }
                    long onlineTime = SystemClock.elapsedRealtime() - onlineStartTime;
                    // 在线时长达到两分钟才记录
                    if(onlineTime >= 120000) {
                        LogUtil.info("record online time end ");
                        saveOnlineTime(onlineTime);

                        checkTimeLimit();
                    }
                    onlineStartTime = SystemClock.elapsedRealtime();
                    scheduleOnlineTimeRecord();
                }
            }, 120000);
        }

        private void saveOnlineTime(long diff) {
            if(shouldStop()) return;
            // Read-add-write per appId and uid; for example, stored 300000 plus 120000 becomes
            // 420000.
            long newTime = OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid) + diff;
            OnlineTimeStore.INSTANCE.setOnlineTime(appId, uid, newTime);
        }

        private void checkTimeLimit() {
            if(shouldStop()) return;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // 当时间达到21:45时
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // From 21:45 to 21:59 the first tick sends time with logout and returns. Later ticks
            // in that window fall through to the total checks. From 22:00 until midnight every
            // tick sends with logout.
            if(hour == 21 && minute >= 45 && !reminderShown) {
                startWork(true);
                reminderShown = true;
                return;
            } else if(hour > 21) {
                startWork(true);
                return;
            }

            long time = OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid);
            // A total of at least 10 minutes (600000 ms) sends time, with logout only from 30
            // minutes (1800000 ms). Below 10 minutes, the total is compared with the server's
            // remaining minutes; for example, remainingTime 5 trips at 300000 ms.
            if(time >= 600000L) {
                startWork(time >= 1800000L);
            } else if(time >= TimeUnit.MINUTES.toMillis(remainingTime)){
                // 达到剩余可用时间
                startWork(true);
            }
        }

        private void startWork(boolean logoutAfterNotice) {
            if(shouldStop()) return;
            if(uploading) return;

            uploading = true;

            // The stored total is read at start time, so WorkService gets everything accumulated
            // so far.
            long time = OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid);

            WorkService.start(activity, time, logoutAfterNotice);
        }


        @Override
        public void uploadOnlineTime(final long onlineTime) {
            if(shouldStop()) return;

            ApiClient.getInstance().uploadScreenTime(userToken
                    , ParamUtil.combine(uid, appId)
                    , onlineTime
                    , new ApiCallback<ScreenTimeEnvelope>(activity) {
                @Override
                public void onError(int errCode, String message) {
                    uploading = false;
                    LogUtil.error("upload online time error : " + message + " " + errCode);
                    // Error code 4010 turns child defend off, which halts all tracking until
                    // setChildDefendEnabled(true).
                    if(errCode == 4010){
                        childDefendEnabled = false;
                    }
                }

                @Override
                public void onSuccess(ScreenTimeEnvelope data) {
                    // 扣除已上传的时长
                    long storedTime = OnlineTimeStore.INSTANCE.getOnlineTime(appId, uid);
                    // Only the uploaded amount is subtracted, so time added during the request is
                    // kept. For example, if 420000 was sent and the store grew to 450000
                    // meanwhile, 30000 remains; the result is clamped at 0.
                    storedTime = storedTime - onlineTime;

                    if(storedTime < 0){
                        storedTime =  0;
                    }
                    OnlineTimeStore.INSTANCE.setOnlineTime(appId, uid, storedTime);

                    remainingTime = data.getScreenTimeInfo().getRemainTime();

                    uploading = false;

                    screenTime = data;
                    // Stamping the token lets applyScreenTime and setLoginInfo discard data from
                    // another login. The data is applied now only while in the foreground;
                    // otherwise it waits for the next resume.
                    screenTime.setUserToken(userToken);
                    if(foreground) {
                        applyScreenTime();
                    }
                }
            });
        }

        // 处理服务器返回的剩余时长：用尽则退出登录并提示，剩余不多时提醒一次
        private void applyScreenTime() {
            // Consumes the cached envelope once, since it is always cleared at the end. At zero or
            // less, the stored time is zeroed, the session reset and a logout warning launched;
            // reset leaves activity set, so the warning still has a host.
            if(screenTime == null) return;
            if(!(userToken != null && screenTime != null && userToken.equals(screenTime.getUserToken()))) {
                screenTime  = null;
                return;
            }
            if(screenTime.getScreenTimeInfo().getRemainTime() <= 0) {
                OnlineTimeStore.INSTANCE.setOnlineTime(appId, uid, 0L);
                reset();
                launchWarning(activity
                        , screenTime.getScreenTimeInfo().getNotice()
                        , true);
            } else if(screenTime.getScreenTimeInfo().getRemainTime() <= 15
                    && !limitNoticeShown) {
                WarningView.showWarning(DefendManagerImpl.this.activity
                        , screenTime.getScreenTimeInfo().getNotice()
                        , 10000);
                limitNoticeShown = true;
            }
            screenTime = null;
        }

        /**
         * The single gate used by every tracking, saving and upload step.
         */
        private boolean shouldStop(){
            return activity == null || activity.isFinishing()
                    || TextUtils.isEmpty(userToken)
                    || TextUtils.isEmpty(appId)
                    || TextUtils.isEmpty(uid)
                    || !childDefendEnabled;
        }

        /**
         * A main-looper handler that holds at most one pending task; idle is true when nothing is
         * pending.
         */
        private static class DelayedHandler extends Handler {

            private boolean idle = true;

            private Runnable pendingTask;

            private DelayedHandler() {
                super(Looper.getMainLooper());
            }

            @UiThread
            public void postDelayedTask(final Runnable task, long delayMillis) {
                this.idle = false;

                // A new post replaces the previous one, so two ticks can never be queued.
                if(pendingTask != null) {
                    super.removeCallbacks(pendingTask);
                }
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        // Marking idle before the task runs lets the task's own call to
                        // scheduleOnlineTimeRecord pass the idle check and post the next tick.
                        cancel();
                        task.run();
                    }
                };
                super.postDelayed(pendingTask, delayMillis);
            }

            @UiThread
            public void cancel() {
                if(!idle) {
                    super.removeCallbacks(pendingTask);
                }
                idle = true;
            }
        }

    }
}
