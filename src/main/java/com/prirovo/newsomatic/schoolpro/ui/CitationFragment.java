/*
 * Shows one article's citation as HTML text. The text passed in the arguments is shown first. A
 * CursorLoader then queries the articles provider by edition and article index, and a non-empty
 * Citation value replaces that text. The close image removes the fragment and pops the back stack.
 * The argument fields must be set in onCreate before onActivityCreated starts the loader, because
 * onCreateLoader builds its selection from them.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;

public class CitationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "CitationFragment";

	private static final int ID_CITATION_LOADER = 220;

	public static CitationFragment getInstance(final Bundle args) {
		final CitationFragment fragment = new CitationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private String mArticleId;
	private TextView mWebViewCitation;
	private String mEditionId;
	private String mSavedtext;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt returns 0 for a missing key, so an absent index becomes the string "0". The ids
		// are kept as strings because selection arguments must be strings.
		mArticleId = Integer.toString(getArguments().getInt("article_index"));
		mEditionId = Integer.toString(getArguments().getInt("edition_index"));
		mSavedtext = getArguments().getString("savetext");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_citation, container, false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		((ImageView) getView().findViewById(R.id.img_close))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Removes this fragment and also pops the last back stack entry.
				sActivityInstance.getSupportFragmentManager()
				.beginTransaction()
				.remove(CitationFragment.this)
				.commit();
				sActivityInstance.getSupportFragmentManager()
				.popBackStack();

			}
		});

		mWebViewCitation = (TextView) getView().findViewById(
				R.id.webview_citation);
		mWebViewCitation.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		final TextView titileCitation = ((TextView) getView().findViewById(R.id.title_citation_label));
		
		Typeface myTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_black.ttf");
		titileCitation.setTypeface(myTypeFace);
		
		myTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_regular.ttf");
		mWebViewCitation.setTypeface(myTypeFace);
		
		if (mSavedtext != null) {
			mWebViewCitation.setText(Html.fromHtml(mSavedtext));
		}
		// initLoader reuses an existing loader with this id, for example after a configuration
		// change, and only calls onCreateLoader when none exists yet.
		getLoaderManager().initLoader(ID_CITATION_LOADER, null, this);

	}


	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

		final String[] projection = new String[] { "Citation" };
		// The argument order matches the placeholders: edition first, then article _id.
		final String[] selectionArgs = { mEditionId, mArticleId };

		final CursorLoader cursorLoader = new CursorLoader(getActivity().getApplicationContext(), // Context
				NewsOMeticContract.Articles.CONTENT_URI,// URI
				projection, // Projection
				"Edition_Index=? AND _id = ? ",// Selection
				selectionArgs, // Selection args
				null); // Sort order
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		// Only the first row is read. An empty cursor or an empty Citation value leaves the text
		// from the arguments showing.
		if (cursor.moveToFirst()) {
			final String data = cursor
					.getString(cursor
							.getColumnIndex("Citation"));
			if (null != data && data.length() > 0) {
				mWebViewCitation.setText(Html.fromHtml(data));
			}
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
	}
}
