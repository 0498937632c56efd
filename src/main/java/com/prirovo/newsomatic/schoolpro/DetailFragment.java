/*
 * Shows one news article in a WebView detail screen. The cached article row is read through an
 * asynchronous content-provider query, and the server copy is fetched again when the cached one is
 * missing or out of date. onActivityCreated binds the views and starts the query. onQueryComplete
 * fills the shared mArticle and passes it to loadArticleData, which picks the text for the
 * preferred language, adds a title block and loads the HTML. ArticleDetailAsync downloads the
 * article HTML and its values and writes them, plus any questions, back to the provider. It then
 * starts one task per translation marked "oui"; each task stores its text in its own column.
 */
package com.prirovo.newsomatic.schoolpro;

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
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.ArticleHandler;
import com.prirovo.newsomatic.schoolpro.api.ArticleResponse;
import com.prirovo.newsomatic.schoolpro.api.ArticleValuesHandler;
import com.prirovo.newsomatic.schoolpro.model.Article;
import com.prirovo.newsomatic.schoolpro.model.Question;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.ui.BaseFragment;
import com.prirovo.newsomatic.schoolpro.ui.QuestionFragment;
import com.prirovo.newsomatic.schoolpro.utils.NotifyingAsyncQueryHandler;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;
import com.prirovo.newsomatic.schoolpro.views.ChromeHelpPopLeft;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One instance per article page, keyed by editionId and articleId. The owning activity is cast to
 * DetailActivity and BaseActivity at several points, so the fragment only works inside an activity
 * of those types. Every provider update and query in this class selects the row by the pair
 * Edition_Id and _id.
 */
public class DetailFragment extends BaseFragment implements APIConstants, NotifyingAsyncQueryHandler.AsyncQueryListener, View.OnTouchListener {

    public static final String TAG = "DetailFragment";

    /**
     * Bound in onActivityCreated and destroyed and nulled in onDestroy. loadArticleData writes
     * into it, so the article query must not complete before this view is bound.
     */
    private BTWebView articleDetailView;
    private Button mCaptionTextBtn;
    private LinearLayout mCaptionTextLayout;
    private ImageView captionImage;
    private ImageView mHomeButton;
    private ImageView mMapButton;
    private ImageView mChatRoomBtn;
    private ImageView detailHeaderImage;
    public ImageView articleBackgroundImage;
    private ImageButton mOpinionBtn;
    private DisplayImageOptions mOptionsImage;
    /**
     * Set when a full detail download starts. onQueryComplete checks whether it is null so that
     * the question-availability rule starts at most one download per fragment.
     */
    private ArticleDetailAsync mDetailAsync;
    private ArticleSpanishAsync mDetailSpanishAsync;
    private ArticleFrenchAsync mDetailFrenchAsync;
    private ArticleArabAsync mDetailArabAsync;
    private View mLoadingView;
    private View mColoredLineView;
    private View mColoredLineView1;
    private ImageView mTagLineImageView;
    /**
     * Holds the article state that the query callback, the download task, the click handlers and
     * the activity all read. The ids are filled in onCreate; the other fields come later from the
     * database row or the server.
     */
    Article mArticle = new Article();
    /**
     * The HTML handed to the WebView. It is built from the title block and the chosen article
     * text, and is kept between calls to loadArticleData.
     */
    private String mArticleDetailDocument;


    /**
     * Subtitle line made of soustitre1 and soustitre2, inserted under the title in the generated
     * header HTML.
     */
    private String subHeadertext;
    /**
     * Font sizes kept as strings because they are placed straight into CSS as pixel values, for
     * example "25" becomes font-size:25px.
     */
    private String mHeaderTextSize;
    private String msubgeaderTextSize;

    private int articleId;
    private int editionIndex;
    private String editionId;


    /**
     * Fallback image names taken from the fragment arguments. They are used when the database row
     * has no image URLs; with the four-argument newInstance they stay null.
     */
    private String img1;
    private String img2;
    private boolean mDataInsertedFlag = false;
    private ChromeHelpPopLeft chromeHelpPopup;
    /**
     * Token passed to startQuery. The completion callback does not tell query kinds apart, because
     * every query here asks for the same article row.
     */
    private int token = 123;
    /**
     * True while the caption text panel is open. It lets onTouch and onPause close the panel only
     * when it is showing.
     */
    private boolean flagRight = false;

    private int index;
    /**
     * Registered in onCreateView and unregistered in onDestroyView. The pairing must stay in those
     * two callbacks so that each view creation registers exactly once.
     */
    private LoginReceiver mReceiver;

    /**
     * Packs the article key into the arguments bundle that onCreate reads back. "article_index"
     * carries articleId, and "edition_index" and "edition_id" carry the edition. No fallback
     * images are supplied.
     */
    public static DetailFragment newInstance(int articleId, int editionIndex,
                                             String editionId, int index) {

        DetailFragment fragment = new DetailFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("article_index", articleId);
        arguments.putInt("edition_index", editionIndex);
        arguments.putString("edition_id", editionId);
        arguments.putInt("position", index);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Same as the four-argument factory, but also stores the two fallback image names that
     * loadArticleData uses when the cached row lacks image URLs.
     */
    public static DetailFragment newInstance(int articleId, int editionIndex,
                                             String editionId, int index, String img1, String img2) {

        DetailFragment fragment = new DetailFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("article_index", articleId);
        arguments.putInt("edition_index", editionIndex);
        arguments.putString("edition_id", editionId);
        arguments.putString("image_1", img1);
        arguments.putString("image_2", img2);
        arguments.putInt("position", index);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Images are cached in memory and on disc, so revisiting an article or reloading it after
        // a refresh does not download its images again.
        mOptionsImage = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // The int keys default to 0 when missing; the string keys become null when missing.
        articleId = getArguments().getInt("article_index", 0);
        editionIndex = getArguments().getInt("edition_index", 0);
        editionId = getArguments().getString("edition_id");
        img1 = getArguments().getString("image_1");
        img2 = getArguments().getString("image_2");

        // Only the identifying fields are set here. The content arrives later from the database
        // query or the server download.
        mArticle.articleId = articleId;
        mArticle.editionIndex = editionIndex;
        mArticle.editionId = editionId;

        // Public copies of the key, probably read by the hosting activity for highlighting; they
        // are set once and not changed after onCreate.
        highlightEditionId = editionId;
        highlightArticleId = articleId;
    }

    public int highlightArticleId;
    public String highlightEditionId;

    /**
     * Receives the article row requested in onActivityCreated or getUpdateData. It copies every
     * column into mArticle, renders the article and updates the activity controls. It then decides
     * whether the server copy must be downloaded again.
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {

        // A null cursor ends the callback early, so no rendering happens and no download is
        // started.
        if (cursor == null)
            return;


        // The selection matches one edition and one id, so normally a single row arrives. Each row
        // that does arrive overwrites mArticle and renders it again.
        if (cursor.moveToFirst()) {

            do {
                mArticle.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                mArticle.update_timestamp = cursor.getString(cursor.getColumnIndex("update_timestamp"));

                mArticle.articleText = cursor.getString(cursor.getColumnIndex("Article_Text"));
                mArticle.header1 = cursor.getString(cursor.getColumnIndex("Header1"));

                mArticle.titre1 = cursor.getString(cursor.getColumnIndex("Titre1"));
                mArticle.soustitre1 = cursor.getString(cursor.getColumnIndex("Soustitre1"));
                mArticle.soustitre2 = cursor.getString(cursor.getColumnIndex("Soustitre2"));
                mArticle.video1 = cursor.getString(cursor.getColumnIndex("Video1"));
                mArticle.sound1 = cursor.getString(cursor.getColumnIndex("Sound1"));
                mArticle.sound2 = cursor.getString(cursor.getColumnIndex("Sound2"));
                mArticle.sound_french = cursor.getString(cursor.getColumnIndex("sound_french"));
                mArticle.sound_arabic = cursor.getString(cursor.getColumnIndex("sound_arabic"));
                mArticle.caption12 = cursor.getString(cursor.getColumnIndex("Caption12"));
                mArticle.caption11 = cursor.getString(cursor.getColumnIndex("Caption11"));
                mArticle.articleImageUrl = cursor.getString(cursor.getColumnIndex("Article_Image_Url"));
                mArticle.articleBackgImageUrl = cursor.getString(cursor.getColumnIndex("Article_Image_Backg_Url"));
                mArticle.caption11_spanish = cursor.getString(cursor.getColumnIndex("Caption11_spanish"));
                mArticle.french_caption = cursor.getString(cursor.getColumnIndex("frenchCaption"));
                mArticle.arabic_caption = cursor.getString(cursor.getColumnIndex("arabicCaption"));
                mArticle.spanish = cursor.getString(cursor.getColumnIndex("Spanish"));
                mArticle.spanish_text = cursor.getString(cursor.getColumnIndex("spanish_text"));
                mArticle.french = cursor.getString(cursor.getColumnIndex("French"));
                mArticle.arabic = cursor.getString(cursor.getColumnIndex("Arab"));
                mArticle.french_text = cursor.getString(cursor.getColumnIndex("french_text"));
                mArticle.arabic_text = cursor.getString(cursor.getColumnIndex("arabic_text"));
                mArticle.presenceimage1 = cursor.getString(cursor.getColumnIndex("presenceimage1"));
                mArticle.presencesound1 = cursor.getString(cursor.getColumnIndex("presencesound1"));
                mArticle.presencesound2 = cursor.getString(cursor.getColumnIndex("presencesound2"));
                mArticle.presencesound_french = cursor.getString(cursor.getColumnIndex("presencesound_french"));
                mArticle.presencesound_arabic = cursor.getString(cursor.getColumnIndex("presencesound_arabic"));
                mArticle.presencevideo1 = cursor.getString(cursor.getColumnIndex("presencevideo1"));
                mArticle.ques_avail = cursor.getString(cursor.getColumnIndex("questions_available"));
                mArticle.pollactivated = cursor.getString(cursor.getColumnIndex("poll_activated"));
                mArticle.pollurl = cursor.getString(cursor.getColumnIndex("poll_url"));
                mArticle.fact = cursor.getString(cursor.getColumnIndex("article_fact"));
                mArticle.act = cursor.getString(cursor.getColumnIndex("article_act"));
                mArticle.author_info = cursor.getString(cursor.getColumnIndex("author_info"));
                mArticle.citation = cursor.getString(cursor.getColumnIndex("Citation"));
                mArticle.bio1 = cursor.getString(cursor.getColumnIndex("Bio1"));
                // Rendering happens inside the loop, so the cached copy is shown at once, before
                // any download that the check below may start.
                loadArticleData(mArticle);
                ((DetailActivity) sActivityInstance).setArticleDetailControls(this, mArticle);
            }
            while (cursor.moveToNext());
        }
        // Closed before the refresh check, which reads only the fields already copied into
        // mArticle.
        cursor.close();


        // A download starts in three cases: there is no text yet; no questions are stored while
        // the user is logged in and no download has run in this fragment; or update_timestamp
        // differs from timestamp or is null. For example, a row with timestamp "T2" and
        // update_timestamp "T1" triggers a fetch. The task then writes "T2" into update_timestamp,
        // so the next query finds the row in sync.
        if (mArticle.articleText == null ||
                (mArticle.ques_avail.equals("0") && PrefrenceUtils.getLoginToken() != null && mDetailAsync == null)
                ||
                (mArticle.update_timestamp == null || !mArticle.update_timestamp.equals(mArticle.timestamp))) {
            // mArticle itself is passed, so the task fills in the same object that this fragment
            // and the activity hold.
            mDetailAsync = new ArticleDetailAsync();
            mDetailAsync.execute(mArticle);
        }
    }

    /**
     * Replaces mArticle with the given article and renders it. This loads the images, sets the
     * category banner and the poll button, builds the title header and picks the article text for
     * the preferred language. The final HTML goes into the WebView with the asset folder as base
     * URL. It is called both from the cached-row callback and after a successful download.
     */
    public void loadArticleData(Article article) {
        mArticle = article;
        // If either URL is missing, both are replaced: image_1 becomes the background image and
        // image_2 the main image.
        if (mArticle.articleBackgImageUrl == null || mArticle.articleImageUrl == null) {
            mArticle.articleBackgImageUrl = img1;
            mArticle.articleImageUrl = img2;
        }
        // The background image loads only on screens at least 800 pixels wide that are not exactly
        // 1080 wide. For example, a width of 1280 loads it, while 1080 and 720 do not.
        if (Utils.displayWidth(sActivityInstance) >= 800 && Utils.displayWidth(sActivityInstance) != 1080) {
            ImageLoader.getInstance().displayImage("https://media.example/dynamicv2/content/" + mArticle.articleBackgImageUrl, articleBackgroundImage, mOptionsImage);
        }
        ImageLoader.getInstance().displayImage("https://media.example/dynamicv2/content/" + mArticle.articleImageUrl, articleMainImage, mOptionsImage);
        // The banner is styled again here because header1 may have arrived only now, from the
        // database or the server.
        setBannerImage(mArticle.header1);
        // The poll button shows when pollactivated is non-null and is neither "false" nor empty.
        // "true" shows it, while null, "" and "false" hide it.
        if (mArticle.pollactivated != null && ! mArticle.pollactivated.equals("false") && ! mArticle.pollactivated.equals("")) {
            mOpinionBtn.setVisibility(View.VISIBLE);
        } else {
            mOpinionBtn.setVisibility(View.INVISIBLE);
        }
        // The listener reads mArticle.pollurl when clicked, so it opens the poll URL of the most
        // recently loaded article.
        mOpinionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mArticle.pollurl;
                Intent intent = new Intent(getContext(), OpinionActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // A missing soustitre1 counts as empty, so soustitre2 then stands alone.
        if (mArticle.soustitre1 != null)
            subHeadertext = mArticle.soustitre1;
        else
            subHeadertext = "";
        // When soustitre1 is missing and soustitre2 is "B", the result is " B" with a leading
        // space. When both are present, as "A" and "B", it is "A B".
        if (mArticle.soustitre2 != null)
            subHeadertext = subHeadertext + " " + mArticle.soustitre2;
        // Widths above 1080 and widths of exactly 1080 or 768 all get a fixed 25 px header and 20
        // px subheader. Every other width uses dimension resources.
        if (Utils.displayWidth(sActivityInstance) > 1080) {
            mHeaderTextSize = "25";
            msubgeaderTextSize = "20";
        } else if (Utils.displayWidth(sActivityInstance) == 1080) {
            mHeaderTextSize = "25";
            msubgeaderTextSize = "20";
        } else if (Utils.displayWidth(sActivityInstance) == 768) {
            mHeaderTextSize = "25";
            msubgeaderTextSize = "20";
        } else {
            // The dimension in pixels is divided by the screen density and truncated to an int.
            // For example, a 48 px header at density 2.0 gives "24", and 75 px at density 2.0
            // gives 37.5, truncated to "37".
            mHeaderTextSize = "" + (int) (getResources().getDimension(R.dimen.article_header_text_size) / getResources().getDisplayMetrics().density);
            msubgeaderTextSize = "" + (int) (getResources().getDimension(R.dimen.article_subheader_text_size) / getResources().getDisplayMetrics().density);
        }
        // The title block is a complete small HTML document. Without titre1 the previous value of
        // mArticleDetailDocument is kept.
        if (mArticle.titre1 != null) {
            mArticleDetailDocument = "<html><body><div style=\"font-family:Montserrat;font-size:" + mHeaderTextSize + "px;font-weight: bold;margin-top:5px;\">" + mArticle.titre1
                    + "</div><div style=\"font-family:Montserrat;font-size:" + msubgeaderTextSize + "px;font-style: italic;font-weight: bold;margin-bottom: " + mHeaderTextSize + "px;\"> " + subHeadertext + "</div></body></html>";

        }
        if (mArticle.articleText != null) {
            String articleText;
            // A translation is used only when the article marks that language "oui" and the user's
            // preference selects it. Spanish is checked first, then French, then Arabic. Otherwise
            // the base text and the default caption are used.
            if (mArticle.spanish != null && mArticle.spanish.equals("oui") && PrefrenceUtils.isSpanish()) {
                articleText = mArticle.spanish_text;
                mCaptionTextBtn.setText(mArticle.caption11_spanish);
            } else if (mArticle.french != null && mArticle.french.equals("oui") && PrefrenceUtils.isFrench()) {
                articleText = mArticle.french_text;
                mCaptionTextBtn.setText(mArticle.french_caption);
            } else if (mArticle.arabic != null && mArticle.arabic.equals("oui") && PrefrenceUtils.isArabic()) {
                articleText = mArticle.arabic_text;
                mCaptionTextBtn.setText(mArticle.arabic_caption);
            } else {
                articleText = mArticle.articleText;
                loadCaption(mArticle);
            }
            // When the text does not already contain the header style for the current size, the
            // title document is put in place of "<html>". For example,
            // "<html><body>Story</body></html>" becomes the full title document followed by
            // "<body>Story</body></html>". If the marker is present, the text is used as it stands
            // so that the title does not appear twice.
            if (articleText != null && mArticle.titre1 != null && !articleText.contains("Montserrat;font-size:" + mHeaderTextSize + "px;")) {
                mArticleDetailDocument = articleText.toString().replace("<html>", mArticleDetailDocument);
            } else if (articleText != null)
                mArticleDetailDocument = articleText.toString();
        }

        // Removing this CSS declaration lets content that the page style would clip be shown and
        // scrolled in the WebView.
        if (mArticleDetailDocument != null)
            mArticleDetailDocument = mArticleDetailDocument.replace("overflow: hidden;", "");

        // The asset folder is the base URL, so relative references in the article HTML resolve
        // against the app's bundled assets.
        articleDetailView.loadDataWithBaseURL("file:///android_asset/",mArticleDetailDocument, "text/html", "utf-8", null);
        articleDetailView.setHighlightId(sActivityInstance, mArticle);
    }

    /**
     * Sets the caption button text to caption11 when it is non-empty, and to caption12 otherwise
     * (which may itself be null). It also tries to apply the bundled Montserrat font.
     */
    public void loadCaption(Article article) {
        String captionText;
        if (article.caption11 != null && !article.caption11.isEmpty()) {
            captionText = article.caption11;
        } else {
            captionText = article.caption12;
        }
        mCaptionTextBtn.setText(captionText);
        // If the font asset cannot be loaded, the exception is swallowed and the button keeps its
        // current typeface.
        try {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_regular.ttf");

            mCaptionTextBtn.setTypeface(tf);
        } catch (Exception e) {

        }
    }

    /**
     * Despite its view id, this field shows Article_Image_Url, while articleBackgroundImage shows
     * the background URL.
     */
    public ImageView articleMainImage;

    /**
     * Inflates the layout and registers the login broadcast receiver with the application-wide
     * LocalBroadcastManager. The receiver must be unregistered again in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.adapter_detail_layout, container, false);
        IntentFilter filter = new IntentFilter("com.prirovo.newsometic.onloginfinished");
        mReceiver = new LoginReceiver(this);

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(sActivityInstance.getApplicationContext());
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);

        return view;
    }

    /**
     * Binds every view, wires the click handlers, configures the WebView and starts the article
     * query last. The query callback renders into these views, so they must all be bound before it
     * can arrive.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView has returned the inflated layout.
        View view = getView();


        articleBackgroundImage = (ImageView) view.findViewById(R.id.article_image_view);
        articleMainImage = (ImageView) view.findViewById(R.id.detail_backg_img);
        detailHeaderImage = (ImageView) view.findViewById(R.id.header_image);
        mHomeButton = (ImageView) view.findViewById(R.id.home_back_btn);
        mMapButton = (ImageView) view.findViewById(R.id.map_view);
        captionImage = (ImageView) view.findViewById(R.id.caption_close_btn);
        mCaptionTextBtn = (Button) view.findViewById(R.id.caption_text_btn);
        mCaptionTextLayout = (LinearLayout) view.findViewById(R.id.caption_text_layout);
        mColoredLineView = view.findViewById(R.id.colored_line_view);
        mColoredLineView1 = view.findViewById(R.id.colored_line_view1);
        mChatRoomBtn = (ImageView) view.findViewById(R.id.chat_btn);
        mOpinionBtn = (ImageButton) view.findViewById(R.id.btn_opinion);
        // Tablet flag from resources, used together with the pixel width to decide whether the
        // second colored line shows.
        boolean value = getResources().getBoolean(R.bool.isTablet);
        // The chat button is made visible only when the stored flag equals "1"; otherwise it keeps
        // the visibility set in the layout.
        if (PrefrenceUtils.getChatAvailable().equals("1")) {
            mChatRoomBtn.setVisibility(View.VISIBLE);
        }
        // The checks run in order. On a 1080-wide tablet the first check hides the line and the
        // second shows it again, so it ends up visible. On a 1280-wide tablet it stays hidden.
        if (Utils.displayWidth(sActivityInstance) >= 800 && value)
            mColoredLineView1.setVisibility(View.GONE);
        if (Utils.displayWidth(sActivityInstance) == 1080)
            mColoredLineView1.setVisibility(View.VISIBLE);


        // A touch on the root view goes to onTouch, which closes an open caption panel.
        view.setOnTouchListener(this);

        captionImage.setVisibility(View.VISIBLE);

        // The caption icon opens the caption text panel with the right-swipe animation.
        captionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logArticleEvent(null, "DisplayCaption", false);
                rightSwipe();
            }
        });
        // Tapping the caption text closes the panel again.
        mCaptionTextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                leftSwipe();

            }
        });

        // Finishes the whole hosting activity, not just this fragment.
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Audio is stopped before the map opens. The map receives the edition index and the
        // article id, and without a connection an alert is shown instead.
        mMapButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                logArticleEvent(null, "DisplayMap", false);
                if (Utils.isConnectingToInternet(sActivityInstance)) {
                    ((DetailActivity) sActivityInstance).stopAudioPlayback();
                    Intent intentMapView = new Intent(NewsOMeticApplication.getInstance(), MapActivity.class);
                    intentMapView.putExtra("edition_index", mArticle.editionIndex);
                    intentMapView.putExtra("article_index", mArticle.articleId);
                    getActivity().startActivity(intentMapView);
                } else {
                    ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error), "In offline mode, map is not accessible.");
                }
            }
        });
        // With a login token and a connection, the chat room opens. With a token but no
        // connection, an alert is shown. With no token, a help popup appears anchored to the
        // tapped button.
        mChatRoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().toString().length() > 0) {
                    if (Utils.isConnectingToInternet(sActivityInstance)) {

                        Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error), getString(R.string.chat_network_error));
                    }

                } else {
                    chromeHelpPopup = new ChromeHelpPopLeft(getActivity()
                            .getApplicationContext(), getResources().getString(
                            R.string.chat_pop_text));
                    chromeHelpPopup.show(v);
                }
            }
        });


        // At this point mArticle holds whatever header1 it already has. loadArticleData applies
        // the banner again once the row or the download supplies it.
        setBannerImage(mArticle.header1);
        articleDetailView = (BTWebView) view.findViewById(R.id.detail_webview);

        WebSettings settings = articleDetailView.getSettings();
        // JavaScript must be on for the scripts injected into the article head to run.
        settings.setJavaScriptEnabled(true);

        articleDetailView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        articleDetailView.setHorizontalScrollBarEnabled(false);
        settings.setUseWideViewPort(false);
        // Single-column layout without a wide viewport makes the article text fit the WebView
        // width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        articleDetailView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Links and errors are handled by the inner client below.
        articleDetailView.setWebViewClient(new myWebViewClient());


        // This is the same view as mOpinionBtn, since both come from btn_opinion. Its visibility
        // and click listener are set here and again in loadArticleData; this listener also logs
        // the poll event.
        View opinionView = getView().findViewById(R.id.btn_opinion);
        if (mArticle.pollactivated != null && ! mArticle.pollactivated.equals("false") && ! mArticle.pollactivated.equals("")) {
            opinionView.setVisibility(View.VISIBLE);
        } else {
            opinionView.setVisibility(View.INVISIBLE);
        }
        opinionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logArticleEvent(null, "DisplayPoll", false);
                String url = mArticle.pollurl;
                Intent intent = new Intent(getActivity().getApplicationContext(), OpinionActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // Started only after articleDetailView is bound, because onQueryComplete calls
        // loadArticleData, which writes into the WebView.
        NotifyingAsyncQueryHandler asyncQuery = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
        asyncQuery.startQuery(token, null, NewsOMeticContract.Articles.CONTENT_URI,
                null, "Edition_Id=? AND _id = ? ",
                new String[]{editionId, articleId + ""}, null);


    }

    /**
     * Runs the same article query again, so callers can re-render from the database.
     * onQueryComplete may start another download.
     */
    public void getUpdateData() {
        NotifyingAsyncQueryHandler asyncQuery = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
        asyncQuery.startQuery(token, null, NewsOMeticContract.Articles.CONTENT_URI,
                null, "Edition_Id=? AND _id = ? ",
                new String[]{editionId, articleId + ""}, null);
    }

    /**
     * Chooses the sound by language preference alone, in the order Spanish, French, Arabic, then
     * the default sound1. It does not check the article's translation flags as loadArticleData
     * does. A null sound field becomes the text "null" after the prefix.
     */
    public String getAudioUrl() {
        if (PrefrenceUtils.isSpanish()) {
            return "https://media.example/dynamicv2/content/" + mArticle.sound2;
        } else if (PrefrenceUtils.isFrench()) {
            return "https://media.example/dynamicv2/content/" + mArticle.sound_french;
        } else if (PrefrenceUtils.isArabic()) {
            return "https://media.example/dynamicv2/content/" + mArticle.sound_arabic;
        } else {
            return "https://media.example/dynamicv2/content/" + mArticle.sound1;
        }
    }

    /**
     * Returns video1 as stored, with no prefix added, unlike the audio URL.
     */
    public String getVideoUrl() {
        return mArticle.video1;
    }

    public Article getArticle() {
        return mArticle;
    }

    /**
     * Hides the caption icon, shows the caption text panel with its animation and marks it open.
     */
    public void rightSwipe() {

        captionImage.setVisibility(View.GONE);
        mCaptionTextLayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(NewsOMeticApplication.getInstance(), R.anim.caption_right_swipe);
        mCaptionTextLayout.startAnimation(anim);
        flagRight = true;
    }

    /**
     * Hides the panel and shows the icon again. The left-swipe animation is started on the panel
     * that has just been hidden.
     */
    public void leftSwipe() {

        mCaptionTextLayout.setVisibility(View.GONE);
        captionImage.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(NewsOMeticApplication.getInstance(), R.anim.caption_left_swipe);
        mCaptionTextLayout.startAnimation(anim);
        flagRight = false;
    }

    /**
     * Closes the panel without any animation and without clearing flagRight.
     */
    public void leftLayoutGone() {

        captionImage.setVisibility(View.VISIBLE);
        mCaptionTextLayout.setVisibility(View.GONE);
    }

    /**
     * The caption panel is collapsed without animation so that the page comes back closed, and
     * audio stops whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (flagRight) {

            mCaptionTextLayout.setVisibility(View.GONE);
            captionImage.setVisibility(View.VISIBLE);
            flagRight = false;
        }
        ((DetailActivity) sActivityInstance).stopAudioPlayback();
    }

    /**
     * Builds event parameters from the current article: the edition token, the article id and a
     * category label taken from the banner file name. The header and flag arguments are not read.
     */
    public void logArticleEvent(String article_header, String article_event, boolean value) {
        Map<String, String> event_params = new HashMap<String, String>();
        Article article = getArticle();
        if (article != null && article.editionId != null) {
            // Edition is the second space-separated token of editionId, so editionId must contain
            // a space. For example, "A B" gives "B"; with no space, index 1 is out of range and
            // the call throws.
            String[] edition_Id = article.editionId.split(" ");
            event_params.put("Edition", edition_Id[1]);
            event_params.put("Article", Integer.toString(article.articleId));
            if (article.header1 != null) {
                // Each known banner file name maps to one category label. Any other header1 value
                // leaves Category unset.
                switch (article.header1) {
                    case "us.png":
                        event_params.put("Category", "US");
                        break;
                    case "around.png":
                        event_params.put("Category", "World");
                        break;
                    case "discovery.png":
                        event_params.put("Category", "Discover");
                        break;
                    case "kids.png":
                        event_params.put("Category", "Kid");
                        break;
                    case "wacky.png":
                        event_params.put("Category", "Wacky");
                        break;
                    case "sports.png":
                        event_params.put("Category", "Sport");
                        break;
                    case "animals.png":
                        event_params.put("Category", "Animal");
                        break;
                    case "business.png":
                        event_params.put("Category", "Business");
                        break;
                    case "arts.png":
                        event_params.put("Category", "Art");
                        break;
                }
            }
        }

    }

    //For changing the article banner and colors based on category
    private void setBannerImage(String header1) {
        // Every banner update also logs a display event, so this runs each time the article is
        // rendered.
        logArticleEvent(null, "DisplayArticle", true);
        // A null header or an unknown file name leaves the current banner, caption and line colors
        // unchanged. Each known name restyles all five views together.
        if (header1 != null && header1 != "") {
            if (header1.equals("arts.png")) {
                captionImage.setBackgroundResource(R.drawable.article_caption_arts_button);
                mCaptionTextBtn.setBackgroundResource(R.drawable.article_caption_arts_frame);
                detailHeaderImage.setImageResource(R.drawable.article_banner_arts);
                mColoredLineView.setBackgroundResource(R.color.color_art);
                mColoredLineView1.setBackgroundResource(R.color.color_art);

            } else if (header1.equals("us.png")) {
                captionImage.setBackgroundResource(R.drawable.article_caption_us_button);
                mCaptionTextBtn.setBackgroundResource(R.drawable.article_caption_us_frame);
                detailHeaderImage.setImageResource(R.drawable.article_banner_us);
                mColoredLineView.setBackgroundResource(R.color.color_us);
                mColoredLineView1.setBackgroundResource(R.color.color_us);
            } else if (header1.equals("around.png")) {
                captionImage.setBackgroundResource(R.drawable.article_caption_world_button);
                mCaptionTextBtn.setBackgroundResource(R.drawable.article_caption_world_frame);
                detailHeaderImage.setImageResource(R.drawable.article_banner_world);
                mColoredLineView.setBackgroundResource(R.color.color_around);
                mColoredLineView1.setBackgroundResource(R.color.color_around);
            } else if (header1.equals("discovery.png")) {
                captionImage.setBackgroundResource(R.drawable.article_caption_discover_button);
                mCaptionTextBtn.setBackgroundResource(R.drawable.article_caption_discover_frame);
                detailHeaderImage.setImageResource(R.drawable.article_banner_discover);
                mColoredLineView.setBackgroundResource(R.color.color_discovery);
                mColoredLineView1.setBackgroundResource(R.color.color_discovery);
            } else if (header1.equals("kids.png")) {
                captionImage.setBackgroundResource(R.drawable.article_caption_kids_button);
                mCaptionTextBtn.setBackgroundResource(R.drawable.article_caption_kids_frame);
                detailHeaderImage.setImageResource(R.drawable.article_banner_kids);
                mColoredLineView.setBackgroundResource(R.color.color_kid);
                mColoredLineView1.setBackgroundResource(R.color.color_kid);
            } else if (header1.equals("wacky.png")) {
                captionImage.setBackgroundResource(R.drawable.article_caption_wacky_button);
                mCaptionTextBtn.setBackgroundResource(R.drawable.article_caption_wacky_frame);
                detailHeaderImage.setImageResource(R.drawable.article_banner_wacky);
                mColoredLineView.setBackgroundResource(R.color.color_wacky);
                mColoredLineView1.setBackgroundResource(R.color.color_wacky);
            } else if (header1.equals("sports.png")) {
                captionImage.setBackgroundResource(R.drawable.article_caption_sports_button);
                mCaptionTextBtn.setBackgroundResource(R.drawable.article_caption_sports_frame);
                detailHeaderImage.setImageResource(R.drawable.article_banner_sports);
                mColoredLineView.setBackgroundResource(R.color.color_sport);
                mColoredLineView1.setBackgroundResource(R.color.color_sport);
            } else if (header1.equals("animals.png")) {
                captionImage.setBackgroundResource(R.drawable.article_caption_animals_button);
                mCaptionTextBtn.setBackgroundResource(R.drawable.article_caption_animals_frame);
                detailHeaderImage.setImageResource(R.drawable.article_banner_animals);
                mColoredLineView.setBackgroundResource(R.color.color_animal);
                mColoredLineView1.setBackgroundResource(R.color.color_animal);
            } else if (header1.equals("business.png")) {
                captionImage.setBackgroundResource(R.drawable.article_caption_business_button);
                mCaptionTextBtn.setBackgroundResource(R.drawable.article_caption_business_frame);
                detailHeaderImage.setImageResource(R.drawable.article_banner_business);
                mColoredLineView.setBackgroundResource(R.color.color_business);
                mColoredLineView1.setBackgroundResource(R.color.color_business);
            }
        }

    }


    /**
     * The WebView is destroyed and nulled here. Any callback that later reaches loadArticleData
     * must not run after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        articleDetailView.destroy();
        articleDetailView = null;
    }

    /**
     * Downloads the article HTML and the article field values from the server, stores them with
     * any questions in the provider, and on success starts the translation downloads and renders
     * the result.
     */
    private class ArticleDetailAsync extends AsyncTask<Article, Void, Boolean> {
        private Article article;
        /**
         * Outcome code read in onPostExecute: 0 means success, 1 means a parse or API error, 2
         * means a network I/O error and 401 means the login expired.
         */
        int exception = 0;

        @Override
        protected Boolean doInBackground(Article... params) {
            APIExecutor executor = new APIExecutor(NewsOMeticApplication.getInstance());
            Boolean value = false;

            // params[0] is mArticle, so the fields below are written on the worker thread into the
            // object the fragment displays.
            article = params[0];
            try {
                // An insertion-ordered map of request parameters. The token and the grade are
                // added only when they are non-empty.
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("article", Integer.toString(articleId));
                parameters.put("edition", Integer.toString(article.editionIndex));
                parameters.put("device", "android_tablet");
                if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().toString().length() > 0) {
                    parameters.put("token", PrefrenceUtils.getLoginToken());
                }
                if (PrefrenceUtils.getGrade() != null && PrefrenceUtils.getGrade().length() > 0) {
                    parameters.put("grade", PrefrenceUtils.getGrade());
                }

                String articleDetails;
                ArticleResponse articleDetailText = null;

                ArticleResponse result;
                // An editionIndex of -1 selects the cover-text endpoint and
                // "/files/article{id}.php"; any other index selects the past endpoint and
                // "…past.php". For example, articleId 7 on the past branch reads
                // "/files/article7past.php".
                if (editionIndex == -1) {
                    result = (ArticleResponse) executor.executeAndGet(APIConstants.NewsApiTypes.DETAIL_COVER_TEXT.url, parameters, new ArticleHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.DETAIL_COVER_TEXT), APIExecutor.RequestType.GET);
                    articleDetails = result.getArticleDetail();
                    articleDetailText = (ArticleResponse) executor.executeAndGet("/files/article" + articleId + ".php", parameters, new ArticleValuesHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.CURRENT_EDITION), APIExecutor.RequestType.GET);

                } else {
                    result = (ArticleResponse) executor.executeAndGet(APIConstants.NewsApiTypes.DETAIL_COVER_PAST_TEXT.url, parameters,
                            new ArticleHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.DETAIL_COVER_PAST_TEXT), APIExecutor.RequestType.GET);
                    articleDetails = result.getArticleDetail();
                    articleDetailText = (ArticleResponse) executor.executeAndGet("/files/article" + articleId + "past.php", parameters, new ArticleValuesHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.CURRENT_EDITION), APIExecutor.RequestType.GET);
                }
                // Adds the bundled selection and search scripts at the start of the head. Text
                // without a "<head>" tag is stored without them.
                articleDetails = articleDetails.replace("<head>", "<head><script src=\"file:///android_asset/jquery.js\"></script>" +
                        "<script src=\"file:///android_asset/rangy-core.js\"></script>" +
                        "<script src=\"file:///android_asset/rangy-serializer.js\"></script>" +
                        "<script src=\"file:///android_asset/search.js\"></script>" +
                        "<script src=\"file:///android_asset/android.selection.js\"></script>");
                article.articleText = articleDetails;

                // The key fields are reset from the fragment, so the stored and rendered article
                // keeps this fragment's identity.
                article.articleId = articleId;
                article.editionId = editionId;
                article.editionIndex = editionIndex;
                article.header1 = articleDetailText.getArticleValues().header1;
                article.titre1 = articleDetailText.getArticleValues().titre1;
                article.fond1 = articleDetailText.getArticleValues().fond1;
                article.soustitre1 = articleDetailText.getArticleValues().soustitre1;
                article.soustitre2 = articleDetailText.getArticleValues().soustitre2;
                article.fond11 = articleDetailText.getArticleValues().fond11;
                article.caption11 = articleDetailText.getArticleValues().caption11;
                article.caption12 = articleDetailText.getArticleValues().caption12;
                article.caption11_spanish = articleDetailText.getArticleValues().caption11_spanish;
                article.spanish = articleDetailText.getArticleValues().spanish;
                article.author1 = articleDetailText.getArticleValues().author1;
                article.bio1 = articleDetailText.getArticleValues().bio1;
                article.video1 = articleDetailText.getArticleValues().video1;
                article.sound1 = articleDetailText.getArticleValues().sound1;
                article.sound2 = articleDetailText.getArticleValues().sound2;
                article.presenceimage1 = articleDetailText.getArticleValues().presenceimage1;
                article.presencesound1 = articleDetailText.getArticleValues().presencesound1;
                article.presencesound2 = articleDetailText.getArticleValues().presencesound2;
                article.presencevideo1 = articleDetailText.getArticleValues().presencevideo1;
                article.quesList = articleDetailText.getArticleValues().quesList;
                article.fact = articleDetailText.getArticleValues().fact;
                article.act = articleDetailText.getArticleValues().act;
                article.author_info = articleDetailText.getArticleValues().author_info;
                article.citation = articleDetailText.getArticleValues().citation;
                article.french = articleDetailText.getArticleValues().french;
                article.sound_french = articleDetailText.getArticleValues().sound_french;
                article.french_caption = articleDetailText.getArticleValues().french_caption;
                article.presencesound_french = articleDetailText.getArticleValues().presencesound_french;
                article.arabic = articleDetailText.getArticleValues().arabic;
                article.sound_arabic = articleDetailText.getArticleValues().sound_arabic;
                article.arabic_caption = articleDetailText.getArticleValues().arabic_caption;
                article.presencesound_arabic = articleDetailText.getArticleValues().presencesound_arabic;
                // Marks the downloaded copy as in sync with the timestamp read from the row, which
                // satisfies the timestamp check in onQueryComplete.
                article.update_timestamp = mArticle.timestamp;
                article.pollactivated = articleDetailText.getArticleValues().pollactivated;
                article.pollurl = articleDetailText.getArticleValues().pollurl;

                // "2" means the question state is being kept, so the flag is left alone. Otherwise
                // it becomes "1" when questions arrived and "0" when none did.
                if (!"2".equals(article.ques_avail)) {
                    if (article.quesList != null && article.quesList.size() > 0) {
                        article.ques_avail = "1";
                    } else {
                        article.ques_avail = "0";
                    }
                }
                // Writes the row and the question rows before the result is posted, so a later
                // query reads the fresh copy.
                updateArticleInDB(article);
                value = true;
            } catch (APIHandlingException e) {
                e.printStackTrace();
                if (e.getStatusCode() == 401) {
                    exception = e.getStatusCode();
                } else {
                    exception = 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
                exception = 2;
            } catch (Exception e) {
                e.printStackTrace();
                exception = 1;
            } finally {
                // The executor is released whether the requests succeed or fail.
                executor.release();
            }


            return value;
        }

        /**
         * Runs on the main thread. On success it starts the translation tasks, updates the
         * activity controls and renders. On failure it shows an alert chosen by the exception
         * code.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A null view means the fragment's views are gone, so nothing is touched.
            if (getView() == null)
                return;

            if (result != null && result == true) {
                // One translation task starts for each language the server marked "oui", so up to
                // three extra downloads follow.
                if (article.spanish != null && (article.spanish == "oui" || article.spanish.equals("oui"))) {
                    mDetailSpanishAsync = new ArticleSpanishAsync();
                    mDetailSpanishAsync.execute(article);
                }
                if (article.french != null && (article.french == "oui" || article.french.equals("oui"))) {
                    mDetailFrenchAsync = new ArticleFrenchAsync();
                    mDetailFrenchAsync.execute(article);
                }
                if (article.arabic != null && (article.arabic == "oui" || article.arabic.equals("oui"))) {
                    mDetailArabAsync = new ArticleArabAsync();
                    mDetailArabAsync.execute(article);
                }

                ((DetailActivity) sActivityInstance).setArticleDetailControls(DetailFragment.this, article);
                // The downloaded article is rendered directly, without querying the database
                // again.
                loadArticleData(article);
            } else if (exception == 1) {
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
            } else if (exception == 2) {
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
            } else if (exception == 401) {
                // The stored token is cleared before the alert. Confirming the alert brings the
                // login screen forward, reusing an existing instance if there is one.
                PrefrenceUtils.saveLoginToken(null);
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), getString(R.string.login_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent loginIntent = new Intent(sActivityInstance, LoginActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        sActivityInstance.startActivity(loginIntent);

                    }
                });
            }
        }
    }

    /**
     * Keeps navigation inside this WebView and logs load errors.
     */
    private class myWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "Error code " + errorCode + "  Desc: - " + description + "  failing url " + failingUrl);
        }

        /**
         * The default handling cancels the load after an SSL error; the primary error code is then
         * logged.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            Log.e(TAG, "SslError " + error.getPrimaryError());
        }

        /**
         * Returning false lets the WebView itself load every URL the article navigates to.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Copies the downloaded fields into the article row selected by the fragment's edition id and
     * article id. Unless question state is being kept, it also inserts every question with its
     * answers and sets questions_available.
     */
    private void updateArticleInDB(Article article) {
        ContentValues updateArticleValues = new ContentValues();
        updateArticleValues.put("Article_Text", article.articleText);
        updateArticleValues.put("Header1", article.header1);
        updateArticleValues.put("Titre1", article.titre1);
        updateArticleValues.put("Fond1", article.fond1);
        updateArticleValues.put("Soustitre1", article.soustitre1);
        updateArticleValues.put("Soustitre2", article.soustitre2);
        updateArticleValues.put("Fond11", article.fond11);
        updateArticleValues.put("Caption11", article.caption11);
        updateArticleValues.put("Caption12", article.caption12);
        updateArticleValues.put("Author1", article.author1);
        updateArticleValues.put("Bio1", article.bio1);
        updateArticleValues.put("Video1", article.video1);
        updateArticleValues.put("Sound1", article.sound1);
        updateArticleValues.put("Sound2", article.sound2);
        updateArticleValues.put("sound_french", article.sound_french);
        updateArticleValues.put("sound_arabic", article.sound_arabic);
        updateArticleValues.put("presenceimage1", article.presenceimage1);
        updateArticleValues.put("presencesound1", article.presencesound1);
        updateArticleValues.put("presencesound2", article.presencesound2);
        updateArticleValues.put("presencesound_french", article.presencesound_french);
        updateArticleValues.put("presencesound_arabic", article.presencesound_arabic);
        updateArticleValues.put("presencevideo1", article.presencevideo1);
        updateArticleValues.put("Caption11_spanish", article.caption11_spanish);
        updateArticleValues.put("frenchCaption", article.french_caption);
        updateArticleValues.put("arabicCaption", article.arabic_caption);
        updateArticleValues.put("Spanish", article.spanish);
        updateArticleValues.put("French", article.french);
        updateArticleValues.put("Arab", article.arabic);
        updateArticleValues.put("article_fact", article.fact);
        updateArticleValues.put("article_act", article.act);
        updateArticleValues.put("author_info", article.author_info);
        updateArticleValues.put("Citation", article.citation);
        updateArticleValues.put("update_timestamp", article.update_timestamp);
        updateArticleValues.put("poll_activated", article.pollactivated);
        updateArticleValues.put("poll_url", article.pollurl);

        // With ques_avail "2", neither the questions nor the questions_available column are
        // written, so the stored flag stays as it was.
        if (!"2".equals(article.ques_avail)) {
            if (article.quesList != null && article.quesList.size() > 0) {
                // Each question is inserted as a new row together with its answers, keyed by this
                // fragment's edition and article.
                for (int i = 0; i < article.quesList.size(); i++) {
                    insertQuestionInDB(article.quesList.get(i));
                }

                updateArticleValues.put("questions_available", "1");
            } else {
                updateArticleValues.put("questions_available", "0");
            }
        }
        Log.d("Article Edition1", String.valueOf(articleId));
        Log.d("Article Edition2", String.valueOf(editionId));
        Log.d("Article Edition3", String.valueOf(editionIndex));
        Log.d("Article Edition4", String.valueOf(article.fact));
        // The selection matches the same Edition_Id and _id pair that the fragment queries, so the
        // next read returns these values.
        NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI, updateArticleValues, "Edition_Id=? AND _id = ? ",
                new String[]{editionId, articleId + ""});

    }

    /**
     * Inserts one question row, then one answer row per answer. Each row carries the question id
     * and this fragment's edition and article keys. A null answer list inserts only the question.
     */
    private void insertQuestionInDB(Question questions) {

        ContentValues quesValues = new ContentValues();
        quesValues.put("Question_id", questions.question_id);
        quesValues.put("QuestionTEXT", questions.question);
        quesValues.put("QuestionType", questions.type);
        quesValues.put("Edition_Id", editionId);
        quesValues.put("Edition_Index", editionIndex);
        quesValues.put("Article_id", articleId);

        NewsOMeticApplication.getInstance().getContentResolver().insert(NewsOMeticContract.Questions.CONTENT_URI, quesValues);
        // A question with a null answer list is stored without answers.
        if (questions.answerList != null) {
            for (int j = 0; j < questions.answerList.size(); j++) {

                ContentValues ansValues = new ContentValues();
                ansValues.put("Question_id", questions.question_id);
                ansValues.put("Answer_id", questions.answerList.get(j).answer_id);
                ansValues.put("AnswerText", questions.answerList.get(j).question_text);
                ansValues.put("IsCorrect", questions.answerList.get(j).is_correct);
                ansValues.put("Edition_Id", editionId);
                ansValues.put("Edition_Index", editionIndex);
                ansValues.put("Article_id", articleId);

                NewsOMeticApplication.getInstance().getContentResolver().insert(NewsOMeticContract.Answers.CONTENT_URI, ansValues);

            }
        }


    }

    /**
     * Fetches the Spanish text from the same endpoint as the main download with spanish=true, then
     * stores it in spanish_text.
     */
    private class ArticleSpanishAsync extends AsyncTask<Article, Void, Boolean> {
        private Article article;
        int exception = 0;

        @Override
        protected Boolean doInBackground(Article... params) {

            APIExecutor executor = new APIExecutor(NewsOMeticApplication.getInstance());
            Boolean value = false;
            article = params[0];
            try {
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("article", Integer.toString(articleId));
                parameters.put("edition", Integer.toString(article.editionIndex));
                parameters.put("device", "android_tablet");
                // The language flag is the only difference from the main request. The token and
                // the grade are added only when they are non-empty.
                parameters.put("spanish", "true");
                if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().toString().length() > 0) {
                    parameters.put("token", PrefrenceUtils.getLoginToken());
                }
                if (PrefrenceUtils.getGrade() != null && PrefrenceUtils.getGrade().length() > 0) {
                    parameters.put("grade", PrefrenceUtils.getGrade());
                }
                // editionIndex -1 selects the cover endpoint; any other value selects the past
                // endpoint, as in the main download.
                ArticleResponse articleSpanish = null;
                String spanish_details;
                if (editionIndex == -1) {
                    articleSpanish = (ArticleResponse) executor.executeAndGet(APIConstants.NewsApiTypes.DETAIL_COVER_TEXT.url, parameters, new ArticleHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.DETAIL_COVER_TEXT), APIExecutor.RequestType.GET);
                    spanish_details = articleSpanish.getArticleDetail();
                } else {
                    articleSpanish = (ArticleResponse) executor.executeAndGet(APIConstants.NewsApiTypes.DETAIL_COVER_PAST_TEXT.url, parameters,
                            new ArticleHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.DETAIL_COVER_PAST_TEXT), APIExecutor.RequestType.GET);
                    spanish_details = articleSpanish.getArticleDetail();
                }
                // The in-memory copy keeps the raw text, while the stored copy gets the script
                // tags. The scripts appear in the WebView once the row is read again.
                article.spanish_text = spanish_details;
                updateArticleSpanishInDB(article);
                value = true;
            } catch (APIHandlingException e) {
                e.printStackTrace();
                exception = 1;


            } catch (IOException e) {
                e.printStackTrace();
                exception = 2;

            } catch (Exception e) {
                e.printStackTrace();
                exception = 3;
            } finally {
                executor.release();
            }


            return value;
        }

        /**
         * On success only the activity controls are refreshed; the page is not rendered again, so
         * the new text shows on the next load.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (getView() == null) return;

            if (result != null && result) {
                ((DetailActivity) sActivityInstance).setArticleDetailControls(DetailFragment.this, article);
            } else if (exception == 1 || exception == 3) {
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
            } else if (exception == 2) {
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
            }
        }
    }

    /**
     * Stores the Spanish text with the bundled scripts added to its head. A null spanish_text
     * throws here and ends up in the task's generic catch.
     */
    private void updateArticleSpanishInDB(Article article) {
        ContentValues updateArticleValues = new ContentValues();
        updateArticleValues.put("spanish_text", article.spanish_text.replace("<head>", "<head><script src=\"file:///android_asset/jquery.js\"></script>" +
                "<script src=\"file:///android_asset/rangy-core.js\"></script>" +
                "<script src=\"file:///android_asset/rangy-serializer.js\"></script>" +
                "<script src=\"file:///android_asset/search.js\"></script>" +
                "<script src=\"file:///android_asset/android.selection.js\"></script>"));
        NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI, updateArticleValues, "Edition_Id=? AND _id = ? ", new String[]{editionId, articleId + ""});
    }

    /**
     * Same flow as the Spanish task, with french=true, storing the result in french_text.
     */
    private class ArticleFrenchAsync extends AsyncTask<Article, Void, Boolean> {
        private Article article;
        int exception = 0;

        @Override
        protected Boolean doInBackground(Article... params) {

            APIExecutor executor = new APIExecutor(NewsOMeticApplication.getInstance());
            Boolean value = false;
            article = params[0];
            try {
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("article", Integer.toString(articleId));
                parameters.put("edition", Integer.toString(article.editionIndex));
                parameters.put("device", "android_tablet");
                parameters.put("french", "true");
                // Unlike the Spanish task, the grade is added even when it is null or empty.
                parameters.put("grade", PrefrenceUtils.getGrade());

                if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().toString().length() > 0) {
                    parameters.put("token", PrefrenceUtils.getLoginToken());
                }
                ArticleResponse articleFrench = null;

                String french_details;
                if (editionIndex == -1) {
                    articleFrench = (ArticleResponse) executor.executeAndGet(APIConstants.NewsApiTypes.DETAIL_COVER_TEXT.url, parameters, new ArticleHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.DETAIL_COVER_TEXT), APIExecutor.RequestType.GET);

                    french_details = articleFrench.getArticleDetail();
                } else {
                    articleFrench = (ArticleResponse) executor.executeAndGet(APIConstants.NewsApiTypes.DETAIL_COVER_PAST_TEXT.url, parameters,
                            new ArticleHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.DETAIL_COVER_PAST_TEXT), APIExecutor.RequestType.GET);

                    french_details = articleFrench.getArticleDetail();
                }
                article.french_text = french_details;
                updateArticleFrenchInDB(article);
                value = true;
            } catch (APIHandlingException e) {
                e.printStackTrace();
                exception = 1;


            } catch (IOException e) {
                e.printStackTrace();
                exception = 2;

            } catch (Exception e) {
                e.printStackTrace();
                exception = 3;
            } finally {
                executor.release();
            }


            return value;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (getView() == null) return;

            if (result != null && result) {
                ((DetailActivity) sActivityInstance).setArticleDetailControls(DetailFragment.this, article);
            } else if (exception == 1 || exception == 3) {
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
            } else if (exception == 2) {
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
            }
        }
    }

    /**
     * Stores the French text with the bundled scripts added to its head, in the same row the
     * fragment reads.
     */
    private void updateArticleFrenchInDB(Article article) {
        ContentValues updateArticleValues = new ContentValues();
        updateArticleValues.put("french_text", article.french_text.replace("<head>", "<head><script src=\"file:///android_asset/jquery.js\"></script>" +
                "<script src=\"file:///android_asset/rangy-core.js\"></script>" +
                "<script src=\"file:///android_asset/rangy-serializer.js\"></script>" +
                "<script src=\"file:///android_asset/search.js\"></script>" +
                "<script src=\"file:///android_asset/android.selection.js\"></script>"));
        NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI, updateArticleValues, "Edition_Id=? AND _id = ? ", new String[]{editionId, articleId + ""});
    }

    /**
     * Same flow as the Spanish task, with arabic=true, storing the result in arabic_text. The
     * grade is added without a check.
     */
    private class ArticleArabAsync extends AsyncTask<Article, Void, Boolean> {
        private Article article;
        int exception = 0;

        @Override
        protected Boolean doInBackground(Article... params) {

            APIExecutor executor = new APIExecutor(NewsOMeticApplication.getInstance());
            Boolean value = false;
            article = params[0];
            try {
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("article", Integer.toString(articleId));
                parameters.put("edition", Integer.toString(article.editionIndex));
                parameters.put("device", "android_tablet");
                parameters.put("arabic", "true");
                parameters.put("grade", PrefrenceUtils.getGrade());
                if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().toString().length() > 0) {
                    parameters.put("token", PrefrenceUtils.getLoginToken());
                }
                ArticleResponse articleArab = null;
                String arabic_details;
                if (editionIndex == -1) {
                    articleArab = (ArticleResponse) executor.executeAndGet(APIConstants.NewsApiTypes.DETAIL_COVER_TEXT.url, parameters, new ArticleHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.DETAIL_COVER_TEXT), APIExecutor.RequestType.GET);
                    arabic_details = articleArab.getArticleDetail();
                } else {
                    articleArab = (ArticleResponse) executor.executeAndGet(APIConstants.NewsApiTypes.DETAIL_COVER_PAST_TEXT.url, parameters,
                            new ArticleHandler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.DETAIL_COVER_PAST_TEXT), APIExecutor.RequestType.GET);
                    arabic_details = articleArab.getArticleDetail();
                }
                article.arabic_text = arabic_details;
                updateArticleArabInDB(article);
                value = true;
            } catch (APIHandlingException e) {
                e.printStackTrace();
                exception = 1;


            } catch (IOException e) {
                e.printStackTrace();
                exception = 2;

            } catch (Exception e) {
                e.printStackTrace();
                exception = 3;
            } finally {
                executor.release();
            }


            return value;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (getView() == null) return;

            if (result != null && result) {
                ((DetailActivity) sActivityInstance).setArticleDetailControls(DetailFragment.this, article);
            } else if (exception == 1 || exception == 3) {
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
            } else if (exception == 2) {
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
            }
        }
    }

    /**
     * Stores the Arabic text with the bundled scripts added to its head, in the same row the
     * fragment reads.
     */
    private void updateArticleArabInDB(Article article) {
        ContentValues updateArticleValues = new ContentValues();
        updateArticleValues.put("arabic_text", article.arabic_text.replace("<head>", "<head><script src=\"file:///android_asset/jquery.js\"></script>" +
                "<script src=\"file:///android_asset/rangy-core.js\"></script>" +
                "<script src=\"file:///android_asset/rangy-serializer.js\"></script>" +
                "<script src=\"file:///android_asset/search.js\"></script>" +
                "<script src=\"file:///android_asset/android.selection.js\"></script>"));
        NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI, updateArticleValues, "Edition_Id=? AND _id = ? ", new String[]{editionId, articleId + ""});
    }

    /**
     * Any touch on the root view closes an open caption panel with the left-swipe animation.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getView() != null) {
            if (flagRight) {
                leftSwipe();
                flagRight = false;
            }
        }
        // Returning true consumes the touch, so the root view receives the rest of the gesture.
        return true;
    }

    /**
     * Saves highlighted HTML into the text column for the current language. English is checked
     * first, then Spanish, French and Arabic. It writes to the article row and, when a saved copy
     * with the same keys exists, to that copy as well, so both hold the same highlights.
     */
    public void updateHighlightedArticle(String html, String str_id, String edition_id) {
        logArticleEvent(null, "UseHighlighting",false);
        ContentValues values = new ContentValues();
        // Only the first matching language preference decides which column is written.
        if(PrefrenceUtils.isEnglish()){
            System.out.println("articleText::::::::::11111111111:::::::::::::::::::::::;"+edition_id+"::::::::::article id :::::::;;"+str_id);
            values.put("Article_Text", html);
        }
        else if(PrefrenceUtils.isSpanish()){
            values.put("spanish_text", html);
        }
        else if(PrefrenceUtils.isFrench()){
            values.put("french_text", html);
        }
        else if(PrefrenceUtils.isArabic()){
            values.put("arabic_text", html);

        }

        NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI, values, "Edition_Id=?  AND _id = ? ",
                new String[]{edition_id, "" + str_id});
        // Only the _id column is requested, because the row count alone decides whether the saved
        // copy is updated.
        Cursor saved_articles_list = NewsOMeticApplication.getInstance().getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI,
                new String[]{"_id"},
                "Edition_Id=? AND _id = ? ",
                new String[]{edition_id, "" + str_id}, null);

        // The same values and selection are reused, so the saved copy gets the same text column.
        if (saved_articles_list.getCount() > 0) {
            NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.SavedArticles.CONTENT_URI, values, "Edition_Id=?  AND _id = ? ",
                    new String[]{edition_id, "" + str_id});
        }
        saved_articles_list.close();


    }

    /**
     * The fragment is tagged "QuesFragment" so that removeQuestionFragment can find it. Replace
     * drops any question fragment already in the container.
     */
    public void addQuestionFragment(Bundle bundle_data) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.ques_container, QuestionFragment.getInstance(bundle_data), "QuesFragment")
                .setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center)
                .commit();
    }

    /**
     * "2" tells the download and update code to keep the question state, so questions are neither
     * inserted again nor reflagged.
     */
    public void saveQuesState() {
        mArticle.ques_avail = "2";
    }

    /**
     * Does nothing when no question fragment is attached.
     */
    public void removeQuestionFragment() {
        if (getChildFragmentManager().findFragmentByTag("QuesFragment") != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(getChildFragmentManager().findFragmentByTag("QuesFragment"))
                    .commit();
        }
    }



    /**
     * Unregisters the receiver added in onCreateView, matching the view lifecycle so that the next
     * onCreateView can register a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(sActivityInstance.getApplicationContext());
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Holds the fragment only weakly, so the broadcast manager's reference to the receiver does
     * not keep a destroyed fragment alive.
     */
    private static class LoginReceiver extends BroadcastReceiver {
        private WeakReference<DetailFragment> reference;

        public LoginReceiver(DetailFragment frag) {
            reference = new WeakReference<>(frag);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            reference.get();

        }
    }
    /**
     * Without a login token the chat button is dimmed to 70% opacity. It still responds to taps
     * and then shows the login help popup.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().toString().length() > 0) {
            mChatRoomBtn.setAlpha(1.0f);
        } else {
            mChatRoomBtn.setAlpha(0.7f);
        }

    }

}
