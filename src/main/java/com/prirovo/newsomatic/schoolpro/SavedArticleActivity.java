/*
 * Shows one saved article inside SavedArticleFragment and runs the controls around it: a
 * three-page button pager with previous and next arrows, plus toolbar buttons that open overlay
 * fragments, other activities, a video viewer, streamed read-aloud audio and printing. onCreate
 * reads the article and edition from the intent, adds the fragment and shows a blinking loading
 * screen. The fragment later calls setArticleDetailControls, which enables buttons from the
 * article's flags and either hides the loading screen or starts a ten-second timeout. Read-aloud
 * shares one MediaPlayer and the playPause and intialStage flags across playTextAsAudio, the
 * Player task and stopAudioPlayback. Printing fetches print fields in ArticlePrintAsync, then
 * prints an HTML page through a WebView on KitKat and later, or builds a PDF through
 * printImageDownload on older systems.
 */
package com.prirovo.newsomatic.schoolpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.ArticleResponse;
import com.prirovo.newsomatic.schoolpro.api.PrintValuesHandler;
import com.prirovo.newsomatic.schoolpro.model.Article;
import com.prirovo.newsomatic.schoolpro.ui.AuthorFragment;
import com.prirovo.newsomatic.schoolpro.ui.CitationFragment;
import com.prirovo.newsomatic.schoolpro.ui.FactFragment;
import com.prirovo.newsomatic.schoolpro.ui.LanguageFragment;
import com.prirovo.newsomatic.schoolpro.ui.RateFragment;
import com.prirovo.newsomatic.schoolpro.ui.SavedArticleFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.SoundManager;
import com.prirovo.newsomatic.schoolpro.utils.Utils;
import com.prirovo.newsomatic.schoolpro.views.ButtonPagerAdapter;
import com.prirovo.newsomatic.schoolpro.views.ChromeHelpPopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity itself is the click listener: onClick branches on the clicked view's id to run each
 * toolbar action, so a new toolbar button needs a new case there.
 */
public class SavedArticleActivity extends BaseActivity implements APIConstants, View.OnClickListener {


    /**
     * Log tag used when the print WebView reports that its page finished loading.
     */
    public static final String TAG = "SavedDetailActivity";
    /**
     * The four tags below are the values getAvailableLanguages can return, with ENGLISH_TAG always
     * present.
     */
    public static final String ENGLISH_TAG = "ENGLISH";
    public static final String SPANISH_TAG = "SPANISH";
    public static final String FRENCH_TAG = "FRENCH";
    public static final String ARABIC_TAG = "ARABIC";
    /**
     * Static, so the values are shared by every instance of this activity; onCreate overwrites
     * both from the "image_1" and "image_2" extras each time it runs.
     */
    private static String mImg1;
    private static String mImg2;

    /**
     * Created in onCreate and reset and released in onDestroy; the read-aloud stream plays through
     * mediaPlayer instead.
     */
    private MediaPlayer articleAudioPalyer;

    private LinearLayout mArticleValuesLayout;
    /**
     * The latest Player task, kept so playTextAsAudio can see that a preparation is still pending
     * or running and not start a second one, and so stopAudioPlayback can cancel it.
     */
    private Player mPlayerAsync;
    /**
     * Article index from the "article_index" extra; it keeps its value of 0 when the extra is
     * absent.
     */
    private int mArticleId;
    /**
     * Edition index and edition id from the intent; both are passed on to the fragment.
     */
    private int mEditionIndex;
    private String mEditionId;
    private ImageButton mNextButton;
    private ImageButton mPreviousButton;
    /**
     * The pager treats 0 and 2 as its first and last pages, and the arrow buttons are enabled or
     * disabled from that.
     */
    private ButtonPagerAdapter mButtonPageAdapter;
    private ViewPager mButtonPager;
    private FrameLayout main_layout;
    private LinearLayout mLoadingLayout;
    private ImageView mTagLineImageView;

    /**
     * Timeout created at most once, by setArticleDetailControls, while the article has no content
     * yet; it is cancelled as soon as content arrives.
     */
    private CountDownTimer mLoadingCountDown;
    /**
     * True once setArticleDetailControls has seen article content, and false again when the
     * ten-second timeout expires first.
     */
    private Boolean mIsLoaded;
    private ArticlePrintAsync mPrintAsync;
    /**
     * Holds the print WebView from the moment it starts loading until onPageFinished has built the
     * print job.
     */
    private WebView mWebView;
    private ChromeHelpPopup chromeHelpPopup;
    /**
     * Relative path under external storage, built from the package name in onCreate, for example
     * "Android/data/<package>/Newsomatic".
     */
    public String SAVED_ARTICLE;


    /**
     * True while the user wants the read-aloud audio playing. It is set before preparation ends,
     * so Player.onPostExecute can decide whether to start playback.
     */
    private boolean playPause;
    /**
     * The single player for the read-aloud stream. Player prepares it off the UI thread,
     * playTextAsAudio starts and pauses it, and stopAudioPlayback, the completion listener and the
     * error listener reset it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Shared by both print tasks; each task shows it in onPreExecute and dismisses it when it
     * finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * True while mediaPlayer has no prepared source. A read-me tap then has to start a Player
     * task; once preparation succeeds it becomes false and taps simply start or pause.
     */
    private boolean intialStage = true;
    /**
     * Plays short sounds from the app assets through playSound; released in onDestroy.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Set in printImageDownload.doInBackground and read again in its onPostExecute, which runs
     * after it, to find the saved cover image.
     */
    private String PRINT_FOLDER;
    /**
     * Root of external storage, the base for the print folder.
     */
    private File FilePath = Environment.getExternalStorageDirectory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pager, arrow listeners, sound and fragment are set up first, and the loading screen
        // is started last, once every view it uses exists.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saved_activity_layout);

        SAVED_ARTICLE = "Android/data/" + getPackageName()
                + File.separator + "Newsomatic";

        articleAudioPalyer = new MediaPlayer();

        // The current field value is the default, so a missing extra leaves 0 on first creation.
        mArticleId = getIntent().getIntExtra("article_index", mArticleId);
        mEditionIndex = getIntent().getIntExtra("edition_index", mEditionIndex);
        mEditionId = getIntent().getStringExtra("edition_id");
        mImg1 = getIntent().getStringExtra("image_1");
        mImg2 = getIntent().getStringExtra("image_2");

        mPreviousButton = (ImageButton) findViewById(R.id.btn_previous);
        mNextButton = (ImageButton) findViewById(R.id.btn_next);

        mArticleValuesLayout = (LinearLayout) findViewById(R.id.article_values_layout);
        // Alpha 230 out of 255 keeps the panel background about 90% opaque, so content behind it
        // shows through slightly.
        mArticleValuesLayout.getBackground().setAlpha(230);

        mButtonPager = (ViewPager) findViewById(R.id.button_viewpager);
        // The adapter is built on sActivityInstance, a field of BaseActivity, not on this.
        mButtonPageAdapter = new ButtonPagerAdapter(sActivityInstance);
        mButtonPager.setAdapter(mButtonPageAdapter);
        mButtonPager.setCurrentItem(0);
        // A limit of 3 on either side of the current page keeps all three pages (0 to 2) built, so
        // the toolbar buttons inside them stay in the view hierarchy for findViewById.
        mButtonPager.setOffscreenPageLimit(3);
        // The pager starts on page 0, so there is no earlier page and the previous arrow starts
        // disabled.
        mPreviousButton.setEnabled(false);
        mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
        main_layout = (FrameLayout) findViewById(R.id.main_layout);
        mLoadingLayout = (LinearLayout) findViewById(R.id.nom_loading_layout);
        mTagLineImageView = (ImageView) findViewById(R.id.nom_loading_tagline_imageview);

        // A fresh activity has no timeout and counts as not loaded until setArticleDetailControls
        // reports content.
        mLoadingCountDown = null;
        mIsLoaded = false;

        mediaPlayer = new MediaPlayer();
        // The stream type has to be set before a data source is given and the player prepared.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        /*
         * listens for scroll commands from the buttons
         */
        mButtonPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Runs for swipes as well as arrow taps, so the arrows stay in step
                        // however the page changes. For example, on page 1 neither branch disables
                        // anything and both arrows are enabled.
                        if (position == 0) {
                            mPreviousButton.setEnabled(false);
                            mPreviousButton
                                    .setBackgroundResource(R.drawable.btn_prev_article_selector);
                            mNextButton
                                    .setBackgroundResource(R.drawable.btn_next_article_selector);
                        } else {
                            mPreviousButton.setEnabled(true);
                            mPreviousButton
                                    .setBackgroundResource(R.drawable.btn_prev_article_selector);
                        }

                        // Page 2 is the last page, so the next arrow is disabled there; any other
                        // page re-enables it.
                        if (position == 2) {
                            mNextButton.setEnabled(false);
                            mNextButton
                                    .setBackgroundResource(R.drawable.btn_next_article_selector);
                            mPreviousButton
                                    .setBackgroundResource(R.drawable.btn_prev_article_selector);
                        } else {
                            mNextButton.setEnabled(true);
                            mNextButton
                                    .setBackgroundResource(R.drawable.btn_next_article_selector);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        /*
         * listens for previous button pressed
         */
        mPreviousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves back one page, then applies the same first-page rule as onPageSelected so
                // the arrow state is right at once.
                mButtonPager.setCurrentItem(mButtonPager.getCurrentItem() - 1);
                if (mButtonPager.getCurrentItem() == 0) {
                    mPreviousButton.setEnabled(false);
                    mPreviousButton
                            .setBackgroundResource(R.drawable.btn_prev_article_selector);
                    mNextButton
                            .setBackgroundResource(R.drawable.btn_next_article_selector);
                } else {
                    mPreviousButton.setEnabled(true);
                    mPreviousButton
                            .setBackgroundResource(R.drawable.btn_prev_article_selector);
                }
            }
        });


		/*
         * listens for next button pressed
		 */
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward one page, then applies the same last-page rule as onPageSelected.
                mButtonPager.setCurrentItem(mButtonPager.getCurrentItem() + 1);
                if (mButtonPager.getCurrentItem() == 2) {
                    mNextButton.setEnabled(false);
                    mNextButton
                            .setBackgroundResource(R.drawable.btn_next_article_selector);
                    mPreviousButton
                            .setBackgroundResource(R.drawable.btn_prev_article_selector);
                } else {
                    mNextButton.setEnabled(true);
                    mNextButton
                            .setBackgroundResource(R.drawable.btn_next_article_selector);
                }

            }
        });

        // Loads the read-me click sound that playTextAsAudio plays; onDestroy unloads it.
        SoundManager
                .getInstance(sActivityInstance.getApplicationContext())
                .loadSound(
                        SoundManager.Sounds.NEWSOMETIC_READTOME,
                        R.raw.readtome_se);

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment under the same tag, and replacing it again would lose its state.
        if (savedInstanceState == null) {
            // When both image extras are present, the fragment gets the article index plus one
            // along with the two image values. For example, "article_index" 4 creates the fragment
            // with 5.
            if (mImg1 != null && mImg2 != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                SavedArticleFragment.newInstance(
                                        mArticleId + 1, mEditionIndex, mEditionId, mImg1,
                                        mImg2), "SavedArticleFragment").commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                SavedArticleFragment.newInstance(mArticleId, mEditionIndex, mEditionId),
                                "SavedArticleFragment").commit();
            }
        }

        // The loading overlay stays up until setArticleDetailControls finds content or its
        // ten-second timeout expires.
        startLoading();
    }

    /**
     * Shows the full-screen loading layout and blinks the tagline image; stopLoading only hides
     * the layout.
     */
    public void startLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        // The animation is loaded from the application instance, so it does not depend on this
        // activity's resources.
        final Animation blinking_anim = AnimationUtils.loadAnimation(
                NewsOMeticApplication.getInstance(),
                R.anim.article_loading_screen_blinking_anim);
        mTagLineImageView.startAnimation(blinking_anim);
    }

    public void stopLoading() {
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Called once the fragment has an article. It sets each toolbar button's icon and enabled
     * state from the article's flags and the current language preference, then ends loading or
     * starts the timeout.
     */
    public void setArticleDetailControls(SavedArticleFragment articleFragment, Article article) {
        ImageButton saveButton = (ImageButton) findViewById(R.id.btn_save);

        // findViewById returns null when the button is not in the current hierarchy, so each
        // lookup is checked before use.
        if(saveButton != null) {
            saveButton.setImageResource(R.drawable.btn_save_selector);
            saveButton.setEnabled(false);
        }
        ImageButton btnVideo = (ImageButton) findViewById(R.id.btn_video);
        if (btnVideo != null) {
            btnVideo.setImageResource(R.drawable.btn_video_selector);
            btnVideo.setEnabled(false);
        }
        ImageButton btnSlidshow = (ImageButton) findViewById(R.id.btn_slide_show);
        if (btnSlidshow != null) {
            btnSlidshow.setImageResource(R.drawable.btn_slideshow_selector);
            btnVideo.setEnabled(false);
        }
        // The video button is enabled only when video1 ends with ".mp4". For example, "clip.mp4"
        // enables it, while "clip.mov" or null disables it.
        btnVideo.setImageResource(R.drawable.btn_video_selector);
        if (article.video1 != null) {
            if(article.video1.endsWith(".mp4")) {
                btnVideo.setEnabled(true);
            } else {
                btnVideo.setEnabled(false);
            }
        } else {
            btnVideo.setEnabled(false);
        }
        btnSlidshow.setImageResource(R.drawable.btn_slideshow_selector);
        // The slideshow is enabled when presenceimage1 contains "OUI" anywhere in the text, not
        // only when it equals "OUI".
        if (article.presenceimage1 != null) {
            if(article.presenceimage1.contains("OUI")) {
                btnSlidshow.setEnabled(true);
            } else {
                btnSlidshow.setEnabled(false);
            }
        } else {
            btnSlidshow.setEnabled(false);
        }

        ImageButton btnQuestion = (ImageButton) findViewById(R.id.btn_question);

        // When ques_avail is null the question button is left as it is; when it is set, only "1"
        // enables it.
        if(article.ques_avail != null) {
            btnQuestion.setImageResource(R.drawable.btn_question_selector);
            if (article.ques_avail.equals("1")) {
                btnQuestion.setEnabled(true);
            } else {
                btnQuestion.setEnabled(false);
            }
        }

        ImageButton btnReadme = (ImageButton) findViewById(R.id.btn_readto_me);
        // The read-me button is enabled first and disabled only in the final else, when no branch
        // finds a sound flag for the active language.
        btnReadme.setEnabled(true);

        // Branches are tried in the order English, Spanish, French, Arabic. Each needs that
        // language's sound flag to equal exactly "OUI" and the matching preference to be set.
        if (article.presencesound1 != null && article.presencesound1.length() > 0
                && article.presencesound1.equals("OUI") && PrefrenceUtils.isEnglish()) {
            btnReadme.setImageResource(R.drawable.btn_readme_selector);
        } else if (article.presencesound2 != null && article.presencesound2.length() > 0
                && article.presencesound2.equals("OUI") && PrefrenceUtils.isSpanish()){
            btnReadme.setImageResource(R.drawable.btn_readme_selector);
        } else if (article.presencesound_french != null && article.presencesound_french.length() > 0
                && article.presencesound_french.equals("OUI") && PrefrenceUtils.isFrench()) {
            btnReadme.setImageResource(R.drawable.btn_readme_selector);
        }  else if (article.presencesound_arabic != null && article.presencesound_arabic.length() > 0
                && article.presencesound_arabic.equals("OUI") && PrefrenceUtils.isArabic()) {
            btnReadme.setImageResource(R.drawable.btn_readme_selector);
        } else {
            btnReadme.setEnabled(false);
        }

        // An article whose act, fact and caption11 are all null is treated as not loaded yet.
        if(article.act == null && article.fact == null && article.caption11 == null) {
            // Only one timeout is created; later calls made while content is still missing reuse
            // it instead of restarting the ten seconds.
            if(mLoadingCountDown == null) {
                // Counts 10 000 ms in 1 000 ms ticks; only the finish matters, since onTick does
                // nothing.
                mLoadingCountDown = new CountDownTimer(10 * 1000, 1 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // After ten seconds with no content, loading is marked failed, a
                        // network-error toast is shown and the overlay is hidden, so the user is
                        // not left on the loading screen.
                        mIsLoaded = false;
                        Toast.makeText(getApplicationContext(),
                                R.string.article_network_error,
                                Toast.LENGTH_SHORT).show();
                        stopLoading();
                    }
                }.start();
            }
        } else {
            // Content arrived, so any pending timeout is cancelled before it can report a network
            // error.
            if(mLoadingCountDown != null) {
                mLoadingCountDown.cancel();
            }
            mIsLoaded = true;
            stopLoading();
        }
    }

    /**
     * Disables the question button without changing its icon.
     */
    public void disableQuesState() {
        ImageButton btnQuestion = (ImageButton) findViewById(R.id.btn_question);
        btnQuestion.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Audio is stopped before the players are released, so nothing calls into a released
        // MediaPlayer.
        super.onDestroy();

        stopAudioPlayback();
        mediaPlayer.release();
        mp.release();

        articleAudioPalyer.reset();
        articleAudioPalyer.release();

        // Language preferences are reset to English only, so the next article screen starts in
        // English whatever language was chosen here.
        PrefrenceUtils.setEnglish(true);
        PrefrenceUtils.setSpanish(false);
        PrefrenceUtils.setFrench(false);
        PrefrenceUtils.setArabic(false);

        SoundManager
                .getInstance(sActivityInstance.getApplicationContext())
                .unloadSound(
                        SoundManager.Sounds.NEWSOMETIC_READTOME);
    }

    /**
     * Cancels the preparation task only while it is RUNNING, then stops and resets mediaPlayer.
     * With intialStage true and playPause false, the next read-me tap prepares the stream again
     * from the start.
     */
    public void stopAudioPlayback() {
        if (mPlayerAsync != null
                && mPlayerAsync.getStatus() != AsyncTask.Status.FINISHED) {
            if (mPlayerAsync.getStatus() == AsyncTask.Status.RUNNING) {
                mPlayerAsync.cancel(true);
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            intialStage = true;
            playPause = false;
        }
    }

    /**
     * Reloads the fragment's content from the article it already holds. It looks the fragment up
     * by the "SavedArticleFragment" tag used in onCreate.
     */
    public void updateData() {
        SavedArticleFragment fragment = (SavedArticleFragment) getSupportFragmentManager()
                .findFragmentByTag("SavedArticleFragment");
        fragment.loadArticleData(fragment.getArticle());
    }

    /**
     * Builds the language list from the fragment's article: English always comes first, and each
     * other language is added when its flag equals lowercase "oui". For example, spanish "oui" and
     * french null give [ENGLISH, SPANISH].
     */
    public ArrayList<String> getAvailableLanguages() {
        ArrayList<String> languageList = new ArrayList<String>();
        SavedArticleFragment fragment = (SavedArticleFragment) getSupportFragmentManager()
                .findFragmentByTag("SavedArticleFragment");
        Article article = fragment.getArticle();
        languageList.add(ENGLISH_TAG);
        if (article.spanish != null && article.spanish.equals("oui")) {
            languageList.add(SPANISH_TAG);
        }
        if (article.french != null && article.french.equals("oui")) {
            languageList.add(FRENCH_TAG);
        }
        if (article.arabic != null && article.arabic.equals("oui")) {
            languageList.add(ARABIC_TAG);
        }
        return languageList;
    }

    /**
     * Does nothing unless sound is switched on in the preferences. Otherwise it plays the named
     * asset on the shared mp player, resetting it first so a new file can replace the last one.
     */
    private void playSound(String filename) {
        if (PrefrenceUtils.isSoundOn()) {
            try {
                AssetFileDescriptor descriptor = getAssets().openFd(filename);
                mp.reset();
                mp.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                // MediaPlayer keeps its own copy of the file descriptor once setDataSource
                // returns, so the asset descriptor can be closed before prepare.
                descriptor.close();
                // Synchronous prepare on the calling thread; the source is a local asset, not a
                // network stream.
                mp.prepare();
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
            } catch (IOException e) {
                // A missing or unreadable asset is only logged, and no sound plays.
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles read-aloud for the fragment's audio URL. The first tap starts a Player task, later
     * taps pause or resume. A pause tapped while preparing makes the task leave the stream
     * unstarted, and a play tapped then lets the same task start it.
     */
    public void playTextAsAudio(View view) {
        ImageButton imgBtnReadme = (ImageButton) view;
        SavedArticleFragment fragment = (SavedArticleFragment) getSupportFragmentManager()
                .findFragmentByTag("SavedArticleFragment");
        String soundURI = "";
        soundURI = fragment.getAudioUrl();
        // A null or empty URL leaves everything unchanged, including the icon and the click sound.
        if (soundURI == null || soundURI.length() == 0) {
            return;
        }
        if (!playPause) {
            imgBtnReadme.setImageResource(R.drawable.btn_pause_selector);
            // No prepared source yet, so preparation has to happen off the UI thread.
            if (intialStage) {
                if (mPlayerAsync != null && (mPlayerAsync.getStatus() == AsyncTask.Status.PENDING
                        || mPlayerAsync.getStatus() == AsyncTask.Status.RUNNING)) {
                    // The task still preparing starts the stream when it is ready, as playPause is
                    // then true.
                } else {
                    mPlayerAsync = new Player();
                    mPlayerAsync.execute(soundURI);
                }
            } else {
                // Already prepared: resume from the paused position, or replay after stop when the
                // error listener has not reset it.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            // Set after the task is started but before it can finish, since onPostExecute runs
            // later on this same thread.
            playPause = true;

        } else {
            // Second branch: the pause tap switches the icon back and pauses a playing stream. The
            // position is kept, so the next tap resumes.
            imgBtnReadme
                    .setImageResource(R.drawable.btn_readme_selector);
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playPause = false;
        }

        // The click sound plays on every toggle that reaches this point, both play and pause.
        SoundManager
                .getInstance(sActivityInstance.getApplicationContext())
                .playSound(
                        SoundManager.Sounds.NEWSOMETIC_READTOME, 1.0f);
    }

    /**
     * Prepares mediaPlayer with the stream URL off the UI thread and reports whether preparation
     * succeeded. onPostExecute then starts playback only if playPause is still true.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepared = false;
            try {
                // The task reuses the shared mediaPlayer, which has to be in its idle state here;
                // stopAudioPlayback and both listeners reset it to that state.
                mediaPlayer.setDataSource(strings[0]);

                // Listeners are attached before prepare so they are in place for the whole
                // playback.
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                // On completion everything returns to its starting state (idle
                                // player, read-me icon, flags cleared), so the next tap prepares
                                // again.
                                intialStage = true;
                                playPause = false;
                                ImageButton btnReadme = (ImageButton) findViewById(R.id.btn_readto_me);
                                if (btnReadme != null) {
                                    btnReadme
                                            .setImageResource(R.drawable.btn_readme_selector);
                                }
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                        });

                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener as well.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ImageButton btnReadme = (ImageButton) findViewById(R.id.btn_readto_me);
                        if (btnReadme != null) {
                            btnReadme.setImageResource(R.drawable.btn_readme_selector);
                        }
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        intialStage = true;
                        playPause = false;
                        return true;
                    }
                });
                // Blocks while the network stream buffers, which is why this runs in
                // doInBackground.
                mediaPlayer.prepare(); // might take long! (for buffering, etc)
                prepared = true;
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                e.printStackTrace();
                prepared = false;
            } catch (SecurityException e) {
                e.printStackTrace();
                prepared = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                prepared = false;
            } catch (IOException e) {
                e.printStackTrace();
                prepared = false;
            }

            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean prepared) {
            super.onPostExecute(prepared);
            Log.d("Prepared", "//" + prepared);
            // A stream that failed to prepare goes back to idle and the read-me icon, as an error
            // does, so the next tap prepares it again.
            if (!prepared) {
                ImageButton btnReadme = (ImageButton) findViewById(R.id.btn_readto_me);
                if (btnReadme != null) {
                    btnReadme.setImageResource(R.drawable.btn_readme_selector);
                }
                mediaPlayer.reset();
                playPause = false;
                return;
            }
            // A pause tapped while the stream prepared leaves it prepared and not started.
            if (playPause) {
                mediaPlayer.start();
            }
            intialStage = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Opens the video URL in whichever app handles "video/mp4". setDataAndType sets the URI and
     * the type together, so the type does not clear the data.
     */
    private void startVideo(String videoUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUri));
        intent.setDataAndType(Uri.parse(videoUri),
                "video/mp4");
        startActivity(intent);
    }

    /**
     * Shared handler for the toolbar buttons. It first builds a bundle describing the fragment's
     * article with "saveflag" 1, which the overlay fragments below receive, then branches on the
     * clicked view's id. Most branches stop read-aloud first; the save, print and read-me branches
     * do not.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();

        SavedArticleFragment savefragment = (SavedArticleFragment) getSupportFragmentManager()
                .findFragmentByTag("SavedArticleFragment");

        Article article = savefragment.getArticle();

        // Writes the fragment and the article's ids to standard output.
        System.out.println("article::::::::::::::::::::" + savefragment + ":::::::::" + article.articleId + article.editionIndex + article.editionId );
        bundle.putInt("article_index", article.articleId);
        bundle.putInt("edition_index", article.editionIndex);
        bundle.putString("edition_id", article.editionId);
        bundle.putInt("saveflag",1);

        switch (v.getId()) {
            // Needs a connection and a stored user name. Without a name, a dialog offers to open
            // UserActivity on tab 2 and the branch returns without opening the writing screen.
            case R.id.btn_ask_russ:
                stopAudioPlayback();

                if (Utils.isConnectingToInternet(sActivityInstance)) {
                    if (PrefrenceUtils.getUserName() == null
                            || PrefrenceUtils.getUserName().length() <= 0) {
                        ExceptionAlert(
                                getString(R.string.error_title_oops),
                                "We don't know your name! Go to Register page now?",
                                R.string.btn_register, android.R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Only the positive button opens registration; cancel just
                                        // closes the dialog.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            Intent registeractivity = new Intent(
                                                    sActivityInstance,
                                                    UserActivity.class);
                                            registeractivity.putExtra(
                                                    "currentTab", 2);
                                            startActivity(registeractivity);
                                        }
                                    }
                                }, true);
                        return;
                    }

                    Intent intent = new Intent(sActivityInstance,
                            WriteToRussActivity.class);
                    startActivity(intent);
                }
                else{
                    ExceptionAlert(getString(R.string.network_error), "In offline mode, ask russ is not accessible.");

                }

                break;
            // Shows the highlight help text in a popup anchored to the tapped button.
            case R.id.btn_highlight:
                stopAudioPlayback();
                chromeHelpPopup = new ChromeHelpPopup(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.highlight_text));
                chromeHelpPopup.show(v);
                break;
            // The fact overlay gets the article's fact under "savetext" and its act under
            // "savetextbis".
            case R.id.btn_fact:

                bundle.putString("savetext", article.fact);
                bundle.putString("savetextbis",  article.act);
                stopAudioPlayback();

                // Each overlay replaces whatever is in overlays_container and is added to the back
                // stack under its own name, so Back closes it and shows the article again.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.overlays_container,
                                FactFragment.getInstance(bundle), "FactFragment")
                        .setCustomAnimations(R.anim.grow_fade_in_center,
                                R.anim.shrink_fade_out_center)
                        .addToBackStack("FactFragment").commit();
                break;
            // The citation overlay gets the citation text under "savetext".
            case R.id.btn_citation:
                bundle.putString("savetext", article.citation);

                stopAudioPlayback();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.overlays_container,
                                CitationFragment.getInstance(bundle),
                                "CitationFragment")
                        .setCustomAnimations(R.anim.grow_fade_in_center,
                                R.anim.shrink_fade_out_center)
                        .addToBackStack("CitationFragment").commit();

                break;
            // The author overlay gets bio1 as text and author_info under "savephoto".
            case R.id.btn_author:

                bundle.putString("savetext", article.bio1);
                bundle.putString("savephoto", article.author_info);

                stopAudioPlayback();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.overlays_container,
                                AuthorFragment.getInstance(bundle),
                                "AuthorFragment")
                        .setCustomAnimations(R.anim.grow_fade_in_center,
                                R.anim.shrink_fade_out_center)
                        .addToBackStack("AuthorFragment").commit();
                break;
            // Rating works only online; it plays the "bar.mp3" asset and then opens the rate
            // overlay.
            case R.id.btn_rate:
                stopAudioPlayback();

                if (Utils.isConnectingToInternet(this)) {
                    playSound("bar.mp3");
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.overlays_container,
                                    RateFragment.getInstance(bundle),
                                    "RateFragment")
                            .setCustomAnimations(R.anim.grow_fade_in_center,
                                    R.anim.shrink_fade_out_center)
                            .addToBackStack("RateFragment").commit();
                } else {
                    ExceptionAlert(getString(R.string.network_error), "In offline mode, rate is not accessible.");
                }

                break;
            // Drawing needs no connection but does need a user name. Without one, the dialog opens
            // AvatarActivity for result with request code 5, passing the edition id and the
            // article id, or -1 when the fragment has no article.
            case R.id.btn_draw:
                stopAudioPlayback();

                if (PrefrenceUtils.getUserName() == null
                        || PrefrenceUtils.getUserName().length() <= 0) {
                    ExceptionAlert(
                            getString(R.string.error_title_oops),
                            getString(R.string.error_message_register),
                            R.string.btn_register, android.R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        Intent intent = new Intent(
                                                sActivityInstance,
                                                AvatarActivity.class);
                                        intent.putExtra("edition_id",
                                                getIntent()
                                                        .getStringExtra("edition_id"));
                                        intent.putExtra("article_index",
                                                savefragment.getArticle() != null ? savefragment
                                                        .getArticle().articleId
                                                        : -1);
                                        intent.putExtra("currentTab", 2);
                                        startActivityForResult(intent, 5);
                                    }
                                }
                            }, true);
                    return;
                }

                // With a name present the drawing screen opens directly, and the article index
                // falls back to -1 when the fragment has no article.
                Intent intent = new Intent(this, DrawingActivity.class);
                int articleIndex = -1;
                if (savefragment.getArticle() != null) {
                    articleIndex = savefragment.getArticle().articleId;
                }
                intent.putExtra("edition_id", getIntent()
                        .getStringExtra("edition_id"));
                intent.putExtra("article_index", articleIndex);
                startActivity(intent);
                break;
            // The slideshow opens only online and when presenceimage1 contains "OUI"; otherwise a
            // help popup explains it is not available.
            case R.id.btn_slide_show:
                stopAudioPlayback();
                if (Utils.isConnectingToInternet(this)) {
                    Article article1 = savefragment.getArticle();
                    if (article1.presenceimage1 != null
                            && article1.presenceimage1.contains("OUI")) {
                        Intent slideshowIntent = new Intent(sActivityInstance,
                                SlideshowActivity.class);
                        slideshowIntent.putExtra("article_index", article.articleId);
                        slideshowIntent.putExtra("edition_index", article.editionIndex);
                        slideshowIntent.putExtra("edition_id", article.editionId);
                        startActivity(slideshowIntent);
                    } else {
                        chromeHelpPopup = new ChromeHelpPopup(
                                getApplicationContext(),
                                getResources()
                                        .getString(R.string.slide_pop_text));
                        chromeHelpPopup.show(v);
                    }
                }
                else{
                    ExceptionAlert(getString(R.string.network_error), "In offline mode, slideshow is not accessible.");
                }

                break;
            // The video plays only online and when video1 ends with ".mp4"; a null value or any
            // other ending shows the same help popup.
            case R.id.btn_video:
                stopAudioPlayback();
                if (Utils.isConnectingToInternet(this)) {
                    Article article1 = savefragment.getArticle();
                    if (article1.video1 != null) {
                        if(article1.video1.endsWith(".mp4")) {
                            startVideo(article1.video1);
                        } else {
                            chromeHelpPopup = new ChromeHelpPopup(
                                    getApplicationContext(),
                                    getResources()
                                            .getString(R.string.video_pop_text));
                            chromeHelpPopup.show(v);
                        }
                    } else {
                        chromeHelpPopup = new ChromeHelpPopup(
                                getApplicationContext(),
                                getResources()
                                        .getString(R.string.video_pop_text));
                        chromeHelpPopup.show(v);
                    }
                }
                else{
                    ExceptionAlert(getString(R.string.network_error), "In offline mode, video is not accessible.");
                }
                break;
            // Saved articles always show this popup, whatever ques_avail says.
            case R.id.btn_question:
                stopAudioPlayback();
                new ChromeHelpPopup(this, "No Questions for saved articles.")
                        .show(v);
                break;
            // The article is already saved, so this button only shows an informational popup.
            case R.id.btn_save:
                chromeHelpPopup = new ChromeHelpPopup(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.saved_text));
                chromeHelpPopup.show(v);
                break;
            // Opens the language overlay; its choice later drives getAvailableLanguages and
            // updateData.
            case R.id.btn_language:

                stopAudioPlayback();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.overlays_container,
                                LanguageFragment.getInstance(bundle),
                                "LanguageFragment")
                        .setCustomAnimations(R.anim.grow_fade_in_center,
                                R.anim.shrink_fade_out_center)
                        .addToBackStack("LanguageFragment").commit();
                break;
            // Read-aloud runs only online, and only when the active language has a sound flag
            // equal to "OUI". Languages are checked in the order English, French, Arabic, Spanish,
            // and the first match toggles playback.
            case R.id.btn_readto_me:
                    if (Utils.isConnectingToInternet(this)) {
                        Article article1 = savefragment.getArticle();
                        if (article1.presencesound1 != null
                                && article1.presencesound1.equals("OUI") && PrefrenceUtils.isEnglish()) {
                            playTextAsAudio(v);
                        } else if(article1.presencesound_french != null
                                && article1.presencesound_french.equals("OUI") && PrefrenceUtils.isFrench()) {
                            playTextAsAudio(v);
                        } else if(article1.presencesound_arabic != null
                                && article1.presencesound_arabic.equals("OUI") && PrefrenceUtils.isArabic()) {
                            playTextAsAudio(v);
                        } else if(article1.presencesound2 != null
                                && article1.presencesound2.equals("OUI") && PrefrenceUtils.isSpanish()) {
                            playTextAsAudio(v);
                        }
                        else {
                            chromeHelpPopup = new ChromeHelpPopup(
                                    getApplicationContext(),
                                    getResources()
                                            .getString(R.string.read_pop_text));
                            chromeHelpPopup.show(v);
                        }
                    }else{
                        ExceptionAlert(getString(R.string.network_error), "In offline mode, read to me is not accessible.");
                    }
                break;
            // Print needs a connection. It runs ArticlePrintAsync on the fragment's own article
            // object, which the task then fills with the print fields.
            case R.id.btn_print:
                if (Utils.isConnectingToInternet(this)) {
                    Article article1 = savefragment.getArticle();
                    mPrintAsync = new ArticlePrintAsync();
                    mPrintAsync.execute(article1);
                } else {
                    ExceptionAlert(getString(R.string.network_error),getResources().getString(R.string.print_network_error));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds a print page from the article's print fields, loads it into an off-screen WebView,
     * and starts the print job from onPageFinished. The page has to be fully loaded before
     * createPrintDocumentAdapter can capture it.
     */
    private void doWebViewPrint(final Article article) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(sActivityInstance);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load navigations itself instead of handing them
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "page finished loading " + url);
                createWebPrintJob(view);
                // Once the adapter has been handed to the print manager, the activity no longer
                // needs to hold the WebView.
                mWebView = null;
            }
        });

        // Generate an HTML document on the fly:
        String htmlDocument = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
                + "<html><head><title>News-O-Matic</title>"
                + "<link type=\"text/css\" rel=\"stylesheet\" href=\"9781581105186.css\"/>"
                + "<link rel=\"stylesheet\" type=\"application/vnd.adobe-page-template+xml\" href=\"page-template.xpgt\"/>"
                + "<style type = \"text/css\">"
                + "p{"
                + "font-size:20px;"
                + "margin:-15px 0 10px 0;"
                + "}"
                + "body {overflow: hidden;width: 98%;overflow: none;background-color:transparent;}"
                + "#bloc { width: 100%; "
                + "   height:auto;"
                + "   margin: 0px 0px 0px 0px;"
                + "   overflow:none;}"
                + ".textearticle {font-family:\"Helvetica\"; font-size:18pt;  font-weight:normal; color:#0000;}"
                + ".black_overlay{"
                + "    display: none;"
                + "    position: fixed;"
                + "    top: 0%;"
                + "    left: 0%;"
                + "    width: 100%;"
                + "    height: 100%;"
                + "    background-color: black; z-index:1001;"
                + "    -moz-opacity: 0.8;"
                + "    opacity:.80;"
                + "    filter: alpha(opacity=80);"
                + "}"
                + ".word1 {"
                + "    display:none;"
                + "    position: absolute;"
                + "    position:fixed;top: 50%;"
                + "  left: 50%;    "
                + "    height: 80px;"
                + "    border: 6px solid black;"
                + "border-radius: 8px;"
                + "    background-color: white;"
                + "    z-index:1002;"
                + "    overflow: auto;"
                + "}"
                + ".word2 {"
                + "    display:none;"
                + "    position: absolute;"
                + "    position:fixed;top: 50%;"
                + "   left: 50%;"
                + "    height: 80px;"
                + "    border: 6px solid black;"
                + "border-radius: 8px;"
                + "    background-color: white;"
                + "    z-index:1002;"
                + "    overflow: auto;"
                + "}"
                + ".word3 {"
                + "    display:none;"
                + "    position: absolute;"
                + "    position:fixed;top: 50%;"
                + "   left: 50%;"
                + "    height: 80px;"
                + "    border: 6px solid black;"
                + "border-radius: 8px;"
                + "    background-color: white;"
                + "    z-index:1002;"
                + "    overflow: auto;"
                + "}"
                + ".word4 {"
                + "    display:none;"
                + "    position: absolute;"
                + "    position:fixed;top: 50%;"
                + "   left: 50%;"
                + "height: 80px;"
                + "    border: 6px solid black;"
                + "    border-radius: 8px;"
                + "    background-color: white;"
                + "    z-index:1002;"
                + "    overflow: auto;"
                + "}"
                + "a:visited{"
                + "    color: blue!important;"
                + "}"
                + "</style>" + "</head>" + "<body>" + "<br><br>"
                + "<div id=\"menu\">"
                + "<h2 align=\"center\">Heading</h2>"
                + "<hr size=\"2\" align=\"left\" color=\"#718299\">"
                + "<br><p align=\"center\"><i>Subtitle</i></p>" + "<br><div id=\"imageId\" align=\"center\"><img src=\""
                + "ImageURL"
                + "\" alt=\"W3Schools.com\" width=\"320\" height=\"200\"></div>"
                + "<br><p align=\"center\"><font color=\"#373434\"></font></p>"
                + "<br><p>"
                + "DetailDescriptionText"
                + "</p>"
                + "<br><p><i>Citation</i></p>" + "</div>" + "</body>"
                + "</html>";

        // The placeholder words in the template are replaced in order with the header, subheader,
        // cover image URL (a fixed content base plus printcover, shown at 320 by 200), body and
        // citation.
        String htmlDocumentFinal = htmlDocument
                .replace("Heading",
                        article.printheader)
                .replace("Subtitle",
                        article.printsubheader)
                .replace("ImageURL",
                        "https://media.example" + "/dynamicv2/content/"
                                + article.printcover)
                .replace("DetailDescriptionText",
                        article.printbody)
                .replace("Citation",
                        article.printcitation);

        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        webView.loadDataWithBaseURL(null, htmlDocumentFinal,
                "text/HTML", "UTF-8", null);
        mWebView = webView;
    }

    /**
     * Hands the loaded WebView's print adapter to the system print service with default
     * attributes, which opens the system print dialog. The job is named from the app name plus "
     * Document".
     */
    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) sActivityInstance
                .getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";
        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView
                .createPrintDocumentAdapter();
        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Fetches the print version of the article in the background and copies the print fields onto
     * the Article passed in. It then chooses the print path by OS version, or maps a failure to an
     * alert. The exception field records the failure kind: 0 means no alert, 1 an API error, 2 an
     * I/O error, 401 an expired login.
     */
    private class ArticlePrintAsync extends
            AsyncTask<Article, Void, Boolean> {
        private Article article;
        int exception = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blank, non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(sActivityInstance, "", "");
            progressDialog.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(Article... params) {
            // Released in finally, so the executor is freed on success and on every caught
            // failure.
            APIExecutor executor = new APIExecutor(NewsOMeticApplication.getInstance());
            boolean status = false;
            try {

                article = params[0];
                // A LinkedHashMap keeps the parameters in the order they are put.
                Map<String, String> extraParams = new LinkedHashMap<String, String>();
                extraParams.put("article", Integer.toString(article.articleId));
                extraParams.put("edition", Integer.toString(article.editionIndex));
                // The "grade" parameter names a language only when the article offers it ("oui")
                // and that language is selected. For example, a Spanish article read in Spanish
                // sends grade=spanish; otherwise the user's stored grade is sent.
                if (article.spanish != null && article.spanish.equals("oui") && PrefrenceUtils.isSpanish()) {
                    extraParams.put("grade", "spanish");
                } else if (article.french != null && article.french.equals("oui") && PrefrenceUtils.isFrench()) {
                    extraParams.put("grade", "french");
                } else if (article.arabic != null && article.arabic.equals("oui") && PrefrenceUtils.isArabic()) {
                    extraParams.put("grade", "arabic");
                } else {
                    extraParams.put("grade", PrefrenceUtils.getGrade());
                }

                extraParams.put("device", "android_tablet");
                extraParams.put("media", "print");
                // The login token is sent only when one is stored and not empty.
                if (PrefrenceUtils.getLoginToken() != null && PrefrenceUtils.getLoginToken().toString().length() > 0) {
                    extraParams.put("token", PrefrenceUtils.getLoginToken());
                }
                ArticleResponse articleValues = null;
                // An edition index of -1 selects the current-edition script and any other value
                // the past one. For article 12 that is "/files/article12.php" or
                // "/files/article12past.php"; both parse with CURRENT_EDITION.
                if(article.editionIndex == -1) {
                    articleValues = (ArticleResponse) executor
                            .executeAndGet("/files/article" + article.articleId + ".php",
                                    extraParams,
                                    new PrintValuesHandler(NewsOMeticApplication.getInstance(),
                                            NewsApiTypes.CURRENT_EDITION),
                                    APIExecutor.RequestType.GET);
                } else {
                    articleValues = (ArticleResponse) executor
                            .executeAndGet("/files/article" + article.articleId + "past.php",
                                    extraParams,
                                    new PrintValuesHandler(NewsOMeticApplication.getInstance(),
                                            NewsApiTypes.CURRENT_EDITION),
                                    APIExecutor.RequestType.GET);
                }

                // The fields are written onto the caller's Article object, so the fragment's
                // article also holds the print text afterwards.
                article.printbody = articleValues.getArticleValues()
                        .printbody;
                article.printcover = articleValues.getArticleValues()
                        .printcover;
                article.printcitation = articleValues.getArticleValues()
                        .printcitation;
                article.printheader = articleValues
                        .getArticleValues().printheader;
                article.printsubheader = articleValues
                        .getArticleValues().printsubheader;
                article.printcaption11 = articleValues
                        .getArticleValues().printcaption11;
                article.printcaption11_spanish = articleValues
                        .getArticleValues().printcaption11_spanish;
                article.printfrench_caption = articleValues
                        .getArticleValues().printfrench_caption;
                article.printarabic_caption = articleValues
                        .getArticleValues().printarabic_caption;
                article.printspanish = articleValues
                        .getArticleValues().printspanish;
                article.printfrench = articleValues
                        .getArticleValues().printfrench;
                article.printarabic = articleValues
                        .getArticleValues().printarabic;
                article.printcaption12 = articleValues
                        .getArticleValues().printcaption12;

                status = true;
            } catch (APIHandlingException e) {
                e.printStackTrace();
                // A 401 status means the login is no longer accepted and is handled apart from
                // other API errors.
                if(e.getStatusCode() == 401) {
                    exception = 401;
                } else {
                    exception = 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
                exception = 2;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                executor.release();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // WebView.createPrintDocumentAdapter needs API 19 (KitKat), so older devices take the
            // PDF path.
            if(result != null && result) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    doWebViewPrint(article);
                } else {
                    new printImageDownload().execute(article);
                }
            } else {
                switch(exception) {
                    case 0:
                        break;
                    case 1:
                        ((BaseActivity) sActivityInstance).ExceptionAlert(
                                getString(R.string.error),
                                getString(R.string.parsing_error));
                        break;
                    case 2:
                        ((BaseActivity) sActivityInstance).ExceptionAlert(
                                getString(R.string.network_error),
                                getString(R.string.low_network_error));
                        break;
                    case 401:
                        // The stored token is cleared before the alert. Its button opens
                        // LoginActivity with REORDER_TO_FRONT, which brings an existing instance
                        // forward instead of stacking a new one.
                        PrefrenceUtils.saveLoginToken(null);
                        ((BaseActivity) sActivityInstance).ExceptionAlert(
                                getString(R.string.error),
                                getString(R.string.login_error),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(sActivityInstance,
                                                LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        sActivityInstance.startActivity(intent);
                                    }
                                });
                        break;
                }
            }
        }
    }

    /**
     * Print path for systems before KitKat. doInBackground empties the print folder and saves the
     * downloaded cover there as PNG. onPostExecute turns the print HTML into plain text, writes a
     * PDF to the storage root named after the header, and opens it in ArticlePrintActivity.
     */
    class printImageDownload extends AsyncTask<Article, Void, Void> {
        private Article article;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable, so the user waits until onPostExecute dismisses it after the PDF is
            // handed off.
            progressDialog = ProgressDialog.show(sActivityInstance, "",
                    "Cloud printing in progress.");
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Article... arg0) {
            try {
                PRINT_FOLDER = "Android/data/"
                        + sActivityInstance.getPackageName() + File.separator + "Print";
                // Deletes anything left from an earlier print, then recreates the folder, so it
                // holds only the current cover.
                DeleteRecursive(new File(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER));
                if (!(new File(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER)).exists()) {
                    (new File(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER)).mkdirs();
                }
                this.article = arg0[0];
                if (arg0[0] != null) {
                    URL image_cover = new URL(
                            "https://media.example" + "/dynamicv2/content/"
                                    + arg0[0].printcover);

                    // Runs on the background thread, since downloadBitmap does network I/O.
                    Bitmap bit_cover = downloadBitmap(image_cover.toString());

                    // The cover is saved under its printcover name. resolveInside throws
                    // IOException for a name that leads outside the folder, such as "../x.png",
                    // and the catch below then skips the write.
                    File coverImage = resolveInside(new File(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER), arg0[0].printcover);

                    // The file is created even when the download returned null; it then stays
                    // empty.
                    FileOutputStream fos = new FileOutputStream(coverImage);
                    if (bit_cover != null) {
                        // PNG is lossless, so the quality value of 100 has no effect on it.
                        bit_cover.compress(
                                android.graphics.Bitmap.CompressFormat.PNG,
                                100, fos);
                    }
                    fos.flush();
                    fos.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }
            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            File coverFile;
            File pdfFile;
            try {
                // Both paths are checked the same way. The PDF is named exactly after printheader,
                // with no extension, at the storage root. A rejected name dismisses the dialog and
                // ends the task without a PDF.
                coverFile = resolveInside(new File(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER),
                        article.printcover);
                pdfFile = resolveInside(Environment.getExternalStorageDirectory(), article.printheader);
            } catch (IOException e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                return;
            }

            String html = null;

            String htmlDocument = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html><head></head>"
                    + "<body>"
                    + "<div id=\"menu\">"
                    + "<h2 align=\"center\">Heading</h2>"
                    + "<hr size=\"2\" align=\"left\" color=\"#718299\">"
                    + "<br><p align=\"center\"><i>Subtitle</i></p>"
                    + "<br><div id=\"imageId\" align=\"center\"></div>"
                    + "<br><p align=\"center\"><font color=\"#373434\">ImageDescription</font></p>"
                    + "<br><p>" + "DetailDescriptionText" + "</p>"
                    + "<br><p><i>Citation</i></p>" + "</div>" + "</body>"
                    + "</html>";

            // Html.fromHtml drops the tags, so the PDF paragraph gets plain text with the header,
            // subheader, body and citation filled in.
            html = Html.fromHtml(htmlDocument
                    .replace("Heading", article.printheader)
                    .replace("Subtitle",
                            article.printsubheader)
                    .replace("DetailDescriptionText",
                            article.printbody)
                    .replace("Citation",
                            article.printcitation)).toString();

            // Reads back the cover saved in doInBackground; decodeFile returns null when the file
            // is empty or cannot be decoded.
            Bitmap img = BitmapFactory.decodeFile(coverFile.getPath()); // Your image from the SDcard

            ByteArrayOutputStream baos = null;
            byte[] byteArray = null;
            // Re-encodes the cover as PNG bytes, since the PDF image is built from a byte array.
            try {
                baos = new ByteArrayOutputStream();
                img.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byteArray = baos.toByteArray();
                baos.flush();
                baos.close();
            } catch (Exception e) {
                Log.e("MSG", e.getLocalizedMessage());
            }
            // step 1
            Document document = new Document();
            // step 2
            try {
                // Binds the document to a stream on the PDF file; content can only be added
                // between open and close.
                PdfWriter.getInstance(
                        document,
                        new FileOutputStream(pdfFile));

                // step 3
                document.open();
                // step 4
                try {
                    // A cover that failed to download decodes to no image, and the PDF holds the
                    // text alone.
                    if (byteArray != null) {
                        Image img2 = Image.getInstance(byteArray);
                        // The cover is drawn at a fixed 320 by 200 points, the same size the HTML
                        // print page uses.
                        img2.scaleAbsolute(320, 200);
                        img2.setAlignment(5);
                        document.add(img2);
                    }
                    document.add(new Paragraph(html));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            // step 5
            document.close();

            // The viewer receives a file URI with the "application/pdf" type and the header as its
            // title.
            Uri pdfPath = Uri.fromFile(pdfFile);

            Intent pdfIntent = new Intent(sActivityInstance, ArticlePrintActivity.class);
            pdfIntent.setDataAndType(pdfPath, "application/pdf");
            pdfIntent.putExtra("title", article.printheader);
            startActivity(pdfIntent);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }

    /**
     * Returns base joined with name, but throws IOException when the canonical result falls
     * outside base. The separator added to basePath keeps a sibling with the same prefix out: with
     * base "/s/Print", "/s/Printer/x" fails, and so does "../secret".
     */
    private static File resolveInside(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Deletes depth-first: children before their directory, because File.delete removes only empty
     * directories. Failed deletes are ignored.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * GETs the URL and decodes the body into a Bitmap. It returns null for a non-200 status, an
     * empty entity, undecodable data or any exception, and callers treat null as having no cover.
     */
    private Bitmap downloadBitmap(String url) {
        // initialize the default HTTP client object
        final DefaultHttpClient client = new DefaultHttpClient();

        // forming a HttoGet request
        final HttpGet getRequest = new HttpGet(url);
        try {

            HttpResponse response = client.execute(getRequest);

            // check 200 OK for success
            final int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode
                        + " while retrieving bitmap from " + url);
                return null;

            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    // getting contents from the stream
                    inputStream = entity.getContent();

                    // decoding stream data back into image Bitmap that android
                    // understands
                    return BitmapFactory
                            .decodeStream(inputStream);
                } finally {
                    // The stream is closed and the entity consumed even when decoding fails, so
                    // the connection is released.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        }catch (Exception e) {
            // Aborting the request frees the connection after a failure part-way through.
            getRequest.abort();
            Log.e("ImageDownloader", "Something went wrong while"
                    + " retrieving bitmap from " + url + e.toString());
        }

        return null;
    }
}
