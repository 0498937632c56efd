/*
 * Shows one edition's pictures of the day in a circular ViewPager, with a caption below it.
 * onCreate wires up the buttons and the page indicator, plays a short sound when the sound
 * preference is on, and starts an asynchronous content-provider query for the draws of the edition
 * named in the launching intent. onQueryComplete turns the rows into Draw items, builds the
 * adapter and restores the saved page. The adapter adds a copy page at each end, and
 * onPageSelected jumps off those copies so paging wraps around. mCurrentItem holds the pager
 * position that is saved and restored across recreation.
 */
package com.prirovo.newsomatic.schoolpro;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.model.Draw;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.NotifyingAsyncQueryHandler;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.views.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;

public class PicOfDayActivity extends BaseActivity implements View.OnClickListener, APIConstants, ViewPager.OnPageChangeListener, NotifyingAsyncQueryHandler.AsyncQueryListener {
    private ImageView mBack;
    private ImageView mHome;
    private ViewPager mViewPager;
    PicOfDayAdapter viewPagerAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    private TextView mPicTxt;
    /**
     * Created together with the activity, stopped in onPause and released in onDestroy.
     */
    private MediaPlayer mp = new MediaPlayer();
    private DisplayImageOptions mOptionsImage;

    private ArrayList<Draw> mDrawList = new ArrayList<Draw>();
    /**
     * A pager position, not a list index. 1 is the first real draw because page 0 is the
     * wrap-around copy of the last one.
     */
    private int mCurrentItem = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picofday);
        mOptionsImage = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();
        mBack = (ImageView) findViewById(R.id.close_btn);
        mBack.setOnClickListener(this);
        mHome = (ImageView) findViewById(R.id.home);
        mHome.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mCirclePageIndicator.setViewPagerCircular(true);
        mCirclePageIndicator.setOnPageChangeListener(this);
        mCirclePageIndicator.setRadius(getResources().getDimension(R.dimen.pager_radius));
        mPicTxt = (TextView) findViewById(R.id.txt_pic);
        // The sound plays only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            if (PrefrenceUtils.isSoundOn()) {
                AssetFileDescriptor afd;
                try {
                    afd = getAssets().openFd("picture.mp3");
                    mp.reset();
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // The descriptor is closed once the player has taken its file descriptor,
                    // before prepare is called.
                    afd.close();
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (savedInstanceState != null)
            mCurrentItem = savedInstanceState.getInt("currentItem");
        NotifyingAsyncQueryHandler handler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
        // Token 103 is matched in onQueryComplete, and rows are filtered by the edition_id intent
        // extra.
        handler.startQuery(103, null, NewsOMeticContract.Draw.CONTENT_URI, null, "Edition_Id=? ", new String[]{"" + getIntent().getStringExtra("edition_id")}, null);
    }

    /**
     * Page positions map to drawList indexes with a one-page shift. The adapter is only built
     * after at least one row has been read, so drawList is non-empty whenever it is used.
     */
    public class PicOfDayAdapter extends PagerAdapter {


        private Context context;
        private View view;
        private ArrayList<Draw> drawList = new ArrayList<Draw>();

        public PicOfDayAdapter(Context context, ArrayList<Draw> drawList) {
            this.context = context;
            this.drawList = drawList;
        }


        public int getCount() {
            // Adds two pages for the wrap-around copies, so 3 draws give 5 pages.
            return drawList.size() + 2;
        }

        public Object instantiateItem(View collection, int position) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.e_imageview, null);
            ((ViewPager) collection).addView(view);
            ImageView mImgPic = (ImageView) view.findViewById(R.id.imagePic);
            // Pages 0 and size + 1 are wrap-around copies of the last and first draws
            int drawPosition = 0;
            // With 3 draws, page 0 shows index 2, pages 1 to 3 show indexes 0 to 2, and page 4
            // shows index 0.
            if (position > 0 && position <= drawList.size())
                drawPosition = position - 1;
            else if (position == 0)
                drawPosition = drawList.size() - 1;
            else
                drawPosition = 0;
            Log.e("DRAW URL", ".." + drawList.get(drawPosition).drawUrl);
            ImageLoader.getInstance().displayImage(drawList.get(drawPosition).drawUrl, mImgPic, mOptionsImage);
            // The inflated view also serves as the page key that isViewFromObject compares
            // against.
            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object o) {
            ((ViewPager) collection).removeView((View) o);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }


        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so any notifyDataSetChanged makes the pager rebuild
            // all of its pages.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Restored in onCreate and applied once the query has rebuilt the adapter.
        savedInstanceState.putInt("currentItem", mCurrentItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.home:
                Intent intent = new Intent(PicOfDayActivity.this,
                        HomeActivity.class);
                // CLEAR_TOP drops the activities above an existing HomeActivity in the task before
                // this one finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }


    @Override
    public void onPageSelected(int position) {
        int drawPosition = 0;
        // Jump from the wrap-around pages back to the real ones for circular paging
        if (position == 0) {
            // With 3 draws the count is 5: landing on page 0 jumps to page 3, the real last draw,
            // and landing on page 4 jumps to page 1. Passing false skips the scroll animation.
            mViewPager.setCurrentItem(viewPagerAdapter.getCount() - 2, false);
            position = viewPagerAdapter.getCount() - 2;

        } else if (position >= viewPagerAdapter.getCount() - 1) {
            mViewPager.setCurrentItem(1, false);
            position = 1;
        }
        mCurrentItem = position;

        // After the jump, position is a real page, so drawPosition is position - 1.
        if (position > 0 && position <= mDrawList.size())
            drawPosition = position - 1;
        else if (position == 0)
            drawPosition = mDrawList.size() - 1;
        else
            drawPosition = 0;

        // The caption is left unchanged when the draw text is null or empty.
        if (mDrawList != null && mDrawList.size() > 0
                && mDrawList.get(drawPosition).draw != null
                && mDrawList.get(drawPosition).draw.length() > 0)
            mPicTxt.setText("" + mDrawList.get(drawPosition).draw);

    }


    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Results for other tokens are ignored. For token 103 a non-null cursor is closed even
        // when it has no rows.
        if (103 == token) {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row becomes one Draw holding its Draw text and its DrawUrl image
                        // address, appended to mDrawList.
                        Draw item = new Draw();
                        item.draw = cursor
                                .getString(cursor.getColumnIndex("Draw"));
                        item.drawUrl = cursor.getString(cursor.getColumnIndex("DrawUrl"));
                        mDrawList.add(item);
                    } while (cursor.moveToNext());
                    viewPagerAdapter = new PicOfDayAdapter(this, mDrawList);
                    mViewPager.setAdapter(viewPagerAdapter);

                    // Applies the saved position, or 1 on a fresh start, before the indicator is
                    // bound to the pager.
                    mViewPager.setCurrentItem(mCurrentItem);
                    mCirclePageIndicator.setViewPager(mViewPager);
                    // The caption comes from the current page's draw, when its text is non-empty.
                    if (mDrawList != null && mDrawList.size() > 0) {
                        int drawPosition = 0;
                        if (mCurrentItem > 0 && mCurrentItem <= mDrawList.size())
                            drawPosition = mCurrentItem - 1;
                        else if (mCurrentItem == 0)
                            drawPosition = mDrawList.size() - 1;
                        else
                            drawPosition = 0;
                        if (mDrawList.get(drawPosition).draw != null
                                && mDrawList.get(drawPosition).draw.length() > 0)
                            mPicTxt.setText("" + mDrawList.get(drawPosition).draw);
                    }
                }
            }
            if (cursor != null)
                cursor.close();
        }
    }

}
