/*
 * Reads the ticket from the data object of a server reply; code and message are read by Envelope.
 */
package com.obbedex.services.api.envelope;

import org.json.JSONObject;

/**
 * Answer of an identity check: the ticket for the next change.
 */
public class CaptchaEnvelope extends Envelope {
    public final String ticket;

    public CaptchaEnvelope(JSONObject reply) {
        super(reply);
        ticket = reply.optJSONObject("data").optString("ticket");
    }
}
