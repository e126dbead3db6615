/*
 * Wraps a consume-limit reply: Envelope reads code and message, and the notice from the data
 * object is held in a nested read-only Data holder.
 */
package com.obbedex.services.api.envelope;

import org.json.JSONObject;

/**
 * Answer of the consume limit check: a notice when the payment is refused, else empty.
 */
public class ConsumeLimitEnvelope extends Envelope {
    private final Data data;

    public ConsumeLimitEnvelope(JSONObject reply) {
        super(reply);
        // A reply without a notice key gets optString's default rather than null.
        data = new Data(reply.optJSONObject("data").optString("notice"));
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final String notice;

        Data(String notice) {
            this.notice = notice;
        }

        public String getNotice() {
            return notice;
        }
    }
}
