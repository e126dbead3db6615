/*
 * A plain mutable holder with no checks. AuthGate.verifyLogin writes the hub uid and the channel
 * token into the object that Api's getInfo returns.
 */
package com.netease.yofun.external.data;

/**
 * Channel and hub values of the running game.
 */
public class ApiInfo {
    private String channel;
    private String channelVersion;
    private String hubDeviceId;
    private String hubAppId;
    private String hubUid;
    private String channelToken;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    /**
     * The hub device id and app id have setters only; nothing in this class reads them back.
     */
    public void setHubDeviceId(String hubDeviceId) {
        this.hubDeviceId = hubDeviceId;
    }

    public void setHubAppId(String hubAppId) {
        this.hubAppId = hubAppId;
    }

    public String getHubUid() {
        return hubUid;
    }

    public void setHubUid(String hubUid) {
        this.hubUid = hubUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }
}
