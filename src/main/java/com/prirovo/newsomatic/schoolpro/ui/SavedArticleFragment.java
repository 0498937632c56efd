/*
 * Shows one saved article offline. The loader reads the saved row into the shared mArticle, and
 * loadArticleData turns it into an HTML page for the web view: a title block, the body text in the
 * chosen language, the caption and the images. When the row has no text, has no questions while a
 * login token exists, or lacks a matching update timestamp, ArticleDetailAsync fetches the article
 * from the API and writes it to the articles table. That task then starts Spanish, French and
 * Arabic tasks, and each success draws the page again. Views are bound in onActivityCreated before
 * the loader starts, because loadArticleData writes to them.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.newsomatic.schoolpro.BTWebView;
import com.prirovo.newsomatic.schoolpro.BaseActivity;
import com.prirovo.newsomatic.schoolpro.ChatRoomActivity;
import com.prirovo.newsomatic.schoolpro.LoginActivity;
import com.prirovo.newsomatic.schoolpro.MapActivity;
import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;
import com.prirovo.newsomatic.schoolpro.OpinionActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.SavedArticleActivity;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.ArticleHandler;
import com.prirovo.newsomatic.schoolpro.api.ArticleResponse;
import com.prirovo.newsomatic.schoolpro.api.ArticleValuesHandler;
import com.prirovo.newsomatic.schoolpro.model.Article;
import com.prirovo.newsomatic.schoolpro.model.Question;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;
import com.prirovo.newsomatic.schoolpro.views.ChromeHelpPopLeft;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as the cursor-loader callback for the saved row. It is also the touch listener of the root
 * view, where a touch closes an open caption panel.
 */
public class SavedArticleFragment extends BaseFragment implements APIConstants,
		LoaderManager.LoaderCallbacks<Cursor>, View.OnTouchListener {

	/**
	 * Log tag used by the web view client when it logs load and SSL errors.
	 */
	public static final String TAG = "SavedArticleFragment";
	/**
	 * Id of the one loader this fragment starts in onActivityCreated. The same value comes back in
	 * onCreateLoader.
	 */
	private static final int SAVED_ARTICLE_LOADER = 200;

	private BTWebView articleDetailView;
	private ImageView articleBackgroundImage;
	private ImageView articleMainImage;
	private ImageView mHomeButton;
	private ImageView mMapButton;
	private ChromeHelpPopLeft chromeHelpPopup;

	private int token = 123;

	/**
	 * Registered in onCreateView and unregistered and cleared in onDestroyView, so it lives
	 * exactly as long as the view.
	 */
	private LoginReceiver mReceiver;

	/**
	 * Together with editionId, this article id keys every query and update in this class
	 * ("Edition_Id=? AND _id = ?"). An editionIndex of -1 sends the fetch tasks to the cover-text
	 * endpoint; any other value sends them to the past-text endpoint.
	 */
	private int articleId;
	private int editionIndex;
	private String editionId;
	/**
	 * Image names from the five-argument newInstance. When both are null, images are read from
	 * files saved on external storage; otherwise they are loaded remotely under these names.
	 */
	private String img1, img2;
	/**
	 * The single Article shared by the loader, the render code, the click listeners and
	 * getArticle. The detail task receives this same object and fills it on a background thread,
	 * and the language tasks then receive it from that task.
	 */
	Article mArticle = new Article();
	private boolean mDataInsertedFlag = false;

	private DisplayImageOptions mOptionsImage;
	private Button mCaptionTextBtn;
	private ImageView captionImage;
	private LinearLayout mCaptionTextLayout;
	private View mColoredLineView, mColoredLineView1;
	/**
	 * True while the caption text panel is open, that is, after rightSwipe and before leftSwipe.
	 * onTouch and onPause read it to close the panel.
	 */
	private boolean flagRight = false;

	/**
	 * The HTML passed to the web view. Each loadArticleData call rebuilds it: first the title
	 * block, then the article text with that block spliced in, with inline "overflow: hidden;"
	 * removed last.
	 */
	private String mArticleDetailDocument;

	/**
	 * A non-null value also stops the questions clause of onLoadFinished from starting a second
	 * detail fetch.
	 */
	private ArticleDetailAsync mDetailAsync;
	private ArticleSpanishAsync mDetailSpanishAsync;
	private ArticleFrenchAsync mDetailFrenchAsync;
	private ArticleArabicAsync mDetailArabicAsync;
	private ImageButton mOpinionBtn;

	private ImageView mChatRoomBtn;
	private ImageView detailHeaderImage;

	/**
	 * Pixel sizes kept as strings because they are pasted straight into inline CSS. The header
	 * size also drives the check that finds a title block already present in the text.
	 */
	private String mHeaderTextSize, msubgeaderTextSize;
	private String subHeadertext;

	/**
	 * Root of external storage. Saved images are read from this root plus SAVED_ARTICLE plus the
	 * image name.
	 */
	private File FilePath = Environment.getExternalStorageDirectory();
	/**
	 * Relative folder "Android/data/<package>/Newsomatic" under external storage, set in onCreate
	 * from the host activity's package name.
	 */
	public String SAVED_ARTICLE;

	/**
	 * Copies of the article id and edition id taken from the arguments in onCreate, kept public
	 * for callers outside this class.
	 */
	public int highlightArticleId;
	public String highlightEditionId;

	/**
	 * Leaves both image names unset, so loadArticleData reads the main and background images from
	 * the locally saved files.
	 */
	public static SavedArticleFragment newInstance(int index, int edition_index,
			String edition_id) {

		SavedArticleFragment f = new SavedArticleFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("article_index", index);
		args.putInt("edition_index", edition_index);
		args.putString("edition_id", edition_id);
		f.setArguments(args);

		return f;
	}

	/**
	 * Supplies both image names, so loadArticleData loads the images remotely under these names
	 * and writes them onto the article.
	 */
	public static SavedArticleFragment newInstance(int index, int edition_index,
			String edition_id, String image1, String image2) {

		SavedArticleFragment f = new SavedArticleFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("article_index", index);
		args.putInt("edition_index", edition_index);
		args.putString("edition_id", edition_id);
		args.putString("image_1", image1);
		args.putString("image_2", image2);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Memory and disk caching, applied only to the remote image loads in loadArticleData.
		// Local file loads use the loader's defaults.
		mOptionsImage = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

		// A missing argument falls back to 0. A missing edition_id leaves editionId null, which
		// the query selections then receive as-is.
		articleId = getArguments().getInt("article_index", 0);
		editionIndex = getArguments().getInt("edition_index", 0);
		editionId = getArguments().getString("edition_id");

		img1 = getArguments().getString("image_1");
		img2 = getArguments().getString("image_2");

		mArticle.articleId = articleId;
		mArticle.editionIndex = editionIndex;
		mArticle.editionId = editionId;

		highlightEditionId = editionId;
		highlightArticleId = articleId;
		
		// Needs sActivityInstance from BaseFragment to be set by the time onCreate runs, because
		// the folder name depends on the host's package name.
		SAVED_ARTICLE = "Android/data/"+sActivityInstance.getPackageName()+File.separator+"Newsomatic";
	}

	/**
	 * Draws the article: images, banner, title block, body text and caption for the current
	 * language, then the poll button, and finally loads the HTML. It runs after the saved row is
	 * read and again after each successful fetch task, so it must stay repeatable. It also needs
	 * the views bound in onActivityCreated.
	 */
	public void loadArticleData(Article articleValues) {
 
		sActivityInstance.getResources().getDisplayMetrics();
		// Resource boolean that differs by device configuration. Combined with the display width,
		// it decides whether the background image is shown.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);

		// Both names null means the fragment was built without images, so the names stored in the
		// saved row point at local files.
		if (img1 == null && img2 == null) {

			// The background image is drawn only on a tablet at least 800 wide and not exactly
			// 1080 wide. For example, a 1280-wide tablet shows it, a 1080-wide one does not, and a
			// phone never does, whatever its width.
			if (Utils.displayWidth(sActivityInstance) >= 800 && Utils.displayWidth(sActivityInstance) != 1080 && isTablet == true)
				ImageLoader.getInstance().displayImage(
						"file://"+FilePath.getAbsolutePath()+File.separator+SAVED_ARTICLE+"/" + articleValues.articleBackgImageUrl,
						articleBackgroundImage);

			// Builds a file URI as storage root, separator, SAVED_ARTICLE, "/", then the image
			// name. The main image is shown at every width.
			ImageLoader.getInstance().displayImage(
					"file://"+FilePath.getAbsolutePath()+File.separator+SAVED_ARTICLE+"/" + articleValues.articleImageUrl,
					articleMainImage);

		} else {

			// Overwrites the article's image names with the ones given at creation, so anything
			// that reads this Article afterwards sees these names.
			articleValues.articleBackgImageUrl = img1;
			articleValues.articleImageUrl = img2;

			if (Utils.displayWidth(sActivityInstance) >= 800 && Utils.displayWidth(sActivityInstance) != 1080 && isTablet == true)
				ImageLoader.getInstance().displayImage(
						"https://content.example/dynamicv2/content/" + articleValues.articleBackgImageUrl,
						articleBackgroundImage, mOptionsImage);

			// Remote loads use the content base path plus the image name, and are cached by
			// mOptionsImage.
			ImageLoader.getInstance().displayImage(
					"https://content.example/dynamicv2/content/" + articleValues.articleImageUrl,
					articleMainImage, mOptionsImage);
		}

		// Colours the caption, banner and lines by header name. An unknown or missing header keeps
		// the current look.
		setBannerImage(articleValues.header1);
		// A missing soustitre1 counts as empty. When both parts are set, the result is soustitre1,
		// a space, then soustitre2.
		if (articleValues.soustitre1 != null)
			subHeadertext = articleValues.soustitre1;
		else
			subHeadertext = "";
		if (articleValues.soustitre2 != null)
			subHeadertext = subHeadertext + " " + articleValues.soustitre2;

		// Widths of exactly 1080 and 768 get fixed sizes of 25 and 20. Other widths convert the
		// dimension resources back to density-independent units.
		if (Utils.displayWidth(sActivityInstance) == 1080) {
			mHeaderTextSize = "25";
			msubgeaderTextSize = "20";
		}else if (Utils.displayWidth(sActivityInstance) ==768) {
			mHeaderTextSize = "25";
			msubgeaderTextSize = "20";
		} else {
			// Pixel dimension divided by density, then truncated. For example, 36 px at density
			// 1.5 gives 24.0, so the header size becomes "24".
			float headerSize = getResources().getDimension(
					R.dimen.article_header_text_size)
					/ getResources().getDisplayMetrics().density;
			int headerTextSize = (int) headerSize;
			mHeaderTextSize = headerTextSize + "";

			float subHeaderSize = getResources().getDimension(
					R.dimen.article_subheader_text_size)
					/ getResources().getDisplayMetrics().density;
			int subHeaderTextSize = (int) subHeaderSize;
			msubgeaderTextSize = subHeaderTextSize + "";
		}

		// Without a title there is no new title block, and the document keeps its previous value
		// until the text below replaces it.
		if (articleValues.titre1 != null) {
			System.out
					.println("sActivityInstance.getResources().getDimension(R.dimen.article_header_text_size)::::::::::::::::::::::"
							+ sActivityInstance.getResources().getDimension(
									R.dimen.article_header_text_size));
			// Two divs: a bold title at the header size, then a bold italic subtitle at the
			// subheader size, with a bottom margin equal to the header size.
			mArticleDetailDocument = "<html><body>" + "<div style=\"font-family:Montserrat;font-size:"
							+ mHeaderTextSize + "px;font-weight: bold;"
							+ "margin-top:5px;" + "\">"
							+ articleValues.titre1
							+ "</div><div style=\"font-family:Montserrat;font-size:"
							+ msubgeaderTextSize + "px;" + "font-style: italic;"
							+ "font-weight: bold;margin-bottom: " + mHeaderTextSize + "px;" + "\"> " + subHeadertext
							+ "</div>" + "</body></html>";
		}

		// With no article text, the page shows only the title block, or whatever the document held
		// before.
		if (articleValues.articleText != null) {

			String articleText;
			// A translation is used only when the saved row marks that language "oui" and the
			// user's preference selects it. The checks run in the order Spanish, French, Arabic.
			// If none matches, the English text is used and loadCaption picks the caption.
			if (articleValues.spanish != null
					&& (articleValues.spanish == "oui" || articleValues.spanish
							.equals("oui")) && PrefrenceUtils.isSpanish()) {
				// The translated text is null until its fetch task has stored it. In that case the
				// splice below is skipped and only the title block is shown.
				articleText = articleValues.spanish_text;
				mCaptionTextBtn
						.setText(articleValues.caption11_spanish);
			} else if (articleValues.french != null
					&& (articleValues.french == "oui" || articleValues.french
							.equals("oui")) && PrefrenceUtils.isFrench()) {
				articleText = articleValues.french_text;
				mCaptionTextBtn
						.setText(articleValues.french_caption);
			} else if (articleValues.arabic != null
					&& (articleValues.arabic == "oui" || articleValues.arabic
							.equals("oui")) && PrefrenceUtils.isArabic()) {
				articleText = articleValues.arabic_text;
				mCaptionTextBtn
						.setText(articleValues.arabic_caption);
			} else {
				// Only the English path goes through loadCaption, which also sets the caption
				// font. The translated branches set only the caption text.
				loadCaption(articleValues);
				articleText = articleValues.articleText;
			}
			// The title block built above is spliced in by replacing the "<html>" tag of the
			// article text. Text that already holds a header style at the current size, such as
			// text saved back after highlighting, is used as is so the header does not appear
			// twice.
			// An article without a title has no block, and its text is used as is too.
			if (articleText != null && articleValues.titre1 != null
					&& !articleText
							.contains("Montserrat;font-size:" + mHeaderTextSize
									+ "px;"))
				mArticleDetailDocument = articleText.toString()
						.replace("<html>", mArticleDetailDocument);
			else if (articleText != null) {
				mArticleDetailDocument = articleText.toString();
			}
		}
		
        // The poll button stays hidden when pollactivated is null, empty or "false". Any other
        // value shows it.
        if(mArticle.pollactivated != null && !mArticle.pollactivated.equals("false") && !mArticle.pollactivated.equals("")) {
            mOpinionBtn.setVisibility(View.VISIBLE);
        }else {
    		mOpinionBtn.setVisibility(View.INVISIBLE);
        }

        // The poll URL is read from mArticle at click time, so a fetch that finishes later still
        // supplies the current URL. Each call replaces the previous listener.
        mOpinionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mUrl = mArticle.pollurl;
                Intent intent = new Intent(getContext(), OpinionActivity.class);
                intent.putExtra("url", mUrl);
                startActivity(intent);

            }
        });
        
		if(mArticleDetailDocument != null) {
			// Removes every inline "overflow: hidden;" declaration, so no element in the page
			// clips its content.
			mArticleDetailDocument = mArticleDetailDocument.replace("overflow: hidden;", "");
		}

		articleDetailView.loadDataWithBaseURL("file:///android_asset/", mArticleDetailDocument,
				"text/html", "utf-8", null);
		// Hands the activity and the same Article the page was built from to the web view after
		// loading.
		articleDetailView.setHighlightId(sActivityInstance, articleValues);

	}

	/**
	 * Uses caption11, falling back to caption12 when caption11 is null or empty. For example,
	 * caption11 "" and caption12 "Photo" gives "Photo". The caption font is loaded from the assets
	 * on every call.
	 */
	public void loadCaption(Article articleValues) {

		String caption = articleValues.caption11;
		if (articleValues.caption11 == null
				|| articleValues.caption11.isEmpty()) {
			caption = articleValues.caption12;
		}
		mCaptionTextBtn.setText(caption);
		Typeface typeFace = Typeface.createFromAsset(
				getContext().getAssets(), "fonts/montserrat_regular.ttf");
		mCaptionTextBtn.setTypeface(typeFace);
	}

	/**
	 * Inflates the article layout and registers the login-finished receiver with the local
	 * broadcast manager. onDestroyView undoes the registration.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.adapter_detail_layout,
				container, false);
		IntentFilter filter = new IntentFilter(
				"com.prirovo.newsometic.onloginfinished");
		mReceiver = new LoginReceiver(this);
		LocalBroadcastManager.getInstance(sActivityInstance.getApplicationContext()).registerReceiver(
				mReceiver, filter);
		
		return rootView;
	}

	/**
	 * Binds all views, sets up the click handlers and the web view, and only then starts the
	 * loader. onLoadFinished calls loadArticleData, which writes to these views, so the loader
	 * must not start earlier.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View rootView = getView();
		articleBackgroundImage = (ImageView) rootView
				.findViewById(R.id.article_image_view);
		articleMainImage = (ImageView) rootView.findViewById(R.id.detail_backg_img);
		detailHeaderImage = (ImageView) rootView.findViewById(R.id.header_image);

		mHomeButton = (ImageView) rootView.findViewById(R.id.home_back_btn);
		mMapButton = (ImageView) rootView.findViewById(R.id.map_view);
		captionImage = (ImageView) rootView.findViewById(R.id.caption_close_btn);
		mCaptionTextBtn = (Button) rootView.findViewById(R.id.caption_text_btn);
		mCaptionTextLayout = (LinearLayout) rootView
				.findViewById(R.id.caption_text_layout);
		mColoredLineView = rootView.findViewById(R.id.colored_line_view);
		mColoredLineView1 = rootView.findViewById(R.id.colored_line_view1);

		mChatRoomBtn = (ImageView) rootView.findViewById(R.id.chat_btn);
		mOpinionBtn = (ImageButton) rootView.findViewById(R.id.btn_opinion);

		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		
		// The chat button is made visible only when the stored flag is "1". Otherwise it keeps the
		// visibility from the layout.
		if (PrefrenceUtils.getChatAvailable().equals("1")) {
			mChatRoomBtn.setVisibility(View.VISIBLE);
		}
		
		// The order of these two lines matters. A tablet at least 800 wide hides the second line,
		// but a width of exactly 1080 shows it again afterwards.
		if(Utils.displayWidth(sActivityInstance) >= 800 && isTablet == true) mColoredLineView1.setVisibility(View.GONE);
		if(Utils.displayWidth(sActivityInstance) == 1080) mColoredLineView1.setVisibility(View.VISIBLE);

		// Every touch on the root goes to onTouch, which closes an open caption panel.
		rootView.setOnTouchListener(this);

		// Starts in the collapsed state: the caption button shows and the text panel waits for
		// rightSwipe.
		captionImage.setVisibility(View.VISIBLE);
		captionImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightSwipe();
			}
		});
		mCaptionTextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftSwipe();
			}
		});
		
		// Home closes the whole host activity, not just this fragment.
		mHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sActivityInstance.finish();
			}
		});
		// Hidden from the start. If it is shown, a tap needs connectivity, stops audio in the
		// host, and opens the map with this article's edition index and id; offline, an alert
		// appears instead.
		mMapButton.setVisibility(View.INVISIBLE);
		mMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (Utils.isConnectingToInternet(sActivityInstance)) {
					
					((SavedArticleActivity)sActivityInstance).stopAudioPlayback();
					
					Intent intent = new Intent(NewsOMeticApplication.getInstance(), MapActivity.class);
					intent.putExtra("edition_index", mArticle.editionIndex);
					intent.putExtra("article_index", mArticle.articleId);
					getActivity().startActivity(intent);
				} else {
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.network_error), "In offline mode, map is not accessible.");
				}
			}
		});

		mChatRoomBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Chat needs a non-empty login token and a connection. Without a token, a help
				// popup is anchored to the tapped button instead.
				if (PrefrenceUtils.getLoginToken() != null
						&& PrefrenceUtils.getLoginToken().toString().length() > 0) {
					if (Utils.isConnectingToInternet(sActivityInstance)) {
						Intent intent = new Intent(getActivity(),
								ChatRoomActivity.class);
						getActivity().startActivity(intent);
					} else {
						((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error),
								getString(R.string.chat_network_error));
					}
				} else {
					chromeHelpPopup = new ChromeHelpPopLeft(getActivity()
							.getApplicationContext(), getResources().getString(
							R.string.chat_pop_text));
					chromeHelpPopup.show(v);
				}
			}
		});

		// onCreate sets only ids on mArticle, so the loaded header takes effect when
		// loadArticleData calls this again.
		setBannerImage(mArticle.header1);

		articleDetailView = (BTWebView) rootView.findViewById(R.id.detail_webview);
		WebSettings settings = articleDetailView.getSettings();
		// JavaScript must stay on because the stored article HTML loads the selection and search
		// scripts injected into its head.
		settings.setJavaScriptEnabled(true);
		articleDetailView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		articleDetailView.setHorizontalScrollBarEnabled(false);
		settings.setUseWideViewPort(false);
				
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		// Single-column layout and normal text size, with no wide viewport, so the HTML is laid
		// out to the view's width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		articleDetailView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		// The client only logs errors. It returns false for URL loading, so links open inside this
		// web view.
		articleDetailView.setWebViewClient(new myWebViewClient());

		// Starts the saved-row query. Results arrive in onLoadFinished on the main thread.
		getLoaderManager().initLoader(SAVED_ARTICLE_LOADER, null, this);
		
		// This is the same button as mOpinionBtn. At this point pollactivated holds only what
		// onCreate left, and loadArticleData sets the visibility and listener again once the row
		// is read.
		View mView = rootView.findViewById(R.id.btn_opinion); 
        if(mArticle.pollactivated != null && !mArticle.pollactivated.equals("false") && !mArticle.pollactivated.equals("")) {
            mView.setVisibility(View.VISIBLE);
        }else {
            mView.setVisibility(View.INVISIBLE);
        }

        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mUrl = mArticle.pollurl;
                Intent intent = new Intent(getActivity().getApplicationContext(), OpinionActivity.class);
                intent.putExtra("url", mUrl);
                startActivity(intent);

            }
        });
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity().getApplicationContext(),
				NewsOMeticContract.SavedArticles.CONTENT_URI, null,
				"Edition_Id=? AND _id = ? ",
				new String[] { editionId , "" + articleId}, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// False when no saved row matches. mArticle then keeps only the ids from onCreate, and the
		// null text short-circuits the check below before ques_avail is read.
		if (cursor.moveToFirst()) {

				// Column names must match the saved-articles table. For a missing column
				// getColumnIndex returns -1, and getString then fails.
				mArticle.articleText = cursor.getString(cursor
					.getColumnIndex("Article_Text"));
				mArticle.header1 = cursor.getString(cursor.
					getColumnIndex("Header1"));
				mArticle.titre1 = cursor.getString(cursor
					.getColumnIndex("Titre1"));
				mArticle.soustitre1 = cursor.getString(cursor
					.getColumnIndex("Soustitre1"));
				mArticle.soustitre2 = cursor.getString(cursor
					.getColumnIndex("Soustitre2"));
				mArticle.video1 = cursor.getString(cursor
					.getColumnIndex("Video1"));
				mArticle.sound1 = cursor.getString(cursor
					.getColumnIndex("Sound1"));
				mArticle.sound2 = cursor.getString(cursor
						.getColumnIndex("Sound2"));
				mArticle.sound_french = cursor.getString(cursor
						.getColumnIndex("sound_french"));
				mArticle.sound_arabic = cursor.getString(cursor
						.getColumnIndex("sound_arabic"));
				mArticle.caption12 = cursor.getString(cursor
						.getColumnIndex("Caption12"));
				mArticle.caption11 = cursor.getString(cursor
					.getColumnIndex("Caption11"));
				mArticle.articleImageUrl = cursor.getString(cursor
					.getColumnIndex("Article_Image_Url"));
				mArticle.articleBackgImageUrl = cursor.getString(cursor
						.getColumnIndex("Article_Image_Backg_Url"));
				mArticle.caption11_spanish = cursor.getString(cursor
						.getColumnIndex("Caption11_spanish"));
				mArticle.french_caption = cursor.getString(cursor
						.getColumnIndex("frenchCaption"));
				mArticle.arabic_caption = cursor.getString(cursor
						.getColumnIndex("arabicCaption"));
				mArticle.spanish = cursor.getString(cursor
						.getColumnIndex("Spanish"));
				mArticle.french = cursor.getString(cursor
					.getColumnIndex("French"));
				mArticle.french_text = cursor.getString(cursor
					.getColumnIndex("french_text"));
				
				mArticle.arabic = cursor.getString(cursor
					.getColumnIndex("Arab"));
				mArticle.arabic_text = cursor.getString(cursor
					.getColumnIndex("arabic_text"));
				mArticle.spanish_text = cursor.getString(cursor
						.getColumnIndex("spanish_text"));
				mArticle.presenceimage1 = cursor.getString(cursor
					.getColumnIndex("presenceimage1"));
				mArticle.presencesound1 = cursor.getString(cursor
					.getColumnIndex("presencesound1"));
				mArticle.presencesound2 = cursor.getString(cursor
						.getColumnIndex("presencesound2"));
				mArticle.presencesound_french = cursor.getString(cursor
						.getColumnIndex("presencesound_french"));
				mArticle.presencesound_arabic = cursor.getString(cursor
						.getColumnIndex("presencesound_arabic"));
				mArticle.presencevideo1 = cursor.getString(cursor
					.getColumnIndex("presencevideo1"));
				mArticle.ques_avail = cursor.getString(cursor
					.getColumnIndex("questions_available"));
				mArticle.fact = cursor.getString(cursor.getColumnIndex("article_fact"));
				mArticle.act = cursor.getString(cursor.getColumnIndex("article_act"));
				mArticle.citation = cursor.getString(cursor.getColumnIndex("Citation"));
				mArticle.bio1 = cursor.getString(cursor.getColumnIndex("Bio1"));
				mArticle.author_info = cursor.getString(cursor.getColumnIndex("author_info"));
				mArticle.pollactivated = cursor.getString(cursor.getColumnIndex("poll_activated"));
				mArticle.pollurl = cursor.getString(cursor.getColumnIndex("poll_url"));
				// The saved copy is as new as the article was when it was saved.
				mArticle.timestamp = mArticle.update_timestamp = cursor.getString(cursor
					.getColumnIndex("timestamp"));

				// The page is drawn before the activity receives the article, so its controls see
				// the same values the page was built from.
				loadArticleData(mArticle);
				((SavedArticleActivity) sActivityInstance).setArticleDetailControls(this, mArticle);

		}

		// A fetch starts in three cases: no article text was loaded, the row has no questions
		// ("0") while a login token exists and no detail task has been created yet, or
		// update_timestamp is missing or differs from timestamp (a saved row without one).
		if (mArticle.articleText == null || (mArticle.ques_avail.equals("0") 
				&& (PrefrenceUtils.getLoginToken() != null && mDetailAsync == null))
				|| (mArticle.update_timestamp == null || !mArticle.update_timestamp.equals(mArticle.timestamp))) {
			// A new task for each qualifying load. It works on mArticle itself, so its background
			// writes land in the shared object.
			mDetailAsync = new ArticleDetailAsync();
			mDetailAsync.execute(mArticle);
		}
	}

	/**
	 * The cursor is never kept; its values are copied into mArticle, so there is nothing to
	 * release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Fetches the Arabic HTML for this article. It keeps the raw text on the article and stores a
	 * copy with scripts injected in the articles table. On success the page is drawn again; on
	 * failure an alert is shown.
	 */
	private class ArticleArabicAsync extends AsyncTask<Article, Void, Boolean> {
		/**
		 * 0 means no error, 1 an API handling error, 2 an I/O error and 3 any other exception.
		 * onPostExecute shows a parsing alert for 1 and 3 and a network alert for 2.
		 */
		int exception = 0;
		private Article article;

		@Override
		protected Boolean doInBackground(Article... params) {
			APIExecutor executor = new APIExecutor(
					NewsOMeticApplication.getInstance());
			try {
				this.article = params[0];

				// article html
				Map<String, String> articleParams = new LinkedHashMap<String, String>();
				// The article id comes from the fragment and the edition from the article. The
				// LinkedHashMap keeps the parameters in insertion order.
				articleParams.put("article", Integer.toString(articleId));
				articleParams.put("edition", Integer.toString(article.editionIndex));
				articleParams.put("device", "android_tablet");
				articleParams.put("arabic", "true");
				// The grade goes in as returned, without the empty check that the Spanish and
				// detail tasks apply.
				articleParams.put("grade", PrefrenceUtils.getGrade());
				// The token is sent only when it is non-empty.
				if (PrefrenceUtils.getLoginToken() != null
						&& PrefrenceUtils.getLoginToken().toString().length() > 0)
					articleParams.put("token", PrefrenceUtils.getLoginToken());

				// Edition index -1 selects the cover-text endpoint; every other index selects the
				// past-text endpoint.
				if (editionIndex == -1) {
					ArticleResponse articleResp = (ArticleResponse) executor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_TEXT.url,
									articleParams,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_TEXT),
									APIExecutor.RequestType.GET);

					// The article keeps the server HTML as received. Only the stored copy made by
					// updateArticleArabicInDB gets the script tags.
					article.arabic_text = articleResp.getArticleDetail();
					updateArticleArabicInDB(article);
				} else {
					ArticleResponse articleResp = (ArticleResponse) executor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_PAST_TEXT.url,
									articleParams,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_PAST_TEXT),
									APIExecutor.RequestType.GET);
					
					article.arabic_text = articleResp.getArticleDetail();
					updateArticleArabicInDB(article);
				}

				return true;
			} catch (APIHandlingException e) {
				e.printStackTrace();
				exception = 1;

			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;

			} catch (Exception e) {
				exception = 3;
				e.printStackTrace();

			} finally {
				// Releases the executor on every path, including after an exception.
				executor.release();
			}
			// Reached only after one of the catch blocks has set a non-zero code.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A null view means the fragment's view is gone, so no drawing or alerts are
			// attempted.
			if (getView() == null)
				return;
			// Draws the page again. The Arabic text shows only if the Arabic preference is set and
			// the article is marked "oui".
			if (result != null && result) {
				((SavedArticleActivity) sActivityInstance).setArticleDetailControls(
						SavedArticleFragment.this, article);
				loadArticleData(article);
			} else {
				switch (exception) {
				case 1:
				case 3:
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.error),
							getString(R.string.parsing_error));
					break;
				case 2:
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.network_error),
							getString(R.string.low_network_error));
					break;
				}
			}
		}
	}

	/**
	 * Same flow as the Arabic task, but it sends the French flag and writes french_text. The
	 * stored copy gets the script tags, and the article keeps the text as received.
	 */
	private class ArticleFrenchAsync extends AsyncTask<Article, Void, Boolean> {
		int exception = 0;
		private Article article;

		@Override
		protected Boolean doInBackground(Article... params) {
			APIExecutor executor = new APIExecutor(
					NewsOMeticApplication.getInstance());
			try {
				this.article = params[0];

				// article html
				Map<String, String> articleParams = new LinkedHashMap<String, String>();
				// The grade is put in unchecked here as well; the token only when non-empty.
				articleParams.put("article", Integer.toString(articleId));
				articleParams.put("edition", Integer.toString(article.editionIndex));
				articleParams.put("device", "android_tablet");
				articleParams.put("french", "true");
				articleParams.put("grade", PrefrenceUtils.getGrade());
				if (PrefrenceUtils.getLoginToken() != null
						&& PrefrenceUtils.getLoginToken().toString().length() > 0)
					articleParams.put("token", PrefrenceUtils.getLoginToken());
				
				// Edition index -1 uses the cover-text endpoint; other indexes use the past-text
				// endpoint.
				if (editionIndex == -1) {
					ArticleResponse articleResp = (ArticleResponse) executor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_TEXT.url,
									articleParams,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_TEXT),
									APIExecutor.RequestType.GET);
					article.french_text = articleResp.getArticleDetail();
					updateArticleFrenchInDB(article);
				} else {
					ArticleResponse articleResp = (ArticleResponse) executor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_PAST_TEXT.url,
									articleParams,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_PAST_TEXT),
									APIExecutor.RequestType.GET);
					article.french_text = articleResp.getArticleDetail();
					updateArticleFrenchInDB(article);
				}

				return true;
			} catch (APIHandlingException e) {
				e.printStackTrace();
				exception = 1;

			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;

			} catch (Exception e) {
				exception = 3;
				e.printStackTrace();

			} finally {
				// The executor is released whether the request succeeded or threw.
				executor.release();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips drawing and alerts once the view has been destroyed.
			if (getView() == null)
				return;
			if (result != null && result) {
				((SavedArticleActivity) sActivityInstance).setArticleDetailControls(
						SavedArticleFragment.this, article);
				loadArticleData(article);
			} else {
				switch (exception) {
				case 1:
				case 3:
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.error),
							getString(R.string.parsing_error));
					break;
				case 2:
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.network_error),
							getString(R.string.low_network_error));
					break;
				}
			}
		}
	}

	/**
	 * Same flow as the French task, with the Spanish flag and spanish_text. Unlike those two
	 * tasks, it adds the grade only when it is non-empty.
	 */
	private class ArticleSpanishAsync extends
		AsyncTask<Article, Void, Boolean> {
		int exception = 0;
		private Article article;

		@Override
		protected Boolean doInBackground(Article... params) {
			APIExecutor executor = new APIExecutor(
					NewsOMeticApplication.getInstance());
			try {
				this.article = params[0];

				// article html
				Map<String, String> articleParams = new LinkedHashMap<String, String>();
				// Request parameters: article id, edition index, device type and the Spanish flag,
				// then the optional token and grade.
				articleParams.put("article", Integer.toString(articleId));
				articleParams.put("edition", Integer.toString(article.editionIndex));
				articleParams.put("device", "android_tablet");
				articleParams.put("spanish", "true");
				
				if (PrefrenceUtils.getLoginToken() != null
						&& PrefrenceUtils.getLoginToken().toString().length() > 0)
					articleParams.put("token", PrefrenceUtils.getLoginToken());
				if (PrefrenceUtils.getGrade() != null
						&& PrefrenceUtils.getGrade().length() > 0)
					articleParams.put("grade", PrefrenceUtils.getGrade());

				// Edition index -1 reads the cover text; any other index reads the past text.
				if (editionIndex == -1) {
					ArticleResponse articleResp = (ArticleResponse) executor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_TEXT.url,
									articleParams,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_TEXT),
									APIExecutor.RequestType.GET);
					article.spanish_text = articleResp.getArticleDetail();
					updateArticleSpanishInDB(article);
				} else {
					ArticleResponse articleResp = (ArticleResponse) executor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_PAST_TEXT.url,
									articleParams,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_PAST_TEXT),
									APIExecutor.RequestType.GET);
					article.spanish_text = articleResp.getArticleDetail();
					updateArticleSpanishInDB(article);
				}

				return true;
			} catch (APIHandlingException e) {
				e.printStackTrace();
				exception = 1;

			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;

			} catch (Exception e) {
				exception = 3;
				e.printStackTrace();

			} finally {
				// Releases the executor on every path.
				executor.release();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A destroyed view ends the callback with no UI work.
			if (getView() == null)
				return;
			if (result != null && result) {
				((SavedArticleActivity) sActivityInstance).setArticleDetailControls(
						SavedArticleFragment.this, article);
				loadArticleData(article);
			} else {
				switch (exception) {
				case 1:
				case 3:
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.error),
							getString(R.string.parsing_error));
					break;
				case 2:
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.network_error),
							getString(R.string.low_network_error));
					break;
				}
			}
		}
	}

	/**
	 * get article html
	 */
	private class ArticleDetailAsync extends
			AsyncTask<Article, Void, Boolean> {
		/**
		 * 401 means an API error with HTTP status 401, 1 any other API error and 2 an I/O error.
		 * Any other exception leaves 0, which no case in onPostExecute matches, so that failure
		 * shows no alert.
		 */
		int exception = 0;
		private Article article;

		@Override
		protected Boolean doInBackground(Article... params) {
			APIExecutor executor = new APIExecutor(
					NewsOMeticApplication.getInstance());
			try {
				this.article = params[0];

				// article html
				Map<String, String> articleParams = new LinkedHashMap<String, String>();
				// Shared by both requests below. The token and grade are included only when they
				// are non-empty.
				articleParams.put("article", Integer.toString(articleId));
				articleParams.put("edition", Integer.toString(article.editionIndex));
				articleParams.put("device", "android_tablet");
				if (PrefrenceUtils.getLoginToken() != null
						&& PrefrenceUtils.getLoginToken().toString().length() > 0)
					articleParams.put("token", PrefrenceUtils.getLoginToken());
				if (PrefrenceUtils.getGrade() != null
						&& PrefrenceUtils.getGrade().length() > 0)
					articleParams.put("grade", PrefrenceUtils.getGrade());

				String articleText = null;
				ArticleResponse articleRespVals = null;
				
				// Two requests per fetch: the article HTML from the text endpoint, then the
				// article values from a per-article file path. For article 12, edition -1 reads
				// "/files/article12.php" and any other edition reads "/files/article12past.php".
				if (editionIndex == -1) {
					ArticleResponse articleResp = (ArticleResponse) executor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_TEXT.url,
									articleParams,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_TEXT),
									APIExecutor.RequestType.GET);
					articleText = articleResp
							.getArticleDetail();
					articleRespVals = (ArticleResponse) executor
							.executeAndGet(
									"/files/article" + articleId + ".php",
									articleParams, new ArticleValuesHandler(
											NewsOMeticApplication
													.getInstance(),
											NewsApiTypes.CURRENT_EDITION),
									APIExecutor.RequestType.GET);
				} else {
					ArticleResponse articleResp = (ArticleResponse) executor
							.executeAndGet(
									NewsApiTypes.DETAIL_COVER_PAST_TEXT.url,
									articleParams,
									new ArticleHandler(NewsOMeticApplication
											.getInstance(),
											NewsApiTypes.DETAIL_COVER_PAST_TEXT),
									APIExecutor.RequestType.GET);
					articleText = articleResp
							.getArticleDetail();
					articleRespVals = (ArticleResponse) executor
							.executeAndGet("/files/article" + articleId
									+ "past.php", articleParams,
									new ArticleValuesHandler(
											NewsOMeticApplication
													.getInstance(),
											NewsApiTypes.CURRENT_EDITION),
									APIExecutor.RequestType.GET);
				}

				// Inserts five script tags right after "<head>" so the selection, search and
				// highlight code loads from the app's assets. Text without "<head>" is left
				// unchanged, and a null text throws here, which ends in the generic catch.
				articleText = articleText
						.replace(
								"<head>",
								"<head><script src=\"file:///android_asset/jquery.js\"></script>"
										+ "<script src=\"file:///android_asset/rangy-core.js\"></script>"
										+ "<script src=\"file:///android_asset/rangy-serializer.js\"></script>"
										+ "<script src=\"file:///android_asset/search.js\"></script>"
										+ "<script src=\"file:///android_asset/android.selection.js\"></script>");
				// Copies the fetched values onto the shared article. Image names and translated
				// texts are not set here, so the values read from the saved row stay.
				article.articleText = articleText;
				article.articleId = articleId;
				article.editionId = editionId;
				article.editionIndex = editionIndex;
				article.header1 = articleRespVals.getArticleValues().header1;
				article.titre1 = articleRespVals.getArticleValues().titre1;
				article.fond1 = articleRespVals.getArticleValues().fond1;
				article.soustitre1 = articleRespVals.getArticleValues().soustitre1;
				article.soustitre2 = articleRespVals.getArticleValues().soustitre2;
				article.fond11 = articleRespVals.getArticleValues().fond11;
				article.caption11 = articleRespVals.getArticleValues().caption11;
				article.caption12 = articleRespVals.getArticleValues().caption12;
				article.caption11_spanish = articleRespVals.getArticleValues().caption11_spanish;
				article.spanish = articleRespVals.getArticleValues().spanish;
				article.author1 = articleRespVals.getArticleValues().author1;
				article.bio1 = articleRespVals.getArticleValues().bio1;
				article.video1 = articleRespVals.getArticleValues().video1;
				article.sound1 = articleRespVals.getArticleValues().sound1;
				article.sound2 = articleRespVals.getArticleValues().sound2;
				article.presenceimage1 = articleRespVals.getArticleValues().presenceimage1;
				article.presencesound1 = articleRespVals.getArticleValues().presencesound1;
				article.presencesound2 = articleRespVals.getArticleValues().presencesound2;
				article.presencevideo1 = articleRespVals.getArticleValues().presencevideo1;
				article.quesList = articleRespVals.getArticleValues().quesList;
				article.fact = articleRespVals.getArticleValues().fact;
				article.act = articleRespVals.getArticleValues().act;
				article.author_info = articleRespVals.getArticleValues().author_info;
				article.citation = articleRespVals.getArticleValues().citation;	
				article.french = articleRespVals.getArticleValues().french;
				article.sound_french = articleRespVals.getArticleValues().sound_french;
				article.french_caption = articleRespVals.getArticleValues().french_caption;
				article.presencesound_french = articleRespVals.getArticleValues().presencesound_french;
				
				article.arabic = articleRespVals.getArticleValues().arabic;
				article.sound_arabic = articleRespVals.getArticleValues().sound_arabic;
				article.arabic_caption = articleRespVals.getArticleValues().arabic_caption;
				article.presencesound_arabic = articleRespVals.getArticleValues().presencesound_arabic;
				
				// Takes the timestamp read from the saved row, so the two timestamps on this
				// object match after the fetch.
				article.update_timestamp  = mArticle.timestamp;
				article.pollactivated = articleRespVals.getArticleValues().pollactivated;
				article.pollurl = articleRespVals.getArticleValues().pollurl;
				
				// "1" when the value response has at least one question, otherwise "0". The same
				// rule decides the stored column in updateArticleInDB.
				if(article.quesList != null && article.quesList.size() > 0) {
					article.ques_avail = "1";
				} else {
					article.ques_avail = "0";
				}
				// The database writes run here on the background thread, before onPostExecute
				// draws anything.
				updateArticleInDB(article);
				return true;

			} catch (APIHandlingException e) {
				e.printStackTrace();
				// A 401 is kept apart from other API errors so that onPostExecute can clear the
				// token and offer a login.
				if(e.getStatusCode() == 401) {
					exception = 401;
				}else {
					exception = 1;
				}

			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;

			} catch (Exception e) {
				// No code is set, so exception stays 0 and this failure is silent in
				// onPostExecute.
				e.printStackTrace();

			} finally {
				executor.release();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// No UI work once the view is gone. In that case the language tasks are not started
			// either.
			if (getView() == null)
				return;
			
			if (result != null && result) {
				
				// The language texts are fetched only after the main fetch succeeds, and only for
				// languages the server marks "oui". Each task gets the same article, and each
				// success calls setArticleDetailControls and loadArticleData again.
				if (article.spanish != null
						&& (article.spanish == "oui" || article.spanish
								.equals("oui"))) {
					mDetailSpanishAsync = new ArticleSpanishAsync();
					mDetailSpanishAsync.execute(article);
				}
				if (article.french != null
						&& (article.french == "oui" || article.french
								.equals("oui"))) {
					mDetailFrenchAsync = new ArticleFrenchAsync();
					mDetailFrenchAsync.execute(article);
				}
				if (article.arabic != null
						&& (article.arabic == "oui" || article.arabic
						.equals("oui"))) {
					mDetailArabicAsync = new ArticleArabicAsync();
					mDetailArabicAsync.execute(article);
				}

				((SavedArticleActivity) sActivityInstance).setArticleDetailControls(
						SavedArticleFragment.this, article);
				loadArticleData(article);
			} else {
				switch (exception) {
				case 1:
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.error),
							getString(R.string.parsing_error));
					break;
				case 401:
					// Clears the stored token before the alert, so later checks treat the user as
					// logged out.
					PrefrenceUtils.saveLoginToken(null);
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.error),
							getString(R.string.login_error),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											sActivityInstance,
											LoginActivity.class);
									// Brings an existing login screen to the front instead of
									// stacking a new one.
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									sActivityInstance.startActivity(intent);
								}
							});
					break;
				case 2:
					((BaseActivity) sActivityInstance).ExceptionAlert(
							getString(R.string.network_error),
							getString(R.string.low_network_error));
					break;
				}
			}
		}
	}

	/**
	 * Picks the sound by language preference alone, in the order Spanish (sound2), French, Arabic,
	 * else sound1. The article's language flags are not checked here. The name is appended to the
	 * content base path.
	 */
	public String getAudioUrl() {
		String urlStr = null;
		if (PrefrenceUtils.isSpanish()) {
			urlStr = "https://content.example/dynamicv2/content/" + mArticle.sound2;
		} else  if (PrefrenceUtils.isFrench()) {
			urlStr = "https://content.example/dynamicv2/content/" + mArticle.sound_french;				
		}else if (PrefrenceUtils.isArabic()) {
			urlStr = "https://content.example/dynamicv2/content/" + mArticle.sound_arabic;
		} else {
			urlStr = "https://content.example/dynamicv2/content/" + mArticle.sound1;
		}
		return urlStr;
	}

	/**
	 * Returns the stored video value as-is, with no base path added.
	 */
	public String getVideoUrl() {
		return mArticle.video1;
	}
	
	/**
	 * Returns the shared object itself, so a caller's changes show up in this fragment.
	 */
	public Article getArticle() {
		return mArticle;
	}

	/**
	 * Opens the caption: hides the small button, shows the text panel with the slide-in animation,
	 * and records the open state.
	 */
	public void rightSwipe() {
		captionImage.setVisibility(View.GONE);
		mCaptionTextLayout.setVisibility(View.VISIBLE);
		Animation rightSwipe = null;
		rightSwipe = AnimationUtils.loadAnimation(
				NewsOMeticApplication.getInstance(), R.anim.caption_right_swipe);
		mCaptionTextLayout.startAnimation(rightSwipe);
		flagRight = true;
	}

	/**
	 * Closes the caption: hides the panel, shows the button again, runs the slide-out animation on
	 * the panel and clears the open state.
	 */
	public void leftSwipe() {
		mCaptionTextLayout.setVisibility(View.GONE);
		captionImage.setVisibility(View.VISIBLE);
		Animation leftSwipe = AnimationUtils.loadAnimation(
				NewsOMeticApplication.getInstance(), R.anim.caption_left_swipe);
		mCaptionTextLayout.startAnimation(leftSwipe);
		flagRight = false;
	}

	/**
	 * Closes the panel without animation and leaves flagRight as it is.
	 */
	public void leftLayoutGone() {
		captionImage.setVisibility(View.VISIBLE);
		mCaptionTextLayout.setVisibility(View.GONE);
	}

	/**
	 * An open caption is closed without animation so the fragment comes back collapsed. Audio in
	 * the host activity stops on every pause, which requires that activity to be a
	 * SavedArticleActivity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (flagRight) {
			mCaptionTextLayout.setVisibility(View.GONE);
			captionImage.setVisibility(View.VISIBLE);
			flagRight = false;
		}
		((SavedArticleActivity)sActivityInstance).stopAudioPlayback();
	}

	/**
	 * Maps a header file name such as "arts.png" to the matching caption button, caption frame,
	 * banner and colour of both lines. Null, empty and unknown names match no branch and change
	 * nothing.
	 */
	private void setBannerImage(String articleHeader) {
		if (articleHeader != null && articleHeader != "") {
			if (articleHeader.equals("arts.png")) {
				captionImage
						.setBackgroundResource(R.drawable.article_caption_arts_button);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.article_caption_arts_frame);
				detailHeaderImage
						.setImageResource(R.drawable.article_banner_arts);
				mColoredLineView.setBackgroundResource(R.color.color_art);
				mColoredLineView1.setBackgroundResource(R.color.color_art);
			} else if (articleHeader.equals("us.png")) {
				captionImage
						.setBackgroundResource(R.drawable.article_caption_us_button);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.article_caption_us_frame);
				detailHeaderImage
						.setImageResource(R.drawable.article_banner_us);
				mColoredLineView.setBackgroundResource(R.color.color_us);
				mColoredLineView1.setBackgroundResource(R.color.color_us);
			} else if (articleHeader.equals("around.png")) {
				captionImage
						.setBackgroundResource(R.drawable.article_caption_world_button);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.article_caption_world_frame);
				detailHeaderImage
						.setImageResource(R.drawable.article_banner_world);
				mColoredLineView.setBackgroundResource(R.color.color_around);
				mColoredLineView1.setBackgroundResource(R.color.color_around);
			} else if (articleHeader.equals("discovery.png")) {
				captionImage
						.setBackgroundResource(R.drawable.article_caption_discover_button);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.article_caption_discover_frame);
				detailHeaderImage
						.setImageResource(R.drawable.article_banner_discover);
				mColoredLineView.setBackgroundResource(R.color.color_discovery);
				mColoredLineView1.setBackgroundResource(R.color.color_discovery);
			} else if (articleHeader.equals("kids.png")) {
				captionImage
						.setBackgroundResource(R.drawable.article_caption_kids_button);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.article_caption_kids_frame);
				detailHeaderImage
						.setImageResource(R.drawable.article_banner_kids);
				mColoredLineView.setBackgroundResource(R.color.color_kid);
				mColoredLineView1.setBackgroundResource(R.color.color_kid);
			} else if (articleHeader.equals("wacky.png")) {
				captionImage
						.setBackgroundResource(R.drawable.article_caption_wacky_button);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.article_caption_wacky_frame);
				detailHeaderImage
						.setImageResource(R.drawable.article_banner_wacky);
				mColoredLineView.setBackgroundResource(R.color.color_wacky);
				mColoredLineView1.setBackgroundResource(R.color.color_wacky);
			} else if (articleHeader.equals("sports.png")) {
				captionImage
						.setBackgroundResource(R.drawable.article_caption_sports_button);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.article_caption_sports_frame);
				detailHeaderImage
						.setImageResource(R.drawable.article_banner_sports);
				mColoredLineView.setBackgroundResource(R.color.color_sport);
				mColoredLineView1.setBackgroundResource(R.color.color_sport);
			} else if (articleHeader.equals("animals.png")) {
				captionImage
						.setBackgroundResource(R.drawable.article_caption_animals_button);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.article_caption_animals_frame);
				detailHeaderImage
						.setImageResource(R.drawable.article_banner_animals);
				mColoredLineView.setBackgroundResource(R.color.color_animal);
				mColoredLineView1.setBackgroundResource(R.color.color_animal);
			} else if (articleHeader.equals("business.png")) {
				captionImage
						.setBackgroundResource(R.drawable.article_caption_business_button);
				mCaptionTextBtn
						.setBackgroundResource(R.drawable.article_caption_business_frame);
				detailHeaderImage
						.setImageResource(R.drawable.article_banner_business);
				mColoredLineView.setBackgroundResource(R.color.color_business);
				mColoredLineView1.setBackgroundResource(R.color.color_business);
			}
		}
	}

	/**
	 * Logs page and SSL errors, and keeps every navigation inside this web view.
	 */
	private class myWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TAG, "Error code " + errorCode + "  Desc: - " + description
					+ "  failing url " + failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The default handling cancels the load on an SSL error; the error is only logged
			// here.
			super.onReceivedSslError(view, handler, error);
			Log.e(TAG, "SslError " + error.getPrimaryError());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the web view load the URL itself.
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the web view's resources when the fragment is destroyed, and drops the
		// reference afterwards.
		articleDetailView.destroy();
		articleDetailView = null;
	}

	/**
	 * Consumes every touch on the root view by returning true. When the caption is open, it closes
	 * with the slide-out animation.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (getView() != null) {
			if (flagRight) {
				leftSwipe();
				flagRight = false;
			}
		}
		return true;
	}

	// Updating the highlighted article text of the current language in db
	public void updateHighlightedArticle(String mHighlightText,
			String articleId, String editionId) {

		ContentValues values = new ContentValues();
		// English is checked first, then Spanish, French and Arabic. The highlighted HTML goes
		// into the text column of the first language whose preference is set.
		if (PrefrenceUtils.isEnglish()) {

			System.out.println("articleText::::::::::11111111111:::::::::::::::::::::::;" + editionId 
					+ "::::::::::article id :::::::;;" + articleId);
			values.put("Article_Text", mHighlightText);
		} else if (PrefrenceUtils.isSpanish()) {
			values.put("spanish_text", mHighlightText);
		}else if (PrefrenceUtils.isFrench()) {
			values.put("french_text", mHighlightText);
		}else if (PrefrenceUtils.isArabic()) {
			values.put("arabic_text", mHighlightText);
		}

		// Always updates the saved-articles row. The articles table is updated only if the lookup
		// below finds the same edition and article there.
		NewsOMeticApplication.getInstance().getContentResolver().update(
				NewsOMeticContract.SavedArticles.CONTENT_URI, values,
				"Edition_Id=? AND _id = ? ",
				new String[] { editionId , "" + articleId});
		
		Cursor articleCursor = NewsOMeticApplication
				.getInstance()
				.getContentResolver()
				.query(NewsOMeticContract.Articles.CONTENT_URI,
						new String[] { "_id" },
						"Edition_Id=? AND _id = ? ",
						new String[] { editionId, "" + articleId}, null);
		
		// A count of 0 means the article exists only as a saved copy, so only the saved row
		// changes.
		if (articleCursor.getCount() > 0) {
			NewsOMeticApplication
			.getInstance()
			.getContentResolver()
			.update(NewsOMeticContract.Articles.CONTENT_URI,
					values,
					"Edition_Id=? AND _id = ? ",
					new String[] { editionId , "" + articleId});
		}
		articleCursor.close();
	}

	/**
	 * Sets the questions state to "2" on the in-memory article only. No table is written, and the
	 * next read of the saved row replaces it.
	 */
	public void saveQuesState() {
		mArticle.ques_avail = "2";
	}
	
	/**
	 * Removes the child fragment tagged "QuesFragment" if one is attached. The commit runs
	 * asynchronously.
	 */
	public void removeQuestionFragment() {
    	if(getChildFragmentManager().findFragmentByTag("QuesFragment")!=null){
    		getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentByTag("QuesFragment")).commit();
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so a recreated view registers a new
		// receiver without leaving the old one behind.
		LocalBroadcastManager.getInstance(sActivityInstance.getApplicationContext())
				.unregisterReceiver(mReceiver);
		mReceiver = null;
	}

	/**
	 * Holds the fragment through a weak reference, so its registration with the broadcast manager
	 * does not keep the fragment reachable.
	 */
	private static class LoginReceiver extends BroadcastReceiver {

		private WeakReference<SavedArticleFragment> reference;

		public LoginReceiver(SavedArticleFragment fragment) {
			reference = new WeakReference<SavedArticleFragment>(fragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			reference.get();
		}
	}
	
	/**
	 * Writes a fetched article into the edition row and the articles table, keyed by the
	 * fragment's edition and article ids. The saved-articles table that the loader reads is not
	 * touched here.
	 */
	private void updateArticleInDB(Article arValues) {

		ContentValues editionValues = new ContentValues();
		// Sets the edition row's index_pos to the current edition index; _id is rewritten with its
		// own value.
		editionValues.put("_id", editionId);
		editionValues.put("index_pos", editionIndex);

		NewsOMeticApplication.getInstance().getContentResolver()
				.update(NewsOMeticContract.Editions.CONTENT_URI, editionValues,
						"_id=? ", new String[] { editionId });

		ContentValues values = new ContentValues();
		// The article's full set of fetched columns. Translated texts and image names are not in
		// this update.
		values.put("_id", arValues.articleId);
		values.put("Edition_Index", editionIndex);
		values.put("Edition_Id", editionId);
		values.put("Article_Text",
				arValues.articleText);

		values.put("Header1", arValues.header1);
		values.put("Titre1", arValues.titre1);
		values.put("Fond1", arValues.fond1);
		values.put("Soustitre1", arValues.soustitre1);
		values.put("Soustitre2", arValues.soustitre2);
		values.put("Fond11", arValues.fond11);
		values.put("Caption11", arValues.caption11);
		values.put("Caption12", arValues.caption12);
		values.put("Author1", arValues.author1);
		values.put("Bio1", arValues.bio1);
		values.put("Video1", arValues.video1);
		values.put("Sound1", arValues.sound1);
		values.put("Sound2", arValues.sound2);
		values.put("sound_french", arValues.sound_french);
		values.put("sound_arabic", arValues.sound_arabic);
		values.put("presenceimage1",
				arValues.presenceimage1);
		values.put("presencesound1",
				arValues.presencesound1);
		values.put("presencesound2",
				arValues.presencesound2);
		values.put("presencesound_french",
				arValues.presencesound_french);
		values.put("presencesound_arabic",
				arValues.presencesound_arabic);
		values.put("presencevideo1",
				arValues.presencevideo1);
		values.put("Caption11_spanish",
				arValues.caption11_spanish);
		values.put("frenchCaption",
				arValues.french_caption);
		values.put("arabicCaption",
				arValues.arabic_caption);
		values.put("Spanish", arValues.spanish);
		values.put("French", arValues.french);
		values.put("Arab", arValues.arabic);
		values.put("article_fact", arValues.fact);
		values.put("article_act", arValues.act);
		values.put("author_info", arValues.author_info);
		values.put("Citation", arValues.citation);
		values.put("update_timestamp", arValues.update_timestamp);
		values.put("poll_activated", arValues.pollactivated);
		values.put("poll_url", arValues.pollurl);

		// Inserts a question row for each fetched question, then marks the article "1". With no
		// questions it marks "0", matching ques_avail on the article.
		if (arValues.quesList != null && arValues.quesList.size() > 0) {
			for (int i = 0; i < arValues.quesList.size(); i++) {
				insertQuestionInDB(arValues.quesList.get(i));
			}
			values.put("questions_available", "1");
		} else {
			values.put("questions_available", "0");
		}
		Log.d("Article Edition1", String.valueOf(articleId));
		Log.d("Article Edition2", String.valueOf(editionId));
		Log.d("Article Edition3", String.valueOf(editionIndex));
		Log.d("Article Edition4", String.valueOf(arValues.fact));
		// Updates only an existing row with this edition and article id. No row is inserted here.
		NewsOMeticApplication
				.getInstance()
				.getContentResolver()
				.update(NewsOMeticContract.Articles.CONTENT_URI,
						values,
						"Edition_Id=? AND _id = ? ",
						new String[] { editionId , "" + articleId});
	}

	/**
	 * Inserts one question row, then one answer row per answer. Each row carries the fragment's
	 * edition id, edition index and article id. A null answer list inserts only the question.
	 */
	private void insertQuestionInDB(Question question) {
		ContentValues quesValues = new ContentValues();
		quesValues.put("Question_id",
				question.question_id);
		quesValues.put("QuestionTEXT", question.question);
		quesValues.put("QuestionType", question.type);
		quesValues.put("Edition_Id", editionId);
		quesValues.put("Edition_Index", editionIndex);
		quesValues.put("Article_id", articleId);
		NewsOMeticApplication.getInstance().getContentResolver()
				.insert(NewsOMeticContract.Questions.CONTENT_URI, quesValues);

		if (question.answerList != null) {
			for (int j = 0; j < question.answerList.size(); j++) {
				ContentValues ansValues = new ContentValues();
				ansValues.put("Question_id",
						question.question_id);
				ansValues.put("Answer_id",
						question.answerList.get(j).answer_id);
				// The answer text comes from the answer's question_text field.
				ansValues.put("AnswerText",
						question.answerList.get(j).question_text);
				ansValues.put("IsCorrect",
						question.answerList.get(j).is_correct);
				ansValues.put("Edition_Id", editionId);
				ansValues.put("Edition_Index",
						editionIndex);
				ansValues.put("Article_id", articleId);
				NewsOMeticApplication.getInstance().getContentResolver()
						.insert(NewsOMeticContract.Answers.CONTENT_URI, ansValues);
			}
		}
	}
	
	/**
	 * Injects the same five script tags after "<head>" and stores the result in spanish_text only.
	 * It runs on the Spanish task's thread, and a null text throws there, which leads to the
	 * parsing alert.
	 */
	private void updateArticleSpanishInDB(Article spansishArticle) {
		
		ContentValues values = new ContentValues();

		String text = spansishArticle.spanish_text.replace(
				"<head>",
				"<head><script src=\"file:///android_asset/jquery.js\"></script>"
						+ "<script src=\"file:///android_asset/rangy-core.js\"></script>"
						+ "<script src=\"file:///android_asset/rangy-serializer.js\"></script>"
						+ "<script src=\"file:///android_asset/search.js\"></script>"
						+ "<script src=\"file:///android_asset/android.selection.js\"></script>");
		values.put("spanish_text", text);

		NewsOMeticApplication
				.getInstance()
				.getContentResolver()
				.update(NewsOMeticContract.Articles.CONTENT_URI,
						values,
						"Edition_Id=? AND _id = ? ",
						new String[] { editionId , "" + articleId});
	}
	
	/**
	 * Injects the script tags into the French text and updates only french_text of the matching
	 * articles row. A null text throws inside the French task and ends as code 3.
	 */
	private void updateArticleFrenchInDB(Article freachArticle) {
		
		ContentValues values = new ContentValues();

		String text = freachArticle.french_text.replace(
				"<head>",
				"<head><script src=\"file:///android_asset/jquery.js\"></script>"
						+ "<script src=\"file:///android_asset/rangy-core.js\"></script>"
						+ "<script src=\"file:///android_asset/rangy-serializer.js\"></script>"
						+ "<script src=\"file:///android_asset/search.js\"></script>"
						+ "<script src=\"file:///android_asset/android.selection.js\"></script>");
		values.put("french_text", text);

		NewsOMeticApplication
				.getInstance()
				.getContentResolver()
				.update(NewsOMeticContract.Articles.CONTENT_URI,
						values,
						"Edition_Id=? AND _id = ? ",
						new String[] { editionId , "" + articleId});
	}
	
	/**
	 * Injects the script tags into the Arabic text and updates only arabic_text. Like the other
	 * two, it changes the articles table and not the saved copy.
	 */
	private void updateArticleArabicInDB(Article arabicArticle) {

		ContentValues values = new ContentValues();

		String text = arabicArticle.arabic_text.replace(
				"<head>",
				"<head><script src=\"file:///android_asset/jquery.js\"></script>"
						+ "<script src=\"file:///android_asset/rangy-core.js\"></script>"
						+ "<script src=\"file:///android_asset/rangy-serializer.js\"></script>"
						+ "<script src=\"file:///android_asset/search.js\"></script>"
						+ "<script src=\"file:///android_asset/android.selection.js\"></script>");
		values.put("arabic_text", text);

		NewsOMeticApplication
				.getInstance()
				.getContentResolver()
				.update(NewsOMeticContract.Articles.CONTENT_URI,
						values,
						"Edition_Id=? AND _id = ? ",
						new String[] { editionId , "" + articleId});
	}
}
