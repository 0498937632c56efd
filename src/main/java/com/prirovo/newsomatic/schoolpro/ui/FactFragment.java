/*
 * Shows two HTML-formatted text blocks for one article, the fact and the act, in a closable panel.
 * onCreate copies the article id, edition id, table flag and any pre-supplied texts from the
 * arguments into fields. onActivityCreated sets fonts, wires the close button, shows the
 * pre-supplied texts at once and then starts a loader. onCreateLoader builds the query from the
 * fields set in onCreate, so those must already be filled, and picks the saved or live articles
 * provider by the flag. onLoadFinished then replaces each block with the queried value when that
 * value is non-empty.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;

public class FactFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "FactFragment";

    private TextView mWebViewFact;
    private TextView mWebViewAct;

    /**
     * Loader id passed to initLoader; the LoaderManager uses it to reconnect to an existing loader
     * instead of creating a second one.
     */
    private static final int ID_FACT_LOADER = 220;
    private static final int ID_FACT_RETRIVE = 30;

    private String mEditionId;
    private String mArticleId;

    private String mSavedtext;
    private String mSavedtextBis;

    /**
     * 1 makes the query read the saved-articles provider; any other value, including the 0 that
     * getInt returns for a missing key, reads the live articles provider.
     */
    private int mSaveArticleFlag = 0;

    /**
     * The bundle should carry the keys read in onCreate: "article_index", "edition_index",
     * "saveflag", "savetext" and "savetextbis".
     */
    public static FactFragment getInstance(Bundle bundle) {
        FactFragment fragment = new FactFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt yields 0 for an absent key, so a missing index becomes "0". Ids are kept as
        // strings because they go straight into the query's selectionArgs; for example
        // article_index 42 becomes "42".
        mArticleId = Integer.toString(getArguments().getInt("article_index"));
        mEditionId = Integer.toString(getArguments().getInt("edition_index"));
        mSaveArticleFlag = getArguments().getInt("saveflag");
        // getString yields null for an absent key, and a null text simply skips the matching
        // pre-fill in onActivityCreated.
        mSavedtext = getArguments().getString("savetext");
        mSavedtextBis = getArguments().getString("savetextbis");

        Log.v("Article fact article", mArticleId);
        Log.v("Article fact edition", mEditionId);
        Log.v("Article fact flag", String.valueOf(mSaveArticleFlag));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fact_view, container,
                false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView mTvFactAct = (TextView) getView().findViewById(R.id.title_act_label);
        TextView mTvFactWhat = (TextView) getView().findViewById(R.id.title_fact_label);

        Typeface mTitleTf = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/montserrat_black.ttf");
        mTvFactAct.setTypeface(mTitleTf);
        mTvFactWhat.setTypeface(mTitleTf);

        TextView tvWebViewAct = (TextView) getView().findViewById(R.id.webview_act);
        TextView tvWebViewFact = (TextView) getView().findViewById(R.id.webview_fact);

        Typeface mTextTf = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/montserrat_regular.ttf");
        tvWebViewAct.setTypeface(mTextTf);
        tvWebViewFact.setTypeface(mTextTf);

        ImageView mCloseButton = (ImageView) getView().findViewById(R.id.img_close);
        // Closing removes this fragment and also pops the activity's back stack, so the panel and
        // its back-stack entry go together.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sActivityInstance.getSupportFragmentManager().beginTransaction()
                        .remove(FactFragment.this).commit();
                sActivityInstance.getSupportFragmentManager().popBackStack();
            }
        });

        mWebViewFact = (TextView) getView().findViewById(R.id.webview_fact);
        mWebViewAct = (TextView) getView().findViewById(R.id.webview_act);
        // Pre-supplied text shows before the query returns; onLoadFinished later overwrites it
        // only with non-empty values, so it stays when the row has no text.
        if (mSavedtext != null) {

            mWebViewFact.setText(Html.fromHtml(mSavedtext));
        }

        if (mSavedtextBis != null) {

            mWebViewAct.setText(Html.fromHtml(mSavedtextBis));
        }

        // initLoader calls onCreateLoader only when no loader with this id exists; otherwise the
        // existing loader and its latest result are reused.
        getLoaderManager().initLoader(ID_FACT_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArgs) {
        // These column names must match the ones read by getColumnIndex in onLoadFinished.
        String articlesProjection[] = new String[] {
                "article_fact",
                "article_act"
        };

        // The two placeholders are bound in order, edition first, then row id; for example edition
        // "5", article "42" selects Edition_Index=5 AND _id=42.
        String selection = "Edition_Index=? AND _id = ? ";
        String selectionArgs[] = new String[] {
                mEditionId,
                mArticleId
        };

        if (mSaveArticleFlag == 1) {
            return new CursorLoader(
                    getActivity().getApplicationContext(),
                    NewsOMeticContract.SavedArticles.CONTENT_URI,
                    articlesProjection,
                    selection,
                    selectionArgs,
                    null
            );
        } else {
            return new CursorLoader(
                    getActivity().getApplicationContext(),
                    NewsOMeticContract.Articles.CONTENT_URI,
                    articlesProjection,
                    selection,
                    selectionArgs,
                    null
            );
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // An empty cursor makes moveToFirst false, and both blocks keep whatever text they already
        // show.
        if (data.moveToFirst()) {

            String articleFact = data.getString(data.getColumnIndex("article_fact"));
            String articleAct = data.getString(data.getColumnIndex("article_act"));
            // A null or empty column leaves the current text in place rather than blanking the
            // view.
            if (articleFact != null && articleFact.length() > 0) {
                mWebViewFact.setText(Html.fromHtml(articleFact));
            }
            if (articleAct != null && articleAct.length() > 0) {
                mWebViewAct.setText(Html.fromHtml(articleAct));
            }
        }
    }

    /**
     * The cursor is never stored in a field, so there is no reference to drop here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
