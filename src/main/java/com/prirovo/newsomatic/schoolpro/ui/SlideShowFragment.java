/*
 * Shows one article's photo slideshow as swipeable pages with a caption line and a circle page
 * indicator. A CursorLoader reads the article's stored slideshow JSON for the edition and article
 * pair. If the row or the JSON is missing or empty, a second loader fetches it from the server.
 * That loader also starts at creation unless PrefrenceUtils.isSkipped() is true. A fetched result
 * is written back to the article row and then rebuilds the pager through updatepager. mCurrentItem
 * is shared by saved state, the indicator, page-change callbacks and the caption lookup.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.newsomatic.schoolpro.BaseActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.HtmlHandler;
import com.prirovo.newsomatic.schoolpro.api.HtmlResponse;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.NotifyingAsyncQueryHandler;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.views.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideShowFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> ,
		ViewPager.OnPageChangeListener {
	public static final String TAG = "SlideShowFragment";
	/**
	 * The two loader ids differ so the local cursor loader and the server loader can live in the
	 * same LoaderManager side by side.
	 */
	private static final int ID_SLIDE_SHOW_LOADER = 10;
	private static final int ID_SLIDE_SHOW_RETRIVE = 20;
	private ViewPager mPager;
	private String mArticleId;
	private String mEditionId;
	/**
	 * Index of the page on screen, starting at 0, used to pick both the indicator position and the
	 * caption to show.
	 */
	private int mCurrentItem = 0;
	/**
	 * Runs parallel to the image URL list built in the same loop, so caption i belongs to page i;
	 * it stays null until slideshow JSON has been parsed once.
	 */
	private ArrayList<String> captionList;
	private TextView mPicTxt;

	public static SlideShowFragment newInstance(Bundle bundle) {
		SlideShowFragment slideShowFragment = new SlideShowFragment();
		slideShowFragment.setArguments(bundle);
		return slideShowFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt returns 0 for a missing key; both ids become strings because they are used as SQL
		// selection arguments and API parameters.
		mArticleId = Integer.toString(getArguments().getInt(
				"article_index"));
		mEditionId = Integer.toString(getArguments().getInt(
				"edition_index"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_slide_show, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPicTxt = (TextView) getView().findViewById(R.id.txt_pic);

		// setting Font to the caption Text View
		String fontName = "fonts/montserrat_regular.ttf";
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
				fontName);
		mPicTxt.setTypeface(typeface);

		ImageView closeImg = (ImageView) getView().findViewById(R.id.img_close);
		closeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sActivityInstance.finish();

			}
		});

		// Restored before the loaders deliver, so the rebuilt pager and caption reopen on the page
		// shown before recreation.
		if (savedInstanceState != null)
			mCurrentItem = savedInstanceState.getInt("currentItem");

		mPager = (ViewPager) getView().findViewById(R.id.slideShowPager);

		getLoaderManager().initLoader(ID_SLIDE_SHOW_LOADER, null, this);
		// The server fetch runs alongside the local read, so stored data shows first and a fresh
		// copy can replace it once it arrives.
		if (!PrefrenceUtils.isSkipped()) {
			retrieveSlideshowFrommServer();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentItem", mCurrentItem);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		String selection = "Edition_Index=? AND _id = ? ";

		// Order must match the two placeholders in the selection: edition first, then article id.
		String[] selectionArgs = { mEditionId, mArticleId };

		return new CursorLoader(getActivity().getApplicationContext(),
				NewsOMeticContract.Articles.CONTENT_URI, 
				new String[] {
						"article_slideshow" },
				selection, 
				selectionArgs, 
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
		// No matching row at all also falls through to a server fetch.
		if (data.moveToFirst()) {
			String jsonString = data
					.getString(data
							.getColumnIndex("article_slideshow"));

			if (jsonString != null && jsonString.length() > 0) {
				try {
					JSONArray jsonArray = new JSONArray(jsonString);

					// Only the first element's "gallery" array is used; for
					// [{"gallery":[{"caption":"A","image":"u1"},{"caption":"B","image":"u2"}]}]
					// the loop yields captions [A,B] and URLs [u1,u2], giving two pages.
					if (jsonArray.length() > 0) {
						JSONObject slideObject = jsonArray.getJSONObject(0);
						JSONArray mediaArray = slideObject
								.getJSONArray("gallery");
						captionList = new ArrayList<String>();
						ArrayList<String> urlList = new ArrayList<String>();
						for (int i = 0; i < mediaArray.length(); i++) {
							JSONObject mediaObject = mediaArray.getJSONObject(i);
							captionList.add(mediaObject.getString("caption"));
							urlList.add(mediaObject
									.getString("image"));
						}

						SlideShowAdapter adapter = new SlideShowAdapter(
								sActivityInstance, urlList);
						mPager.setAdapter(adapter);

						CirclePageIndicator indicator = (CirclePageIndicator) getView()
								.findViewById(R.id.indicator);
						indicator.setViewPager(mPager);
						// Puts the indicator, and through it the pager, back on the restored page
						// instead of page 0.
						indicator.setCurrentItem(mCurrentItem);
						indicator.setOnPageChangeListener(this);
						indicator.setStrokeColor(Color.GRAY);
						// If mCurrentItem is past the end of a shorter list, get throws and the
						// general catch below only logs it, leaving the caption unset.
						mPicTxt.setText("" + captionList.get(mCurrentItem));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				retrieveSlideshowFrommServer();
			}
		} else {
			retrieveSlideshowFrommServer();
		}
	}

	/**
	 * initLoader keeps an existing loader with this id, so calling this both at creation and from
	 * onLoadFinished reuses one fetch rather than starting two.
	 */
	private void retrieveSlideshowFrommServer() {
		LoaderManager.LoaderCallbacks<String> photoRetriveCallbacks = new LoaderManager.LoaderCallbacks<String>() {

			@Override
			public Loader<String> onCreateLoader(int id, Bundle args) {
				return new SlidesRetrieveTask(sActivityInstance, mEditionId,
						mArticleId);
			}

			@Override
			public void onLoadFinished(Loader<String> loader, String data) {
				// A failed fetch delivers null, which leaves the cached slideshow as it is.
				if (data == null)
					return;
				// notifying the handler to update the data in DB
				NotifyingAsyncQueryHandler handler = new NotifyingAsyncQueryHandler(
						sActivityInstance.getContentResolver(), null);
				ContentValues contentValues = new ContentValues();
				contentValues.put("article_slideshow",
						data);

				String selection = "Edition_Index=? AND _id = ? ";

				String[] selectionArgs = { mEditionId, mArticleId };
				// The update runs asynchronously through the handler; the null listener means no
				// completion callback reaches this fragment.
				handler.startUpdate(NewsOMeticContract.Articles.CONTENT_URI,
						contentValues, selection, selectionArgs);

				// The flag is checked again, so when skipped the fetched data is only stored, not
				// shown.
				if (!PrefrenceUtils.isSkipped()) {
					updatepager(data);
				}
			}

			@Override
			public void onLoaderReset(Loader<String> loader) {

			}
		};

		getLoaderManager().initLoader(ID_SLIDE_SHOW_RETRIVE, null,
				photoRetriveCallbacks);
		// The loader outlives a rotation, so it is given the activity now showing, for its alerts.
		((SlidesRetrieveTask) getLoaderManager().<String>getLoader(ID_SLIDE_SHOW_RETRIVE)).context = sActivityInstance;
	}

	private static class SlidesRetrieveTask extends AsyncTaskLoader<String>
			implements APIConstants {
		/**
		 * Holds the last fetched body so a restarted loader hands it back at once without another
		 * request.
		 */
		private String slideResponse = null;
		private String edition, article;

		/**
		 * 0 means no error, 1 an APIHandlingException, 2 an IOException; deliverResult reads it to
		 * choose an alert.
		 */
		int exception = 0;
		/**
		 * Reassigned by the fragment after recreation; deliverResult casts it to BaseActivity for
		 * the alerts.
		 */
		Context context;

		public SlidesRetrieveTask(Context context, String eId, String artId) {
			super(context);
			edition = eId;
			article = artId;
			this.context = context;
		}

		@Override
		protected void onStartLoading() {
			// A cached body is delivered first, then a reload follows only if content changed.
			if (slideResponse != null) {
				deliverResult(slideResponse);
			}
			if (takeContentChanged() || slideResponse == null) {
				forceLoad();

			}

		}

		@Override
		public String loadInBackground() {
			APIExecutor apiExecutor = new APIExecutor(getContext());
			Map<String, String> parameters = new HashMap<String, String>();

			try {
				parameters.put("article", article);
				// Edition "-1" selects the cover slideshow call with only the article parameter;
				// any other edition uses the past-slideshow call and also sends the edition.
				if (edition.equals("-1")) {
					NewsApiTypes api = NewsApiTypes.DETAIL_COVER_SLIDESHOW;
					HtmlResponse response = (HtmlResponse) apiExecutor
							.executeAndGet(NewsApiTypes.DETAIL_COVER_SLIDESHOW.url, parameters,
									new HtmlHandler(getContext(), api),
									APIExecutor.RequestType.GET);
					slideResponse = response.html;
				} else {
					NewsApiTypes api = NewsApiTypes.DETAIL_PAST_SLIDESHOW;
					parameters.put("edition", edition);
					HtmlResponse response = (HtmlResponse) apiExecutor
							.executeAndGet(api.url, parameters,
									new HtmlHandler(getContext(), api),
									APIExecutor.RequestType.GET);
					slideResponse = response.html;
				}
			}

			catch (APIHandlingException e) {
				exception = 1;
				e.printStackTrace();
			} catch (IOException e) {
				exception = 2;
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike, so the executor is released after every
				// attempt.
				apiExecutor.release();
			}

			// On failure slideResponse keeps its earlier value, which is null on a first attempt,
			// so callers see null.
			return slideResponse;

		}

		@Override
		public void deliverResult(String response) {
			// The result reaches the callbacks first; their null check stops a failed fetch before
			// any database write.
			super.deliverResult(response);

			// With a null response and code 0 no alert is shown.
			if (response == null) {
				switch (exception) {
				case 1:
					((BaseActivity) context).ExceptionAlert(
							context.getString(R.string.error),
							context.getString(R.string.parsing_error));
					break;

				case 2:
					((BaseActivity) context).ExceptionAlert(
							context.getString(R.string.network_error),
							context.getString(R.string.low_network_error));
					break;
				}
			}
		}

	}

	/**
	 * Parses the same JSON shape as the stored column in onLoadFinished and rebuilds the pager and
	 * indicator from freshly fetched data.
	 */
	private void updatepager(String result) {
		if (result != null && result.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(result);

				if (jsonArray.length() > 0) {
					JSONObject slideObject = jsonArray.getJSONObject(0);
					JSONArray mediaArray = slideObject.getJSONArray("gallery");
					captionList = new ArrayList<String>();
					ArrayList<String> urlList = new ArrayList<String>();
					for (int i = 0; i < mediaArray.length(); i++) {
						JSONObject mediaObject = mediaArray.getJSONObject(i);
						captionList.add(mediaObject.getString("caption"));
						urlList.add(mediaObject.getString("image"));
					}
					SlideShowAdapter adapter = new SlideShowAdapter(
							sActivityInstance, urlList);
					mPager.setAdapter(adapter);
					CirclePageIndicator indicator = (CirclePageIndicator) getView()
							.findViewById(R.id.indicator);
					indicator.setViewPager(mPager);
					indicator.setCurrentItem(mCurrentItem);
					indicator.setOnPageChangeListener(this);
					indicator.setStrokeColor(Color.GRAY);
					mPicTxt.setText("" + captionList.get(mCurrentItem));

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static class SlideShowAdapter extends PagerAdapter implements APIConstants {
		private DisplayImageOptions mOptionsImage;
		private Context context;
		ArrayList<String> urlList = new ArrayList<String>();

		public SlideShowAdapter(Context context, ArrayList<String> urlList) {
			// Images are cached in memory and on disk, so pages recreated while swiping reuse the
			// downloaded bitmap.
			mOptionsImage = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true).build();

			this.context = context;
			this.urlList = urlList;
		}

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.e_slideimage, container, false);
			// The inflated page is added to the container and returned as its own key object,
			// which isViewFromObject relies on.
			container.addView(v);
			ImageView pic = (ImageView) v.findViewById(R.id.imagePic);
			ImageLoader.getInstance().displayImage(
					urlList.get(position).toString(), pic, mOptionsImage);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key object is the page view, so it can be removed from the container directly.
			container.removeView((View) object);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The position is stored even when the caption is skipped; an empty or null caption leaves
		// the previous page's text on screen.
		mCurrentItem = position;
		if (captionList != null && captionList.size() > 0
				&& captionList.get(position) != null
				&& captionList.get(position).length() > 0) {
			mPicTxt.setText("" + captionList.get(position).toString());
		}

	}

}
