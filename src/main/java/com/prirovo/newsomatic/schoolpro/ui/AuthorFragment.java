/*
 * Shows an article's author biography and photo in a panel that can be closed. The arguments read
 * in onCreate give the edition index, the article index, and whether the article comes from the
 * saved store. Any text and photo supplied in the arguments are shown in onActivityCreated before
 * the loader runs. onCreateLoader queries the saved-articles table or the articles table for
 * author_info and Bio1. onLoadFinished then replaces the text and loads the photo, from a local
 * file for saved articles and through ImageLoader otherwise.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;

import java.io.File;

public class AuthorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, APIConstants {
    public final static String TAG = "AuthorFragment";
    /**
     * ID passed to initLoader in onActivityCreated; onCreateLoader builds the same query whatever
     * ID it receives.
     */
    private static final int ID_AUTHOR_INFO_LOADER = 220;
    private static final int ID_AUTHOR_INFO_RETRIVE = 230;
    private TextView mWebviewAuthor;
    private ImageView mWebviewAuthorImage;
    private DisplayImageOptions mOptionsImage;
    /**
     * Kept as strings because they go straight into the loader's selection arguments.
     */
    private String mEditionIndex;
    private String mArticleIndex;
    /**
     * 1 selects the saved-articles table and the on-disk photo; any other value selects the
     * articles table and ImageLoader.
     */
    private int mSaveArticleFlag = 0;
    private String mSavedtext;
    private String mSavedphoto;
    /**
     * Folder relative to external storage where saved-article photos are read, built in onCreate
     * as Android/data/<package>/Newsomatic.
     */
    public String SAVED_ARTICLE;
    private File FilePath = Environment.getExternalStorageDirectory();

    public static AuthorFragment getInstance(Bundle bundle) {
        AuthorFragment fragment = new AuthorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Missing int arguments read as 0, so an absent index queries edition 0 or article 0.
        mArticleIndex = Integer.toString(getArguments().getInt("article_index"));
        mEditionIndex = Integer.toString(getArguments().getInt("edition_index"));
        mSaveArticleFlag = getArguments().getInt("saveflag");
        mSavedtext = getArguments().getString("savetext");
        mSavedphoto = getArguments().getString("savephoto");
        // sActivityInstance must already be set when onCreate runs, or this line throws.
        SAVED_ARTICLE = "Android/data/" + sActivityInstance.getPackageName() + File.separator + "Newsomatic";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_author_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        ImageView closeImage = (ImageView) getView().findViewById(R.id.img_close);

        mOptionsImage = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sActivityInstance.getSupportFragmentManager().beginTransaction().remove
                        (AuthorFragment.this).commit();
                sActivityInstance.getSupportFragmentManager().popBackStack();
            }
        });
        mWebviewAuthor = (TextView) getView().findViewById(R.id.webview_author_info);
        mWebviewAuthor.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mWebviewAuthor.setMovementMethod(new ScrollingMovementMethod());
        mWebviewAuthorImage = (ImageView) getView().findViewById(R.id.webview_author_image);
        mWebviewAuthorImage.setBackgroundColor(getResources().getColor(android.R.color
                .transparent));

        TextView TitleAuthor = (TextView) getView().findViewById(R.id.title_author_label);
        Typeface typeTitle = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/montserrat_black.ttf");
        TitleAuthor.setTypeface(typeTitle);
        Typeface typeBody = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/montserrat_regular.ttf");
        mWebviewAuthor.setTypeface(typeBody);


        // Supplied text and photo appear at once. The loader result overwrites them only when its
        // Bio1 is non-empty.
        if(mSavedtext != null){
            mWebviewAuthor.setText(Html.fromHtml(mSavedtext));
        }

        if(mSavedphoto != null){
            ImageLoader.getInstance().displayImage("https://content-host.example/dynamicv2/content" + File.separator +
                    mSavedphoto, mWebviewAuthorImage, mOptionsImage);
        }
        // initLoader reuses an existing loader with this ID, for example after a configuration
        // change, instead of starting a new query.
        getLoaderManager().initLoader(ID_AUTHOR_INFO_LOADER, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        String[] projections = {
                "author_info",
                "Bio1"
        };

        // Both tables use the same projection and selection; mSaveArticleFlag changes only the
        // URI.
        String selection = "Edition_Index=? AND _id = ? ";
        String[] selectionArgs = {
                mEditionIndex,
                mArticleIndex
        };
        CursorLoader cursorLoader;
        if(mSaveArticleFlag == 1)
        {
            cursorLoader = new CursorLoader(
                    getActivity().getApplicationContext(),
                    NewsOMeticContract.SavedArticles.CONTENT_URI,
                    projections,
                    selection,
                    selectionArgs,
                    null);
        }
        else
        {
            cursorLoader = new CursorLoader(
                    getActivity().getApplicationContext(),
                    NewsOMeticContract.Articles.CONTENT_URI,
                    projections,
                    selection,
                    selectionArgs,
                    null);
        }

        return cursorLoader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        String toWeb;
        String bioStr;
        // An empty cursor leaves whatever onActivityCreated showed. The photo is loaded only when
        // Bio1 is non-empty, so a row with a photo but no bio changes nothing.
        if (data.moveToFirst()) {
            bioStr = data.getString(data.getColumnIndex
                    ("Bio1"));
            toWeb = data.getString(data.getColumnIndex
                    ("author_info"));
            if (bioStr != null && bioStr.length() > 0) {
                mWebviewAuthor.setText(Html.fromHtml(bioStr));
                if (toWeb != null && toWeb.length() > 0) {
                    if(mSaveArticleFlag == 1)
                    {
                        // The path is the external storage root, then SAVED_ARTICLE, then the file
                        // name from author_info. decodeFile returns null for a missing or
                        // unreadable file, and the image view is then cleared.
                        Bitmap b = BitmapFactory.decodeFile(FilePath.getAbsolutePath() +
                                File.separator + SAVED_ARTICLE + "/" + toWeb);
                        mWebviewAuthorImage.setImageBitmap(b);
                    }
                    else {
                        ImageLoader.getInstance().displayImage("https://content-host.example/dynamicv2/content" + File.separator +
                                toWeb, mWebviewAuthorImage, mOptionsImage);
                    }

                }
            }
        }
    }

    /**
     * Nothing keeps the cursor after onLoadFinished, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
