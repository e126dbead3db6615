/*
 * Wraps an online-time upload reply: remain_time and notice from the data object go into an
 * immutable ScreenTimeInfo. The user token is not read from the reply; a caller sets it afterwards
 * through the setter.
 */
package com.obbedex.services.api.envelope;

import org.json.JSONObject;

/**
 * Answer of an online time upload: the minutes of play left today and a notice.
 */
public class ScreenTimeEnvelope extends Envelope {
    private final ScreenTimeInfo screenTimeInfo;
    /**
     * Stays null until setUserToken is called, since the constructor never fills it.
     */
    private String userToken;

    public ScreenTimeEnvelope(JSONObject reply) {
        super(reply);
        JSONObject data = reply.optJSONObject("data");
        // A reply without remain_time gives optLong's default of 0.
        screenTimeInfo = new ScreenTimeInfo(data.optLong("remain_time"), data.optString("notice"));
    }

    public ScreenTimeInfo getScreenTimeInfo() {
        return screenTimeInfo;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public static class ScreenTimeInfo {
        private final long remainTime;
        private final String notice;

        ScreenTimeInfo(long remainTime, String notice) {
            this.remainTime = remainTime;
            this.notice = notice;
        }

        public long getRemainTime() {
            return remainTime;
        }

        public String getNotice() {
            return notice;
        }
    }
}
