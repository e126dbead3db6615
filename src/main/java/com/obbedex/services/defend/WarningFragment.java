/*
 * A full-screen anti-addiction warning page built from two arguments: HTML message text and
 * whether to log the player out. The confirm and close buttons act the same: optionally clear the
 * saved login and notify the game of logout, then close the host. Back presses are consumed, so
 * these buttons are the only way out.
 */
package com.obbedex.services.defend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.SdkCore;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.heart.Heartbeat;
import com.obbedex.services.util.LogUtil;
import com.obbedex.services.util.Res;
import com.obbedex.services.view.MuMuFloatingManager;

public class WarningFragment extends BaseFragment implements BackPressHandler {

    private View rootView;

    /**
     * Must be used to create the fragment, because bindViews reads both keys and unboxes
     * need_logout; arguments also survive re-creation by the system.
     */
    public static Fragment newInstance(String message, boolean needLogout){
        WarningFragment warningFragment = new WarningFragment();

        Bundle bundle = new Bundle();
        bundle.putString("warning_content", message);
        bundle.putBoolean("need_logout", needLogout);

        warningFragment.setArguments(bundle);
        return warningFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused across view re-creation. It is first detached from its old
        // parent, since a view cannot have two parents, and endViewTransition releases one still
        // in a removal animation.
        if(rootView == null){
            rootView = inflater.inflate(Res.layout.defend_warning_fragment
                    , container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        bindViews();

        return rootView;
    }

    private void bindViews(){

        TextView warningView = rootView.findViewById(Res.id.warning_content);

        View confirm = rootView.findViewById(Res.id.warning_confirm);
        View close = rootView.findViewById(Res.id.warning_close);

        String warningContent = (String)getArguments().get("warning_content");
        final boolean needLogout = (Boolean)getArguments().get("need_logout");

        warningView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // ScrollingMovementMethod lets long text scroll inside the TextView, and Html.fromHtml
        // renders any tags in the message.
        warningView.setText(Html.fromHtml(warningContent));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(needLogout){
                    // logout posts its work to the host, so hiding the floating view and notifying
                    // the game run after this click handler, once host.close() has been called.
                    logout();
                }
                host.close();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(needLogout){
                    logout();
                }
                host.close();
            }
        });

    }

    private void logout() {
        final LoginInfo loginInfo = DataManager.getInstance().getLoginInfo();
        // The saved login is marked logged out before the game is told; with no saved login, the
        // game is still notified.
        if(loginInfo != null){
            loginInfo.setLogin(false);
            DataManager.getInstance().saveLoginInfo(loginInfo);
        }

        LogUtil.debug("[app <-- sdk] gameInfo");
        host.post(new Runnable() {
            @Override
            public void run() {

                MuMuFloatingManager.getInstance().hide();
                SdkCore.getInstance().getHandler().onLogout();

                Heartbeat.INSTANCE.stop(false);
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes every back press.
        return true;
    }
}
