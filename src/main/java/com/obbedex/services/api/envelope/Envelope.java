/*
 * Base of every reply wrapper; subclasses call this constructor first and then read their own data
 * object.
 */
package com.obbedex.services.api.envelope;

import org.json.JSONObject;

/**
 * A reply of the MuMu server: {code, message, data}.
 */
public class Envelope {
    protected final int code;
    protected final String message;

    public Envelope(JSONObject reply) {
        // optInt gives 0 when the code key is missing or not a number.
        code = reply.optInt("code");
        message = reply.optString("message");
    }
}
