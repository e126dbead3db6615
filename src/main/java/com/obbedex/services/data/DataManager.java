/*
 * Keeps saved accounts as one JSON array string and the current account as its uid, both in a
 * single preferences file. Every read parses the whole array into new LoginInfo objects, and every
 * write re-serializes and replaces it. A changed LoginInfo is therefore stored only after
 * updateLoginInfo, and the current account is looked up by uid each time.
 */
package com.obbedex.services.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.core.SdkCore;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts and the current one, kept as JSON in SharedPreferences.
 */
public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // Needs SdkCore's application, so MuMuApi.init must run before any call here.
        return SdkCore.getApplication().getSharedPreferences("mumu_accounts", Context.MODE_PRIVATE);
    }

    public List<LoginInfo> getLoginInfos() {
        List<LoginInfo> infos = new ArrayList<>();
        try {
            // With nothing saved yet, the default "[]" gives an empty list.
            JSONArray array = new JSONArray(prefs().getString("accounts", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // uid, token, username and login are required: an entry without one makes
                // getString or getBoolean throw, which surfaces as IllegalStateException. A
                // missing mobile reads as null.
                infos.add(new LoginInfo(o.getString("uid"), o.getString("token"), o.getString("username"),
                        o.optString("mobile", null), o.getBoolean("login")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return infos;
    }

    private void setLoginInfos(List<LoginInfo> infos) {
        JSONArray array = new JSONArray();
        try {
            for (LoginInfo info : infos) {
                // When mobile is null, org.json's put removes the key, so the entry reads back
                // with a null mobile.
                array.put(new JSONObject().put("uid", info.getUid()).put("token", info.getToken())
                        .put("username", info.getUsername()).put("mobile", info.getMobile())
                        .put("login", info.isLogin()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this already sees the new array.
        prefs().edit().putString("accounts", array.toString()).apply();
    }

    private LoginInfo find(String uid) {
        List<LoginInfo> infos = getLoginInfos();
        int index = indexOf(infos, uid);
        // Gives null when no account has the uid, which includes a null uid.
        return index < 0 ? null : infos.get(index);
    }

    public LoginInfo getCurrentLogin() {
        return find(getCurrentUid());
    }

    public LoginInfo getLoginInfo() {
        return getCurrentLogin();
    }

    /**
     * Replaces the saved account with the same uid, or adds it.
     */
    public void updateLoginInfo(LoginInfo info) {
        List<LoginInfo> infos = getLoginInfos();
        // With duplicate uids only the first match is replaced. Example: saving uid "a" into [a,
        // b] gives [a', b], and into [b] gives [b, a].
        int index = indexOf(infos, info.getUid());
        if (index < 0) {
            infos.add(info);
        } else {
            infos.set(index, info);
        }
        setLoginInfos(infos);
    }

    public void saveLoginInfo(LoginInfo info) {
        updateLoginInfo(info);
    }

    public void removeLoginInfo(LoginInfo info) {
        List<LoginInfo> infos = getLoginInfos();
        int index = indexOf(infos, info.getUid());
        if (index >= 0) {
            // Does not clear the current uid, so removing the current account makes
            // getCurrentLogin return null.
            infos.remove(index);
            setLoginInfos(infos);
        }
    }

    private static int indexOf(List<LoginInfo> infos, String uid) {
        for (int i = 0; i < infos.size(); i++) {
            // Calls equals on the stored uid, so a null argument never matches and the result is
            // -1.
            if (infos.get(i).getUid().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    public void setCurrentLogin(LoginInfo info) {
        // Stores only the uid; the account itself must also be saved with updateLoginInfo for
        // getCurrentLogin to find it.
        prefs().edit().putString("current", info.getUid()).apply();
    }

    public String getCurrentUid() {
        // null until setCurrentLogin has been called once.
        return prefs().getString("current", null);
    }

    public String getCurrentAccount() {
        return getCurrentUid();
    }

    public UserCenterInfo getUserCenterInfo(String uid) {
        LoginInfo info = find(uid);
        // Gives null for an unknown uid, otherwise only the saved mobile.
        return info == null ? null : new UserCenterInfo(info.getMobile());
    }
}
