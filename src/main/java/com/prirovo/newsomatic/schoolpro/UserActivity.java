/*
 * Builds a user screen of five fragment tabs whose indicators are image buttons; the first tab is
 * added but hidden, so only the other four show. The login tab's icon depends on whether a login
 * token is stored, and the ChangeInfo tab's icon depends on whether a user name is stored.
 * Switching tabs swaps the content area's background from an array indexed by tab position, so the
 * order in which tabs are added must match that array. The static fragment classes below handle a
 * sound toggle, a how-to-use image list and a button that opens teacher registration. The close
 * and home images leave the screen, and one analytics screen view is sent on creation.
 */
package com.prirovo.newsomatic.schoolpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prirovo.newsomatic.schoolpro.ui.AvatarFragment;
import com.prirovo.newsomatic.schoolpro.ui.BaseFragment;
import com.prirovo.newsomatic.schoolpro.ui.LoginFragment;
import com.prirovo.newsomatic.schoolpro.ui.MyDrawingsFragment;
import com.prirovo.newsomatic.schoolpro.ui.SavedThumbImageFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.views.SAutoBgButton;

public class UserActivity extends BaseActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

    /**
     * Selector drawables for tab indicators, picked by index in onCreate: 0 is the login look and
     * 4 the logout look for the login tab; 1 or 5 go on the ChangeInfo tab; 2 and 3 go on the
     * articles and drawings tabs. Index 1 is also reused for the hidden first tab.
     */
    private int[] buttons = {R.drawable.tab_login_selector
            , R.drawable.tab_changeinfo_selector, R.drawable.tab_articles_selector, R.drawable.tab_drawings_selector, R.drawable.tab_logout_selector,R.drawable.tab_who_r_u_selector};
    /**
     * Content backgrounds indexed by tab position. Its five entries match the five tabs added in
     * onCreate, including hidden tab 0, so adding a tab without adding an entry here makes
     * onTabChanged index past the end.
     */
    private int[] tabContentBg = {R.drawable.my_news_o_matic_screen, R.drawable.logout_login_screen, R.drawable.change_info_screen, R.drawable.saved_articles_screen, R.drawable.my_drawings_screen};
    /**
     * Used as tab tags for positions 1 to 4; the hidden tab uses its own tag.
     */
    private String[] titles = {"Login", "ChangeInfo", "Saved Articles", "My Drawings"};
    public static String SAVED_ARTICLE;

    private FragmentTabHost mTabHost;
    /**
     * Index of the tab selected at startup; it stays 0 (the hidden tab) unless the launching
     * intent supplies "currentTab".
     */
    private int currentTab = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        trackAvatar();

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The host must be set up with the fragment manager and container before any addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);



        // Placeholder at position 0; the margin loop below sets it to GONE, so it exists only to
        // hold position 0.
        mTabHost.addTab(mTabHost.newTabSpec("My Screen").setIndicator(getTabView(buttons[1], "")),
                BaseFragment.class, null);

        // A token that is null or empty counts as logged out. Both branches attach LoginFragment
        // and differ only in the icon.
        if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().length() > 0) {
            mTabHost.addTab(mTabHost.newTabSpec(titles[0]).setIndicator(getTabView(buttons[4], "")),
                    LoginFragment.class, null);

        } else {
            mTabHost.addTab(mTabHost.newTabSpec(titles[0]).setIndicator(getTabView(buttons[0], "")),
                    LoginFragment.class, null);

        }
        // The asset URL is handed to AvatarFragment as its "url" argument.
        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/upset.html");

        // With no stored user name, the ChangeInfo tab shows indicator 5 instead of 1.
        if (PrefrenceUtils.getUserName() != null) {
            mTabHost.addTab(mTabHost.newTabSpec(titles[1]).setIndicator(getTabView(buttons[1], "")),
                    AvatarFragment.class, bundle);
        } else {
            mTabHost.addTab(mTabHost.newTabSpec(titles[1]).setIndicator(getTabView(buttons[5], "")),
                    AvatarFragment.class, bundle);
        }

        mTabHost.addTab(mTabHost.newTabSpec(titles[2]).setIndicator(getTabView(buttons[2], titles[2])),
                SavedThumbImageFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(titles[3]).setIndicator(getTabView(buttons[3], "")),
                MyDrawingsFragment.class, null);


        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        int count = tabWidget.getChildCount();
        // With five tabs, count is 5: index 4 gets the right margin avatar_margin_right, and index
        // 1 gets the left margin avatar_margin_left because tab 0 is hidden and tab 1 is the first
        // one visible. Every other tab gets a 10 px right gap, and all get 15 px on top.
        for (int i = 0; i < count; i++) {
            View v = tabWidget.getChildAt(i);
            LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) v.getLayoutParams();
            if (i == count - 1) {
                lparam.setMargins(0, 15, getResources().getDimensionPixelSize(R.dimen.avatar_margin_right), 0);
            } else if (i == 1) {
                lparam.setMargins(getResources().getDimensionPixelSize(R.dimen.avatar_margin_left), 15, 10, 0);
            } else {
                lparam.setMargins(0, 15, 10, 0);
            }
            if (i == 0) {
                v.setVisibility(View.GONE);
            }
        }
        // Makes the changed layout params take effect.
        tabWidget.requestLayout();
        mTabHost.getTabWidget().setDividerDrawable(null);

        // Registered only after every tab is added, so the positions it reads map onto
        // tabContentBg's five entries.
        mTabHost.setOnTabChangedListener(this);

        ((ImageView) findViewById(R.id.img_home)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_close)).setOnClickListener(this);

        // For example, an intent with currentTab = 3 opens Saved Articles. A value outside 0 to 4
        // would make onTabChanged read past tabContentBg.
        if(getIntent() != null && getIntent().getExtras() != null) {
            currentTab = getIntent().getIntExtra("currentTab", 0);
        }
        mTabHost.setCurrentTab(currentTab);
    }

    /**
     * Wraps the selector drawable in an SAutoBgButton built with sActivityInstance, to serve as a
     * tab indicator.
     */
    private View getTabView(int btbBackgroundImg, String txt) {
        SAutoBgButton tv = new SAutoBgButton(sActivityInstance);
        tv.setBackgroundResource(btbBackgroundImg);

        return tv;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Looks up the new background by the host's current index rather than by tabId.
        findViewById(R.id.realtabcontent).setBackgroundResource(
                tabContentBg[mTabHost.getCurrentTab()]);
    }

    /**
     * Shows a sound icon that mirrors PrefrenceUtils.isSoundOn() and flips that setting on each
     * tap.
     */
    public static class SettingFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_settings, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            final ImageView imageView = (ImageView) getView().findViewById(R.id.imageSound);
            imageView.setImageResource(PrefrenceUtils.isSoundOn() ? R.drawable.icn_sound_on : R.drawable.icn_sound_off);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the stored flag at each click rather than caching it, so the icon and
                    // the preference stay in step.
                    if (PrefrenceUtils.isSoundOn()) {
                        imageView.setImageResource(R.drawable.icn_sound_off);
                        PrefrenceUtils.setSoundOn(false);
                    } else {
                        imageView.setImageResource(R.drawable.icn_sound_on);
                        PrefrenceUtils.setSoundOn(true);
                    }
                }
            });
        }
    }

    public static class HowToUseFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_hw_to_use, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ListView listView = (ListView) getView().findViewById(R.id.listView1);
            listView.setAdapter(new ImageAdapter(sActivityInstance));

        }

        /**
         * Rows mirror hwToUseDrawableArr: the count is its length, each item is the drawable id at
         * that position, and the row id is the position itself.
         */
        public static class ImageAdapter extends BaseAdapter {

            private LayoutInflater mInflater;
            private int[] hwToUseDrawableArr = new int[]{};

            public ImageAdapter(Context context) {
                // Cache the LayoutInflate to avoid asking for a new one each
                // time.
                mInflater = LayoutInflater.from(context);
            }

            public int getCount() {
                return hwToUseDrawableArr.length;
            }

            public Integer getItem(int position) {
                return hwToUseDrawableArr[position];
            }

            public long getItemId(int position) {
                return position;
            }

            /**
             * Each row holds one ImageView whose image is the drawable id returned by getItem for
             * that position.
             */
            public View getView(int position, View convertView, ViewGroup parent) {
                // When convertView is not null, we can reuse it directly, there is no need
                // to re-inflate it. We only inflate a new View when the convertView supplied
                // by ListView is null.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.adapter_hw_to_use, parent, false);
                }

                ((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(getItem(position));

                return convertView;
            }
        }
    }

    /**
     * Shows a registration panel whose button opens TeacherRegisterationActivity with the
     * registration page URL as the "url" extra.
     */
    public static class RegisterFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_info_register, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View v = getView().findViewById(R.id.btn_registeration);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(sActivityInstance, TeacherRegisterationActivity.class);
                    intent.putExtra("url", "https://classroom.example/users/register");
                    sActivityInstance.startActivity(intent);
                }
            });

        }

    }

    @Override
    public void onClick(View view) {

        // img_close only finishes this screen. img_home also brings HomeActivity forward.
        if (view.getId() == R.id.img_close) {
            finish();
        } else if (view.getId() == R.id.img_home) {
            Intent intent = new Intent(this, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing HomeActivity instead of
            // stacking a new copy on top of them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends one app-view hit to the application's APP_TRACKER, under the create_user screen name
     * string. onCreate calls it once per creation.
     */
    public void trackAvatar() {
        Tracker t = ((NewsOMeticApplication) getApplication()).getTracker(
                NewsOMeticApplication.TrackerName.APP_TRACKER);

        t.setScreenName(getString(R.string.create_user));
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
