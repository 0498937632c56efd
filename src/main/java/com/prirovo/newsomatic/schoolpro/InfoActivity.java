/*
 * Shows an information screen with four tabs in a FragmentTabHost: a list of how-to-use
 * screenshots, a web page loaded from a bundled asset by WebviewFragment,
 * InfoParentGatewayFragment, and a settings page with a sound toggle. The parallel arrays buttons,
 * tabContentBg and titles are indexed by tab position, and onTabChanged uses the current tab index
 * to swap the content area's outline background. The home image closes the activity. The refresh
 * image, when online, deletes every row from seven content-provider tables and restarts
 * SplashActivity in a fresh task.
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

import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.ui.BaseFragment;
import com.prirovo.newsomatic.schoolpro.ui.InfoParentGatewayFragment;
import com.prirovo.newsomatic.schoolpro.ui.WebviewFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;
import com.prirovo.newsomatic.schoolpro.views.SAutoBgButton;

public class InfoActivity extends BaseActivity implements TabHost.OnTabChangeListener, View.OnClickListener {
    private FragmentTabHost mTabHost;
    /**
     * Indicator backgrounds per tab, in the same order as the addTab calls in onCreate: index 0 is
     * How to Use through index 3 Settings.
     */
    private int buttons[] = {R.drawable.btn_how_to_use, R.drawable.btn_upset_news, R.drawable.btn_educators, R.drawable.btn_settings};
    /**
     * Looked up by mTabHost.getCurrentTab() in onTabChanged, so it needs one entry per added tab
     * or the lookup goes out of bounds.
     */
    private int tabContentBg[] = {R.drawable.outline_how_to_use, R.drawable.outline_upset_news, R.drawable.outline_orange,
            R.drawable.outline_settings};
    /**
     * Each title is both the tab's tag, which is the tabId passed to onTabChanged, and the label
     * drawn on its indicator button.
     */
    private String titles[] = {"How to Use", "Upset by the News?", "Educators", "Settings"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; R.id.realtabcontent is the container the selected
        // tab's fragment is placed into.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        mTabHost.addTab(mTabHost.newTabSpec(titles[0]).setIndicator(getTabView(buttons[0], titles[0])),
                HowToUseFragment.class, null);
        // Passed as the fragment's arguments; WebviewFragment receives the page location under the
        // key "url".
        Bundle b = new Bundle();
        b.putString("url", "file:///android_asset/HTML/20170817_upset.html");
        mTabHost.addTab(mTabHost.newTabSpec(titles[1]).setIndicator(getTabView(buttons[1], titles[1])),
                WebviewFragment.class, b);

        mTabHost.addTab(mTabHost.newTabSpec(titles[2]).setIndicator(getTabView(buttons[2], titles[2])),
                InfoParentGatewayFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(titles[3]).setIndicator(getTabView(buttons[3], titles[3])),
                SettingFragment.class, null);

        // Space the tab buttons apart; the last one gets no right margin
        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // The widget's children are the indicator views from getTabView, one per addTab. With four
        // tabs, indices 0 to 2 get a 15 px right margin and index 3 gets none, so no gap trails
        // the last button.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabWidget.getChildAt(i).getLayoutParams();
            if (i == tabWidget.getChildCount() - 1)
                layoutParams.setMargins(0, 15, 0, 0);
            else
                layoutParams.setMargins(0, 15, 15, 0);
        }
        // Re-lays out the widget so the changed margins take effect.
        tabWidget.requestLayout();

        mTabHost.setOnTabChangedListener(this);

        ((ImageView) findViewById(R.id.img_home)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_refresh)).setOnClickListener(this);
    }

    /**
     * Builds a tab indicator: an SAutoBgButton whose background is the given drawable and whose
     * text is the title styled with tab_text_style.
     */
    private View getTabView(int bg, String title) {
        SAutoBgButton button = new SAutoBgButton(sActivityInstance);
        button.setBackgroundResource(bg);
        button.setText(title);
        button.setTextAppearance(this, R.style.tab_text_style);
        return button;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The index, not the tabId, picks the outline. For example, selecting Settings gives index
        // 3, so the content area gets outline_settings.
        findViewById(R.id.realtabcontent).setBackgroundResource(
                tabContentBg[mTabHost.getCurrentTab()]);
        switch (tabId) {
            case "How to Use":
                break;
            case "Upset by the News?":
                break;
            case "Parents":
                break;
            case "Settings":
                break;
        }
    }

    /**
     * Shows a registration button that opens TeacherRegisterationActivity with a "url" extra when
     * a connection is available.
     */
    public static class RegisterFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_info_register, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // onActivityCreated runs after onCreateView, so getView() already returns the inflated
            // layout here.
            getView().findViewById(R.id.btn_registeration).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is launched offline; instead the hosting BaseActivity shows a
                    // network error alert built from string resources.
                    if (Utils.isConnectingToInternet(sActivityInstance)) {
                        Intent intent = new Intent(sActivityInstance, TeacherRegisterationActivity.class);
                        intent.putExtra("url", "https://portal.example/users/register");
                        sActivityInstance.startActivity(intent);
                    } else {
                        ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error),
                                getString(R.string.register_network_error));
                    }
                }
            });
        }
    }

    /**
     * Displays the how-to-use screenshots as a vertical list, one image per row.
     */
    public static class HowToUseFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_hw_to_use, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ListView lst = (ListView) getView().findViewById(R.id.listView1);
            lst.setAdapter(new ImageAdapter(sActivityInstance));
        }

        public static class ImageAdapter extends BaseAdapter {
            /**
             * Eight screenshot drawables in display order; getCount returns this length, so adding
             * an entry adds a row.
             */
            private int hwToUseDrawableArr[] = {
                    R.drawable.home_screen,
                    R.drawable.article1_screen,
                    R.drawable.article2_screen,
                    R.drawable.article3_screen,
                    R.drawable.newsroom_screen,
                    R.drawable.drawit_screen,
                    R.drawable.puzzle_screen,
                    R.drawable.mysteryword_screen
            };

            private LayoutInflater mInflater;

            public ImageAdapter(Context c) {
                mInflater = LayoutInflater.from(c);
            }

            @Override
            public int getCount() {
                return hwToUseDrawableArr.length;
            }

            @Override
            public Integer getItem(int position) {
                // Returns the drawable resource id itself, boxed, which getView passes straight to
                // setImageResource.
                return hwToUseDrawableArr[position];
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the row id, since the list is fixed.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and only a null convertView is inflated. The ImageView
                // is looked up again on every call, and its image is always reset so reused rows
                // show the right picture.
                if (convertView == null)
                    convertView = mInflater.inflate(R.layout.adapter_hw_to_use, parent, false);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
                imageView.setImageResource(getItem(position));

                return convertView;
            }
        }
    }

    /**
     * Settings tab: one image toggles the stored sound preference and shows its state.
     */
    public static class SettingFragment extends Fragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The icon starts from the stored preference, so it matches the saved value whenever
            // the fragment is recreated.
            final ImageView imageView = (ImageView) getView().findViewById(R.id.imageSound);
            imageView.setImageResource(
                    PrefrenceUtils.isSoundOn() ? R.drawable.icn_sound_on : R.drawable.icn_sound_off);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preference is read again on each click rather than cached, so icon and
                    // stored value stay in step. If sound is on, the icon becomes off and false is
                    // stored; the next click reverses both.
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

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_settings, container, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing the activity returns to whatever is beneath it on the back stack.
        if (v.getId() == R.id.img_close || v.getId() == R.id.img_home) {
            finish();
        }
        if (v.getId() == R.id.img_refresh) {
            // Refresh runs only when online; offline, nothing is deleted and an alert is shown
            // instead.
            if (Utils.isConnectingToInternet(this)) {
                // A null selection and null arguments delete every row of each table: editions,
                // articles, timelines, draw, questions, answers and mystery words.
                NewsOMeticApplication.getInstance().getContentResolver().delete(NewsOMeticContract.Editions.CONTENT_URI, null, null);
                NewsOMeticApplication.getInstance().getContentResolver().delete(NewsOMeticContract.Articles.CONTENT_URI, null, null);
                NewsOMeticApplication.getInstance().getContentResolver().delete(NewsOMeticContract.TimeLines.CONTENT_URI, null, null);
                NewsOMeticApplication.getInstance().getContentResolver().delete(NewsOMeticContract.Draw.CONTENT_URI, null, null);
                NewsOMeticApplication.getInstance().getContentResolver().delete(NewsOMeticContract.Questions.CONTENT_URI, null, null);
                NewsOMeticApplication.getInstance().getContentResolver().delete(NewsOMeticContract.Answers.CONTENT_URI, null, null);
                NewsOMeticApplication.getInstance().getContentResolver().delete(NewsOMeticContract.MysteryWords.CONTENT_URI, null, null);
                Intent intent = new Intent(this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the current task, so SplashActivity
                // starts alone with no old screens beneath it. finish() then ends this activity as
                // well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                ExceptionAlert(getString(R.string.network_error), getString(R.string.refresh_network_error));
            }
        }
    }
}
