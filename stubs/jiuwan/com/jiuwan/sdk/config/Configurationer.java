/*
 * Stand-in for the JiuWan SDK, the host program that loads this channel plug-in; only the
 * members the plug-in calls.
 */
package com.jiuwan.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The channel's configuration, read from channel_conf.json beside this stand-in.
 */
public class Configurationer {

    public static ChannelConf getChannelConf() throws JSONException {
        try (InputStream in = Configurationer.class.getResourceAsStream("channel_conf.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new ChannelConf(new JSONObject(out.toString("UTF-8")));
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }

    public static class ChannelConf {
        private final JSONObject json;

        ChannelConf(JSONObject json) {
            this.json = json;
        }

        public Object getValue(String key) throws JSONException {
            return json.get(key);
        }
    }
}
