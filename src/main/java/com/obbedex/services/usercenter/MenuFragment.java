/*
 * Shows the user-center menu as a list of five entries taken from a fixed array of string resource
 * ids. Each resource id is both the row's label and its item id, and the click handler compares
 * that id against each resource to open the matching page. The title-bar back button and the back
 * key both call activity.goBack, and the close button finishes the activity.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.core.BackHandler;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.extra.ExtraFragment;
import com.obbedex.services.util.Res;
import com.obbedex.services.util.SizeUtils;
import com.obbedex.services.view.TitleBarView;

public class MenuFragment extends BaseFragment implements BackHandler {

    /**
     * The array order is the display order. Each value is both the label and the row id, so a new
     * entry also needs its own branch in onItemClick.
     */
    private static final int[] menuItemIds = {
            Res.string.menu_account,
            Res.string.menu_details,
            Res.string.menu_bind_phone,
            Res.string.menu_options,
            Res.string.menu_extra
    };

    private MenuAdapter adapter;

    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(Res.layout.fragment_menu, container, false);
        TitleBarView titleBarView = view.findViewById(Res.id.title_bar);
        titleBarView.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        }, getString(Res.string.menu_title));
        titleBarView.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        titleBarView.setBackTextSize(SizeUtils.getSize(getContext(), SizeUtils.TEXT_SIZE, true));

        ListView menuListView = view.findViewById(Res.id.menu_list);
        adapter = new MenuAdapter();
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id comes from getItemId and holds the int resource id, so the cast back to int
                // loses nothing; an unmatched id opens nothing.
                int type = (int) id;

                if (type == Res.string.menu_account) {
                    activity.showFragment(new AccountListFragment(), true);
                } else if (type == Res.string.menu_details) {
                    activity.showFragment(DetailsFragment.newInstance(), true);
                } else if (type == Res.string.menu_bind_phone) {
                    // Only this entry is shown with an explicit tag.
                    activity.showFragment(new BindPhoneAndSetPasswordFragment(), true, "BindPhoneAndSetPasswordFragment");
                } else if (type == Res.string.menu_options) {
                    activity.showFragment(OptionsFragment.newInstance(), true);
                } else if (type == Res.string.menu_extra) {
                    activity.showFragment(new ExtraFragment(), true);
                }
            }
        });
        return view;
    }

    @Override
    public boolean onBack() {
        activity.goBack();
        return true;
    }

    /**
     * A thin adapter over menuItemIds; position indexes the array directly, so it accepts only 0
     * to length minus 1.
     */
    private class MenuAdapter extends BaseAdapter {

        public Object getItem(int position) {
            return getMenuItem(position);
        }

        public int getCount() {
            return menuItemIds.length;
        }

        public Integer getMenuItem(int position) {
            return menuItemIds[position];
        }

        public long getItemId(int position) {
            return menuItemIds[position];
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given, and inflates item_menu only when
            // convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(Res.layout.item_menu, parent, false);
            }

            int menuItem = getMenuItem(position);

            TextView menuText = convertView.findViewById(Res.id.menu_item_text);
            // setText with an int uses it as a string resource id.
            menuText.setText(menuItem);
            return convertView;
        }
    }

}
