/*
 * Shows the app's news editions as vertically swiped pages and routes taps on each page to the
 * game, newsroom, news-bite, opinion, info and article-detail screens. A CursorLoader reads the
 * editions table sorted by index_pos. onLoadFinished refills mEditionList, which EditionsAdapter
 * holds by reference, and then notifies the adapter so every page is rebuilt. The adapter records
 * the page in front in the static mCurrentView, and onLoadFinished uses it to reload that page's
 * cover image when a stored update marker matches it. A local broadcast receiver re-checks the
 * login state and shows or hides the teacher button.
 */
package com.prirovo.newsomatic.schoolpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.RetrieveUser;
import com.prirovo.newsomatic.schoolpro.model.Edition;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.DateUtils;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.SoundManager;
import com.prirovo.newsomatic.schoolpro.utils.Utils;
import com.prirovo.newsomatic.schoolpro.views.EditionView;
import com.prirovo.newsomatic.schoolpro.views.NewsBiteView;
import com.prirovo.newsomatic.schoolpro.views.PagerAdapter;
import com.prirovo.newsomatic.schoolpro.views.VerticalViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own loader callback for the editions query. The pager, adapter and loader results
 * all share the single mEditionList instance created in onCreate.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, APIConstants {
    /**
     * Loader id passed to initLoader in both onCreate and onResume. Reusing the id makes the
     * second call reuse the existing loader instead of starting another query.
     */
    private static final int ID_EDITION_LOADER = 120;
    private VerticalViewPager verticalViewPager;
    private EditionsAdapter mAdapter;
    private ImageButton teacherBtn;
    private boolean isTeacherLogin;
    private LoginReceiver mReceiver;
    private Dialog mDialog;
    private DisplayImageOptions mOptionsImage;
    /**
     * Backing list for the pager, owned here and passed by reference to EditionsAdapter. It may
     * hold a null entry, which the adapter renders as a page without edition-specific content.
     */
    private List<Edition> mEditionList;
    /**
     * Static, so it is shared by every HomeActivity instance. It is written by
     * EditionsAdapter.setPrimaryItem and read in onLoadFinished to find the visible page's cover
     * view.
     */
    private static View mCurrentView;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the activity check so the avatar is refreshed on every return to this
        // screen, not only on creation.
        onAvatarUpdated();
        // When the app is not active, a dialog is shown whose positive button opens the stored app
        // URL.
        if (!PrefrenceUtils.isAppActive()) {
            ExceptionAlert(getString(R.string.app_active_title),
                    getString(R.string.app_active_message), R.string.app_active_subscribe,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (PrefrenceUtils.getAppUrl() == null || !(PrefrenceUtils.getAppUrl()
                                        .startsWith("http://") || PrefrenceUtils.getAppUrl().startsWith("https://"))) {
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(PrefrenceUtils.getAppUrl()));
                                startActivity(intent);
                            }
                        }
                    }, false);
        }
        // If the loader already exists, its current data is delivered again to onLoadFinished
        // instead of a new loader being created.
        getSupportLoaderManager().initLoader(ID_EDITION_LOADER, null, this);
        // The adapter returns POSITION_NONE from getItemPosition, so this forces every page to be
        // destroyed and re-instantiated.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires up the pager, analytics, sounds, login receiver and teacher button. The list must
     * exist before the adapter is built and the loader is started, because onLoadFinished writes
     * into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The user record is fetched only when the user has not skipped sign-in.
        boolean isSkipped = PrefrenceUtils.isSkipped();
        if (!isSkipped) {
            RetrieveUser mRetrieveUser = new RetrieveUser(HomeActivity.this);
            mRetrieveUser.execute();
        }

        onAvatarUpdated();

        NewsOMeticApplication application = (NewsOMeticApplication) getApplication();
        Tracker mTracker = application.getTracker(NewsOMeticApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getString(R.string.homepage));
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        verticalViewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);
        mEditionList = new ArrayList<>();
        // An inactive app starts with one null entry so the pager shows a single bare page.
        // onLoadFinished clears it only if the query returns at least one row.
        if (!PrefrenceUtils.isAppActive()) {
            mEditionList.add(null);
        }

        // Shared image options for every cover image: memory and disk caching, with the
        // placeholder drawable shown while loading. onLoadFinished reuses them for its reload.
        mOptionsImage = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(getResources().getDrawable(R.drawable.place_holder))
                .build();

        mAdapter = new EditionsAdapter(HomeActivity.sActivityInstance, mEditionList, mOptionsImage);
        verticalViewPager.setAdapter(mAdapter);
        verticalViewPager.setOffscreenPageLimit(10);
        verticalViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                final Map<String, String> dimensions = new HashMap<>();
                dimensions.put("DistanceFromCurrent", "" + index);

            }
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Starts the editions query; results arrive in onLoadFinished.
        getSupportLoaderManager().initLoader(ID_EDITION_LOADER, null, this);
        SoundManager.getInstance(getApplicationContext()).initSounds(getApplicationContext());

        // Listens for the login-finished broadcast. The receiver holds only a weak reference to
        // this activity and is unregistered in onDestroy.
        IntentFilter iFilter = new IntentFilter("com.prirovo.newsometic.onloginfinished");
        mReceiver = new LoginReceiver(this);
        LocalBroadcastManager.getInstance(HomeActivity.sActivityInstance.getApplicationContext())
                .registerReceiver(mReceiver, iFilter);

        teacherBtn = (ImageButton) findViewById(R.id.home_teachers_btn);

        // The teacher button is shown only when a login token exists and the teacher flag is set.
        // onUserLoginChange applies the same rule when a broadcast arrives.
        isTeacherLogin = PrefrenceUtils.getLoginToken() != null  && PrefrenceUtils.getTeacher();
        teacherBtn.setVisibility(isTeacherLogin ? View.VISIBLE : View.GONE);

        teacherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only tablets open the teacher page, and only while online; the token is appended
                // to the page URL. Offline tablets and all phones get an explanatory alert
                // instead.
                if(getResources().getBoolean(R.bool.isTablet)) {
                    if (Utils.isConnectingToInternet(HomeActivity.this)) {
                        Intent in = new Intent(HomeActivity.this, TeacherRegisterationActivity.class);
                        in.putExtra("url", "https://teachers.media-host.example/teachers?token=" + PrefrenceUtils.getLoginToken());
                        startActivity(in);
                    } else {
                        ExceptionAlert(getString(R.string.network_error),
                                "In offline mode, teachers is not accessible.");
                    }
                } else {
                    ExceptionAlert(getString(R.string.teacher_button_title),
                            getString(R.string.teacher_button_desc));
                }
            }
        });
        // The count rises on every creation and the location prompt shows only while it is at most
        // 1. If the stored count starts at 0, only the first creation prompts.
        PrefrenceUtils.setLaunchCount(PrefrenceUtils.getLaunchCount() + 1);
        if(PrefrenceUtils.getLaunchCount() <= 1){
            LocationAlert();
        }
    }

    /**
     * Queries every column of the editions table, ordered by index_pos ascending, so list order
     * matches the editions' stored index.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(HomeActivity.sActivityInstance, NewsOMeticContract.Editions.CONTENT_URI, null,null, null,
                "index_pos ASC");
    }

    /**
     * Rebuilds mEditionList from the cursor and refreshes the pager. An empty cursor leaves the
     * current list, including any null placeholder, unchanged.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Clearing happens inside this check, so a query with no rows never empties the pager.
        if (cursor.moveToFirst()) {
            mEditionList.clear();
            int i = 0;
            // Screen metrics are read here, but the width and height are not used further in this
            // method.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            do {
                Edition mEdition = new Edition();
                mEdition.editionID = cursor.getString(cursor.getColumnIndex
                        ("_id"));
                mEdition.editionIndex = cursor.getInt(cursor.getColumnIndex
                        ("index_pos"));
                mEdition.imageUrl = cursor.getString(cursor.getColumnIndex
                        ("thumb_url"));
                mEdition.timestamp = cursor.getLong(cursor.getColumnIndex
                        ("editionTimestamp"));
                // Stored news-bite text is HTML and is converted to plain text for the scrolling
                // footer. A SQL NULL stays null, and the adapter then skips the footer text.
                mEdition.newsBitesStr = cursor.isNull(cursor.getColumnIndex("newsBiteStr")) ? null : Html.fromHtml(cursor.getString(cursor.getColumnIndex("newsBiteStr"))).toString();
                mEdition.isNewsBiteAvail = cursor.getString(cursor.getColumnIndex("isNewsBiteAvail"));
                mEdition.poll_activated = cursor.getString(cursor.getColumnIndex("poll_activated"));
                mEdition.poll_url = cursor.getString(cursor.getColumnIndex("poll_url"));
                mEdition.editiondate = cursor.getString(cursor.getColumnIndex("editiondate"));
                mEditionList.add(mEdition);
                if (i < 2) {
                    i++;
                }
            } while (cursor.moveToNext());
            mAdapter.notifyDataSetChanged();

            if(mEditionList.size() > verticalViewPager.getCurrentItem())
                Log.e("verticalViewPager.getCurrentItem()", "........." + PrefrenceUtils.getEditionIdForUpdate() + "......." + mEditionList.get(verticalViewPager.getCurrentItem()).editionIndex);
            // Reloads the visible page's cover image only when a current view exists, the pager
            // index is within the list, and the stored update marker equals that page's
            // editionIndex.
            if(mCurrentView != null && mEditionList.size() > verticalViewPager.getCurrentItem() && PrefrenceUtils.getEditionIdForUpdate() == mEditionList.get(verticalViewPager.getCurrentItem()).editionIndex) {
                Log.e("HOME TIME STAMP", ".....");
                EditionView centerImg = (EditionView) mCurrentView.findViewById(R.id.home_center_img);
                ImageLoader.getInstance().displayImage("https://media-host.example/dynamicv2/content" + File.separator + mEditionList.get(verticalViewPager.getCurrentItem()).imageUrl,
                        centerImg.mImageView, mOptionsImage, centerImg);
                // Resetting the marker to -2 makes this reload happen once per marker value.
                PrefrenceUtils.setEditionIdForUpdate(-2);
            }

        }
    }

    /**
     * Nothing is released on reset, so the pager keeps showing the last loaded list.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Releases the sounds and unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance(getApplicationContext()).cleanup();
        LocalBroadcastManager.getInstance(HomeActivity.sActivityInstance)
                .unregisterReceiver(mReceiver);
        mReceiver = null;
        // The static view is cleared only if it belongs to this instance, so a view recorded by
        // another HomeActivity is kept.
        if (mCurrentView != null && mCurrentView.getContext() == this) mCurrentView = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SoundManager.getInstance(getApplicationContext()).cleanup();
    }

    /**
     * Static and holding a weak reference, so a registered receiver does not keep a destroyed
     * activity in memory.
     */
    private static class LoginReceiver extends BroadcastReceiver {
        private WeakReference<HomeActivity> reference;

        public LoginReceiver(HomeActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the activity has been collected are ignored.
            if (reference.get() != null) {
                reference.get().onUserLoginChange();
            }
        }
    }

    /**
     * Re-evaluates the teacher rule used in onCreate after a login change. It relies on teacherBtn
     * having been found in onCreate.
     */
    public void onUserLoginChange() {
        isTeacherLogin = PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getTeacher();
        teacherBtn.setVisibility(isTeacherLogin ? View.VISIBLE : View.GONE);
    }

    /**
     * Non-cancelable prompt: Allow opens the system location settings, and Don't Allow only
     * dismisses the dialog.
     */
    public void LocationAlert(){
        mDialog = new AlertDialog.Builder(this)
                .setTitle("Locations")
                .setMessage("Would like to use your Current Location ")
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Don't Allow",  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Builds one page per list entry from adapter_home_page and fills in edition text, buttons and
     * the cover image. It also serves as the cover view's article-click listener.
     */
    public static class EditionsAdapter extends PagerAdapter implements EditionView
            .OnArticleClickListener, APIConstants {
        private Context context;
        /**
         * Same list instance the activity refills; any change must be followed by
         * notifyDataSetChanged.
         */
        private List<Edition> editions;
        private DisplayImageOptions mOptionsImage;

        public EditionsAdapter(Context context, List<Edition> data, DisplayImageOptions options) {
            this.context = context;
            this.editions = data;
            this.mOptionsImage = options;
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are rebuilt on every data change
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return editions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Inflates and binds a page. A non-null entry gets its cover, news-bite and opinion
         * buttons and article clicks; a null entry only gets the shared header, info, games and
         * newsroom wiring.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Saves the number from the first entry's editionID after removing the "Edition "
            // prefix; for example, "Edition 42" stores 42. Any other text left after the removal
            // makes Integer.parseInt throw NumberFormatException.
            if (editions.get(0) != null) {
                PrefrenceUtils.setEditionLast(Integer.parseInt(editions.get(0).editionID.replace("Edition ", "")));
            }
            Edition mLayoutEdition = editions.get(position);
            LayoutInflater inflater = LayoutInflater.from(context);
            View mLayoutView;

            mLayoutView = inflater.inflate(R.layout.adapter_home_page, container, false);

            final EditionView centerImg = (EditionView) mLayoutView.findViewById(R.id.home_center_img);
            final LinearLayout headerLayout = (LinearLayout) mLayoutView.findViewById(R.id
                    .home_header_layout);
            final TextView editionId = (TextView) mLayoutView.findViewById(R.id.home_edition_text);
            final NewsBiteView footerTxt = (NewsBiteView) mLayoutView.findViewById(R.id.home_footer_text);

            // Both the edition label and the news-bite footer use the bold font from assets.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/montserrat_bold.ttf");
            footerTxt.setTypeface(font);
            editionId.setTypeface(font);
            // The footer scrolls only when the entry has news-bite text.
            if (mLayoutEdition != null) {
                if (mLayoutEdition.newsBitesStr != null) {
                    footerTxt.setNewsListArr(mLayoutEdition.newsBitesStr);
                    footerTxt.startScroll();
                }
            }
            // The first page is always labeled with today's date, whatever it holds.
            if (position == 0) {
                String formattedDate = DateUtils.formatEditionDate(Calendar
                        .getInstance().getTimeInMillis());
                editionId.setText(formattedDate);
            } else if (mLayoutEdition != null) {
                editionId.setText(mLayoutEdition.editionID);
                // Other pages show the editionID followed by the edition date. editiondate must be
                // non-null here; an empty string falls back to the formatted timestamp.
                if(!editions.get(position).editiondate.equals("")) {
                    editionId.append(", " + editions.get(position).editiondate);
                } else {
                    editionId.append(", " + DateUtils.formatEditionDate(editions.get(position).timestamp));
                }
            }

            final ImageView headerImg = (ImageView) mLayoutView.findViewById(R.id
                    .home_header_img);
            final ImageView headerTapImg = (ImageView) mLayoutView.findViewById(R.id
                    .home_header_tap_img);
            View infoBtn = mLayoutView.findViewById(R.id.home_info_img);
            View newsroomBtn = mLayoutView.findViewById(R.id.home_newsroom_img);

            infoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent infoIntent = new Intent(context, InfoActivity.class);
                    context.startActivity(infoIntent);
                }
            });
            // Tapping the header toggles between the two header images and plays the logo sound
            // only when switching to the tap image.
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (headerImg.isShown()) {
                        headerImg.setVisibility(View.INVISIBLE);
                        headerTapImg.setVisibility(View.VISIBLE);
                        SoundManager.getInstance(context.getApplicationContext())
                                .playSound(SoundManager.Sounds
                                        .NEWSOMETIC_LOGO, 1.0f);
                    } else if (headerTapImg.isShown()) {
                        headerTapImg.setVisibility(View.INVISIBLE);
                        headerImg.setVisibility(View.VISIBLE);
                    }
                }
            });
            final int tempPos = position;
            final View gamesBtn = mLayoutView.findViewById(R.id.home_games_img);
            // Games and newsroom open only for non-null entries and pass the same extras:
            // editionIndex, editionID and page position.
            gamesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editions.get(tempPos) != null) {
                        Intent gameIntent = new Intent(context, GameActivity.class);
                        gameIntent.putExtra("edition", editions.get(tempPos)
                                .editionIndex);
                        gameIntent.putExtra("edition_id", editions.get(tempPos)
                                .editionID);
                        gameIntent.putExtra("pos", tempPos);
                        context.startActivity(gameIntent);
                    }
                }
            });
            newsroomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editions.get(tempPos) != null) {
                        Intent newsroomIntent = new Intent(context, NewsRoomActivity.class);
                        newsroomIntent.putExtra("edition", editions.get(tempPos)
                                .editionIndex);
                        newsroomIntent.putExtra("edition_id", editions.get(tempPos)
                                .editionID);
                        newsroomIntent.putExtra("pos", tempPos);
                        context.startActivity(newsroomIntent);
                    }
                }
            });

            View newsbiteBtn = mLayoutView.findViewById(R.id.btn_newsbite);
            if (mLayoutEdition != null) {
                // The news-bite button is hidden when the flag is null or equals "NON"; any other
                // value shows it.
                if (mLayoutEdition != null && editions.get(position).isNewsBiteAvail != null && !editions.get(position).isNewsBiteAvail.equals("NON")) {
                    newsbiteBtn.setVisibility(View.VISIBLE);
                } else {
                    newsbiteBtn.setVisibility(View.INVISIBLE);
                }
                newsbiteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url;
                        // An editionIndex of -1 requests the current news bites; any other index
                        // is sent as the edition number.
                        if (editions.get(tempPos).editionIndex == -1)
                            url = "https://api.media-host.example/dynamicv2/content" + NewsApiTypes.NEWSBITE_CURRENT.url
                                    + "?device=" + context.getResources().getString(R.string.txt_device_value) + "&edition=current";
                        else
                            url = "https://api.media-host.example/dynamicv2/content" + NewsApiTypes.NEWSBITE.url
                                    + "?device=" + context.getResources().getString(R.string.txt_device_value) + "&edition=" + editions.get(tempPos).editionIndex;

                        String[] eds = editions.get(tempPos).editiondate.split(" ");
                        final Map<String, String> newsbiter = new HashMap<>();
                        newsbiter.put("Edition", "" + (eds.length > 1 && eds[1] != null ? eds[1] : ""));
                        Intent newsbiteIntent = new Intent(context, NewsBiteActivity.class);
                        newsbiteIntent.putExtra("url", url);
                        context.startActivity(newsbiteIntent);
                    }
                });
                View opinionBtn = mLayoutView.findViewById(R.id.btn_opinion);
                // The opinion button shows only when poll_activated is non-null, non-empty and not
                // "false"; otherwise it is removed from the layout.
                if (editions.get(position).poll_activated != null && !editions.get(position).poll_activated.equals("") && !editions.get(position).poll_activated.equals("false")) {
                    opinionBtn.setVisibility(View.VISIBLE);
                } else {
                    opinionBtn.setVisibility(View.GONE);
                }
                opinionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] eds = editions.get(tempPos).editiondate.split(" ");
                        final Map<String, String> newsbiter = new HashMap<>();
                        newsbiter.put("Edition", "" + (eds.length > 1 && eds[1] != null ? eds[1] : ""));
                        String url = editions.get(tempPos).poll_url;
                        Intent opinionIntent = new Intent(context, OpinionActivity.class);
                        opinionIntent.putExtra("url", url);
                        context.startActivity(opinionIntent);
                    }
                });
                // The tag carries the Edition to onArticleClick, which reads it back from the
                // clicked view.
                centerImg.setTag(editions.get(position));
                centerImg.setOnArticleClickListener(this);
                // The page is attached before the image load starts, and the cover view receives
                // the load events.
                container.addView(mLayoutView);
                ImageLoader.getInstance().displayImage("https://media-host.example/dynamicv2/content" + File.separator + editions.get
                        (position).imageUrl, centerImg.mImageView, mOptionsImage, centerImg);
            } else {
                container.addView(mLayoutView);
                ImageLoader.getInstance().displayImage("https://media-host.example/dynamicv2/content" + File.separator,
                        centerImg.mImageView, mOptionsImage, centerImg);
            }
            return mLayoutView;
        }

        /**
         * The page object is the inflated view itself, so it is removed directly from the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((VerticalViewPager) container).removeView((ViewGroup) object);
        }

        /**
         * Opens the article detail screen for the tapped article, taking the edition from the
         * view's tag set in instantiateItem.
         */
        @Override
        public void onArticleClick(View view, int article_index) {
            Edition mEdition = (Edition) view.getTag();
            Intent detailIntent = new Intent(context, DetailActivity.class);
            Log.e("1:articleIndex:", String.valueOf(article_index));
            Log.e("1:editionIndex:", String.valueOf(mEdition.editionIndex));
            Log.e("1:editionID:", mEdition.editionID);
            detailIntent.putExtra("article_index", article_index);
            detailIntent.putExtra("edition_index", mEdition.editionIndex);
            detailIntent.putExtra("edition_id", mEdition.editionID);
            detailIntent.putExtra("edition_date_text", mEdition.editiondate);
            context.startActivity(detailIntent);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * No pager state is saved, and restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Records the page now in front so onLoadFinished can refresh its cover image.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = (View) object;
        }
    }
}
