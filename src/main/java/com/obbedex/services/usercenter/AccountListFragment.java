/*
 * Lists the saved logins from DataManager and lets the user switch to one, start a different
 * account, go back or close. Tapping a row runs switchAccount, which marks the current login as
 * logged out, resets the core handler, stores the chosen login as current and logs in with its
 * token. On success it re-registers the login callback, passes the result to the MuMuApi handler
 * and relaunches LaunchActivity. An expired session runs removeAccount instead, which drops the
 * entry from the shared list and DataManager and reopens LaunchActivity with launch type 1,
 * prefilled with the account's mobile or username.
 */
package com.obbedex.services.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.CoreManager;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.Res;
import com.obbedex.services.view.Toaster;

import java.util.List;

/**
 * 切换帐号
 */
public class AccountListFragment extends BaseFragment implements BackPressHandler {
  /**
   * Built in onCreateView over the same list object held in loginInfos, so removeAccount can edit
   * that list and then call notifyDataSetChanged here.
   */
  private AccountAdapter accountAdapter;
  private List<LoginInfo> loginInfos;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = LayoutInflater.from(getContext()).inflate(Res.layout.account_list_fragment, container, false);
    TextView cancelButton = rootView.findViewById(Res.id.back_text);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.goBack();
      }
    });
    rootView.findViewById(Res.id.close_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.finish();
      }
    });

    // Logs out of the MuMuApi session first, then opens LaunchActivity with launch type 1 and
    // default_account set to false.
    rootView.findViewById(Res.id.other_account_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MuMuApi.getInstance().logout(activity);
        Bundle bundle = new Bundle();
        bundle.putBoolean("default_account", false);
        LaunchActivity.launch(activity, 1, bundle);
      }
    });

    final ListView accountList = rootView.findViewById(Res.id.account_list);
    loginInfos = DataManager.getInstance().getLoginInfos();
    accountAdapter = new AccountAdapter(loginInfos);
    accountList.setAdapter(accountAdapter);
    accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the clicked position indexes the adapter's list
        // directly.
        LoginInfo loginInfo = accountAdapter.getAccount(position);
        switchAccount(loginInfo);
      }
    });
    return rootView;
  }

  /**
   * Order matters: the old login is flagged and saved and the core handler is reset before the new
   * login becomes current and the token login starts.
   */
  private void switchAccount(final LoginInfo loginInfo) {
    LoginInfo oldInfo = DataManager.getInstance().getCurrentLogin();
    if (oldInfo != null) {
      oldInfo.setLogin(false);
      DataManager.getInstance().updateLoginInfo(oldInfo);
    }
    CoreManager.getInstance().getHandler().reset();
    DataManager.getInstance().setCurrentLogin(loginInfo);
    // Inside onSuccess the parameter loginInfo shadows the outer one and is the MuMuLoginInfo
    // result; onSessionExpired has no such parameter, so there loginInfo is the account being
    // switched to.
    LoginHelper.login(getActivity(), loginInfo.getToken(), new LoginHelper.LoginCallback() {
      @Override
      public void onSuccess(final MuMuLoginInfo loginInfo) {
        MuMuApi.getInstance().registerLoginCallback();
        MuMuApi.getInstance().getHandler().onLoginSuccess(loginInfo);
        LaunchActivity.launch(activity);
        Toaster.show(Res.string.switch_account_success);
      }

      @Override
      public void onError(String msg) {
        Toaster.show(msg);
      }

      @Override
      public void onSessionExpired(String msg) {
        // Passing true skips the server logout and sends the user to the login screen prefilled
        // with this account.
        removeAccount(loginInfo, true);
      }
    });
  }

  private class AccountAdapter extends BaseAdapter {
    private List<LoginInfo> accounts;

    AccountAdapter(List<LoginInfo> accounts) {
      this.accounts = accounts;
    }

    @Override
    public int getCount() {
      // A null list is treated as empty, so the ListView shows no rows instead of throwing.
      return accounts != null ? accounts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return getAccount(position);
    }

    public LoginInfo getAccount(int position) {
      return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        // Recycled rows are reused as they are; only the account name is rebound for each
        // position.
        convertView = LayoutInflater.from(getActivity()).inflate(Res.layout.account_list_item, parent, false);
      }
      LoginInfo loginInfo = getAccount(position);
      ((TextView) convertView.findViewById(Res.id.account_name)).setText(loginInfo.getUsername());
      return convertView;
    }
  }

  /**
   * A null account returns with no change. When not expired, the server logout result is only
   * logged, and local removal goes ahead either way.
   */
  private void removeAccount(final LoginInfo loginInfo, boolean isExpired) {
    if (loginInfo == null) {
      return;
    }
    if (!isExpired) {
      ApiClient.getInstance().logout(new ApiCallback<Envelope>(getActivity()) {
        @Override
        public void onFailure(int statusCode, String errorMsg) {
          Logger.d("logout result: " + errorMsg);
        }

        @Override
        public void onSuccess(Envelope object) {
        }
      });
    }
    // Matches by uid and removes only the first match; the break matters because continuing a
    // for-each after remove would throw ConcurrentModificationException.
    for (LoginInfo info : loginInfos) {
      if (info.getUid() == loginInfo.getUid()) {
        loginInfos.remove(info);
        break;
      }
    }
    accountAdapter.notifyDataSetChanged();
    DataManager.getInstance().removeLoginInfo(loginInfo);
    if (isExpired) {
      Bundle bundle = new Bundle();
      String mobile = loginInfo.getMobile();
      String username = loginInfo.getUsername();
      // Mobile wins over username; for example, mobile empty and username "abc" puts prefer_id
      // "abc", and if both are empty the bundle carries neither key.
      if (!TextUtils.isEmpty(mobile)) {
        bundle.putString("prefer_mobile", mobile);
      } else if (!TextUtils.isEmpty(username)) {
        bundle.putString("prefer_id", username);
      }
      Intent intent = new Intent(activity, LaunchActivity.class);
      intent.putExtras(bundle);
      intent.putExtra("launch_type", 1);
      activity.startActivity(intent);
      // Zero resources turn off the transition animation for the relaunch.
      activity.overridePendingTransition(0, 0);
    }
  }

  @Override
  public boolean onBackPressed() {
    activity.goBack();
    return true;
  }
}
