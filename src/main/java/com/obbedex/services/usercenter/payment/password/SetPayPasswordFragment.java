/*
 * Reuses the set-password screen for the pay password. newInstance fills the title and ticket
 * arguments that the parent reads, and also stores mode, old_pswd and the security value under
 * KEY_SECURITY. submit sends the ticket with the new pay password instead of the account password.
 */
package com.obbedex.services.usercenter.payment.password;

import android.os.Bundle;

import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.usercenter.SetPasswordFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Res;

/**
 * Sets a new pay password with the ticket of the identify step.
 */
public class SetPayPasswordFragment extends SetPasswordFragment {

    /**
     * Only title and ticket are read by the code shown; mode, old_pswd and security are stored as
     * given, null included.
     */
    public static SetPayPasswordFragment newInstance(int mode, String ticket, String oldPassword, String security) {
        Bundle args = new Bundle();
        args.putInt("title", Res.string.title_pay_password);
        args.putInt("mode", mode);
        args.putString("ticket", ticket);
        args.putString("old_pswd", oldPassword);
        args.putString(KEY_SECURITY, security);
        SetPayPasswordFragment fragment = new SetPayPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void submit(String ticket, String password, ApiCallback<Envelope> callback) {
        // Same callback as the parent, so success and failure look the same as for the account
        // password.
        ApiClient.getInstance().setPayPasswordByTicket(ticket, password, callback);
    }
}
