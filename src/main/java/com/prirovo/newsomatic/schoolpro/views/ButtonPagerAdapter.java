package com.prirovo.newsomatic.schoolpro.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.SavedArticleActivity;

public class ButtonPagerAdapter extends PagerAdapter {
	/**
	 * There are 3 pages of ITEM_COUNT (5) buttons, which covers all 15 entries in the arrays
	 * below.
	 */
	static final int NUM_ITEMS_BOTTOM = 3;
	private Context context;
	private static int ITEM_COUNT = 5;// article_btn_count /pageitemcount
	/**
	 * Paired by index with mArticleBtnsDrawableIds: entry i of each belongs to the same button.
	 * Both arrays must keep the same length and order.
	 */
	private static int[] mArticleBtnsIds = new int[] { R.id.btn_fact,
			R.id.btn_slide_show, R.id.btn_video, R.id.btn_language,
			R.id.btn_readto_me, R.id.btn_citation, R.id.btn_ask_russ,
			R.id.btn_draw, R.id.btn_question, R.id.btn_rate, R.id.btn_save,
			R.id.btn_highlight, R.id.btn_print, R.id.btn_author,
			R.id.btn_empty };

	private static int[] mArticleBtnsDrawableIds = new int[] {
			R.drawable.btn_fact_selector, R.drawable.btn_slideshow_selector,
			R.drawable.btn_video_selector, R.drawable.btn_language_selector,
			R.drawable.btn_readme_selector, R.drawable.btn_citation_selector,
			R.drawable.btn_askruss_selector, R.drawable.btn_drawit_selector,
			R.drawable.btn_question_selector, R.drawable.btn_rate_selector,
			R.drawable.btn_save_selector, R.drawable.btn_highlight_selector,
			R.drawable.btn_print_selector, R.drawable.btn_author_selector,
			R.drawable.btn_empty };

	public ButtonPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The page count is fixed and does not grow with the arrays. Buttons past NUM_ITEMS_BOTTOM
		// * ITEM_COUNT are never shown.
		return NUM_ITEMS_BOTTOM;
	}

	/**
	 * Create the page for the given position. The adapter is responsible for
	 * adding the view to the container given here, although it only must ensure
	 * this is done by the time it returns from {@link #finishUpdate()}.
	 * 
	 * @param container
	 *            The containing View in which the page will be shown.
	 * @param position
	 *            The page position to be instantiated.
	 * @return Returns an Object representing the new page. This does not need
	 *         to be a View, but can be some other container of the page.
	 */
	@Override
	public Object instantiateItem(View container, int position) {

		// Slice of the arrays for this page. For example, position 1 covers indices 5 to 9. end is
		// clamped to the array length, so a short last page gets fewer buttons.
		int start = position * ITEM_COUNT;
		int end = (start + ITEM_COUNT > mArticleBtnsIds.length) ? mArticleBtnsIds.length
				: (start + ITEM_COUNT);
		LinearLayout llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.HORIZONTAL);
		llayout.setGravity(Gravity.CENTER_VERTICAL);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewPager.LayoutParams.FILL_PARENT,
				ViewPager.LayoutParams.FILL_PARENT);
		// The weight sum equals the button count, and each button has weight 1, so the buttons
		// share the width equally.
		llayout.setWeightSum(end - start);
		llayout.setLayoutParams(params);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		for (int i = start; i < end; i++) {
			// The same LayoutParams object is reused for every button on the page.
			buttonLayoutParams.weight = 1;
			llayout.addView(
					createButtonView(mArticleBtnsIds[i],
							mArticleBtnsDrawableIds[i]), buttonLayoutParams);
		}
		((ViewPager) container).addView(llayout, 0);
		// This layout is the key object that isViewFromObject compares against.
		return llayout;

	}

	private ViewGroup createButtonView(int id, int drawableId) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ImageButton button = new ImageButton(context, null,
				R.style.article_menu_btn_style);
		button.setImageResource(drawableId);
		// The id lets the activity's onClick tell the buttons apart.
		button.setId(id);
		layout.addView(button, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Only DetailActivity or SavedArticleActivity is cast to OnClickListener. Any other
		// context throws while the page is being built.
		if (context instanceof DetailActivity
				|| context instanceof SavedArticleActivity)
			button.setOnClickListener((View.OnClickListener) context);
		else
			throw new IllegalArgumentException(
					"Activity must OnclickListener interface");
		return layout;
	}

	/**
	 * Remove a page for the given position. The adapter is responsible for
	 * removing the view from its container, although it only must ensure this
	 * is done by the time it returns from {@link #finishUpdate()}.
	 * 
	 * @param container
	 *            The containing View from which the page will be removed.
	 * @param position
	 *            The page position to be removed.
	 * @param object
	 *            The same object that was returned by
	 *            {@link #instantiateItem(View, int)}.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Determines whether a page View is associated with a specific key object
	 * as returned by instantiateItem(ViewGroup, int). This method is required
	 * for a PagerAdapter to function properly.
	 * 
	 * @param view
	 *            Page View to check for association with <code>object</code>
	 * @param object
	 *            Object to check for association with <code>view</code>
	 * @return true if <code>view</code> is associated with the key object
	 *         <code>object</code>
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison, because instantiateItem returns the page view itself.
		return view == object;
	}

}
