/*
 * Immutable login result that MuMuApi and CoreHandler pass to the game. On success every field is
 * set; cancel and failure results carry only a code and a message.
 */
package com.obbedex.services.external;

/**
 * Result of a MuMu login: code 0 signed in, 1 cancelled, 2 failed.
 */
public class MuMuLoginInfo {
    private final int code;
    private final String msg;
    private final String uid;
    private final String userToken;
    private final String gameUserToken;
    private final String nickName;
    private final boolean minor;

    public MuMuLoginInfo(int code, String msg) {
        // For results without an account: uid, the tokens and nickName are null and minor is
        // false.
        this(code, msg, null, null, null, null, false);
    }

    public MuMuLoginInfo(int code, String msg, String uid, String userToken, String gameUserToken,
                         String nickName, boolean minor) {
        this.code = code;
        this.msg = msg;
        this.uid = uid;
        this.userToken = userToken;
        this.gameUserToken = gameUserToken;
        this.nickName = nickName;
        this.minor = minor;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    /** The session's token. */
    public String getUserToken() {
        return userToken;
    }

    /** The token for the game server. */
    public String getGameUserToken() {
        return gameUserToken;
    }

    public String getNickName() {
        return nickName;
    }

    /** Whether the server counts the account as a minor. */
    public boolean isMinor() {
        return minor;
    }
}
