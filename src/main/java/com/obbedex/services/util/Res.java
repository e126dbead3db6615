/*
 * Looks up the SDK's resource ids at run time, by name, in the host app's package. Each nested
 * class lists int fields named after resources. The first read of a field runs that class's static
 * block, which calls fill to set every field from getIdentifier. The resource type used is the
 * class's own simple name: layout, id, string or dimen. SdkCore must already hold the application
 * by then, because fill reads it.
 */
package com.obbedex.services.util;

import android.app.Application;

import com.obbedex.services.core.SdkCore;

import java.lang.reflect.Field;

/**
 * The SDK's resource ids, looked up by field name in the app's package.
 */
public final class Res {

    /**
     * Sets each public static field through reflection with a null target. getIdentifier gives 0
     * for a name the package lacks, so a missing resource leaves its field at 0 instead of failing
     * here.
     */
    private static void fill(Class<?> type) {
        Application app = SdkCore.getApplication();
        try {
            for (Field field : type.getFields()) {
                // Example: field edit_text of class id is looked up as name edit_text, type id, in
                // the app's package.
                field.setInt(null, app.getResources().getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName()));
            }
        } catch (IllegalAccessException e) {
            // Turns the checked reflection error into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The class name must equal the resource type, because getSimpleName is passed to
     * getIdentifier.
     */
    public static final class layout {
        public static int account_list_fragment, account_list_item, change_password_bound,
                change_password_unbound, defend_warning_fragment, defend_warning_toast, fragment_menu,
                fragment_user_center, item_menu;

        static {
            // Runs once, on the first use of this class.
            fill(layout.class);
        }
    }

    public static final class id {
        public static int account_list, account_name, back_button, back_text, back_title,
                bound_mobile_text, captcha_button, captcha_layout_stub, close_button, code_layout,
                content_container, edit_text, first_input_layout, loading_button, loading_button_layout,
                menu_item_text, menu_list, messages_stub, other_account_button, password_layout,
                phone_layout, second_input_layout, submit_button, tips_text, title_bar, title_text,
                warning_close, warning_confirm, warning_content, warning_toast_text;

        static {
            fill(id.class);
        }
    }

    /**
     * These are string resource ids, the kind Toaster.show(int) and setText(int) take, not the
     * text itself.
     */
    public static final class string {
        public static int mumu_app_id, mumu_base_url, bound_mobile_label, close_message, code_hint,
                confirm, hint_bound_mobile, hint_current_account, hint_password, hint_sms_code,
                menu_account, menu_bind_phone, menu_details, menu_extra, menu_options, menu_title,
                new_password_hint, next_step, password_changed, password_empty, phone_empty, phone_hint,
                switch_account_success, title_change_password, title_forget_password, title_identify,
                title_pay_password, title_set_password, title_user_center, toast_captcha_empty,
                toast_password_empty, title_login, hint_account, login, forget_password, loading, back,
                close, cancel, get_code, code_sent, quit_message, details_account, details_mobile,
                title_bind_phone, bind_success;

        static {
            fill(string.class);
        }
    }

    public static final class dimen {
        /**
         * Found like the others, as a resource of type dimen.
         */
        public static int edit_text_padding_right;

        static {
            fill(dimen.class);
        }
    }
}
