/*
 * Hosts the article reader. It shows a looping ViewPager of DetailFragment pages for one edition,
 * a second pager of action buttons, and the handlers behind those buttons. Page changes flow from
 * DetailPagerAdapter.setPrimaryItem into resetViewsStateOnSwipe and then setArticleDetailControls,
 * which hide the loading overlay and enable each button from the visible article's fields. onClick
 * turns button taps into inner AsyncTasks that stream read-aloud audio, save articles to the local
 * SavedArticles provider or to the server, and print through a WebView print job or a generated
 * PDF. Fields such as progressDialog, mediaPlayer, intialStage, playPause, mIcon and mArticleSize
 * are written by one step and read by a later one, so the order in which these tasks run matters.
 */
package com.prirovo.newsomatic.schoolpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.prirovo.newsomatic.schoolpro.api.User2;
import com.prirovo.newsomatic.schoolpro.api.User2Handler;
import com.prirovo.newsomatic.schoolpro.api.UserTokenResponse;
import com.prirovo.newsomatic.schoolpro.model.Article;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.ui.AuthorFragment;
import com.prirovo.newsomatic.schoolpro.ui.CitationFragment;
import com.prirovo.newsomatic.schoolpro.ui.FactFragment;
import com.prirovo.newsomatic.schoolpro.ui.LanguageFragment;
import com.prirovo.newsomatic.schoolpro.ui.RateFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.SoundManager;
import com.prirovo.newsomatic.schoolpro.utils.Utils;
import com.prirovo.newsomatic.schoolpro.views.ButtonPagerAdapter;
import com.prirovo.newsomatic.schoolpro.views.ChromeHelpPopup;
import com.prirovo.newsomatic.schoolpro.views.SAutoBgButton;

import java.io.ByteArrayInputStream;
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
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Activity for reading the articles of one edition. onClick dispatches the action buttons by view
 * id, and the inner tasks report back by touching this activity's views and fields on the main
 * thread.
 */
@SuppressLint("InflateParams")
public class DetailActivity extends BaseActivity implements APIConstants, View.OnClickListener {

	public static final String TAG = "DetailActivity";

	/**
	 * Number of real article pages. DetailPagerAdapter adds one wrap page at each end, giving
	 * seven pages in all.
	 */
	static final int NUM_ITEMS = 5;

	private DetailPagerAdapter mArticlePageAdapter;
	private ViewPager mArticlePager;
	private ViewPager mButtonPager;
	private ButtonPagerAdapter mButtonPageAdapter;
	private ImageButton mPreviousButton;
	private ImageButton mNextButton;

	/**
	 * Player for short sound effects from the assets folder, used only by playSound. It is
	 * separate from mediaPlayer, which streams the read-aloud audio.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private ChromeHelpPopup mHelperPopup;

	/**
	 * Edition index, edition id and starting article index come from the launching intent in
	 * onCreate and seed DetailPagerAdapter.
	 */
	private int mEditionIndex;
	/**
	 * Saved-article folder, relative to external storage. onCreate sets it, and
	 * myAsyncMainImageDownloadingTask sets it again to the same value.
	 */
	public String SAVED_ARTICLE;
	/**
	 * Relative path of the scratch folder for print covers. Only printImageDownload.doInBackground
	 * sets it, and its onPostExecute reads it back.
	 */
	private String PRINT_FOLDER;
	private String mEditionId;
	private int mArticleId;
	/**
	 * Scaled screenshot taken when a logged-in user taps save. CommitArticle sends it as the
	 * preview, so it must be set before VerifyUser starts.
	 */
	private Bitmap mIcon;

	private FrameLayout main_layout;
	private LinearLayout mLoadingLayout;
	private ImageView mTagLineImageView;

	// Audio Player
	private MediaPlayer mediaPlayer;
	private Player mPlayerAsync;
	/**
	 * True while mediaPlayer holds no prepared stream; in that state playTextAsAudio starts a
	 * Player task instead of resuming. Player.onPostExecute clears it after a successful prepare,
	 * and stopAudioPlayback, playback completion and playback errors set it back.
	 */
	private boolean intialStage = true;
	/**
	 * True while the user wants read-aloud playing. It flips on each tap, and Player.onPostExecute
	 * checks it to decide whether a freshly prepared stream starts.
	 */
	private boolean playPause;
	/**
	 * One dialog shared by the save and print flows. Each show replaces the reference, and
	 * whichever branch or task ends the current flow dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Root for the saved-article, print and PDF files. Each path is built by joining its absolute
	 * path with a relative folder string.
	 */
	private File FilePath = Environment.getExternalStorageDirectory();

	private WebView mWebView;

	private LinearLayout mArticleValueslayout;
	/**
	 * Timeout for the loading overlay. It is created once and never set back to null, so after the
	 * first call arms it, later calls to setArticleDetailControls never start a second one.
	 */
	private CountDownTimer mLoadingCountDown;
	private ArticlePrintAsync mPrintAsync;
	/**
	 * Set true when the visible article is recognised as loaded and false when the timeout fires.
	 */
	private Boolean mIsLoaded;

	public static final String ENGLISH_TAG = "ENGLISH";
	public static final String SPANISH_TAG = "SPANISH";
	public static final String FRENCH_TAG = "FRENCH";
	public static final String ARABIC_TAG = "ARABIC";

	/** For Saved Article check */
	private long mLastRequest = 0;
	/**
	 * Edition id and article id as text, taken from the newest visible article for a logged-in
	 * user. The delayed check and the save flow both read them.
	 */
	private String mEdition;
	private String mArticle;
	/**
	 * Number of server-saved articles plus one, set by SavedArticleHandler. The logged-in save
	 * goes ahead only while it is 15 or less.
	 */
	private int mArticleSize = 0;
	private int mLoadedArticleCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// Creates the folder for saved-article thumbnails and images up front so that later
		// FileOutputStreams can open files in it.
		SAVED_ARTICLE = "Android/data/" + getPackageName() + File.separator
				+ "Newsomatic";
		if (!new File(FilePath.getAbsolutePath() + File.separator
				+ SAVED_ARTICLE).exists()) {
			new File(FilePath.getAbsolutePath() + File.separator
					+ SAVED_ARTICLE).mkdirs();
		}
		// Each extra falls back to the field's current value, which is 0 on a fresh instance, so a
		// missing article_index opens the first article.
		mArticleId = getIntent().getIntExtra("article_index", mArticleId);
		mEditionIndex = getIntent().getIntExtra("edition_index", mEditionIndex);
		mEditionId = getIntent().getStringExtra("edition_id");

		mPreviousButton = (ImageButton) findViewById(R.id.btn_previous);
		mNextButton = (ImageButton) findViewById(R.id.btn_next);
		mArticleValueslayout = (LinearLayout) findViewById(R.id.article_values_layout);
		// An alpha of 230 out of 255 leaves the values panel about 90 percent opaque.
		mArticleValueslayout.getBackground().setAlpha(230);

		mButtonPager = (ViewPager) findViewById(R.id.button_viewpager);
		mButtonPageAdapter = new ButtonPagerAdapter(sActivityInstance);
		mButtonPager.setAdapter(mButtonPageAdapter);
		mButtonPager.setCurrentItem(0);
		// Keeps up to three button pages on each side of the current one alive.
		mButtonPager.setOffscreenPageLimit(3);

		// The button pager opens on page 0, so previous starts disabled, matching what the page
		// listener would set.
		mPreviousButton.setEnabled(false);
		mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);

		mArticlePager = (ViewPager) findViewById(R.id.detail_viewpager);
		mArticlePageAdapter = new DetailPagerAdapter(getSupportFragmentManager(), this, mArticleId, mEditionIndex, mEditionId);
		mArticlePager.setAdapter(mArticlePageAdapter);
		// Real article index i sits at page i + 1 because page 0 is a wrap page. For example,
		// article_index 2 opens page 3, which getItem maps back to index 2.
		mArticlePager.setCurrentItem(mArticleId + 1);

		// Initialise Audio Player.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A limit of five means that from any real page (1 to 5) all seven pages are within reach
		// and stay loaded.
		mArticlePager.setOffscreenPageLimit(5);

		main_layout = (FrameLayout) findViewById(R.id.main_layout);
		mLoadingLayout = (LinearLayout) findViewById(R.id.nom_loading_layout);
		mTagLineImageView = (ImageView) findViewById(R.id.nom_loading_tagline_imageview);

		// Clears the loading state before startLoading shows the overlay, so the first
		// setArticleDetailControls call either hides it or arms the timeout.
		mLoadingCountDown = null;
		mIsLoaded = false;

		// Keeps the arrow buttons in step when the button pager is swiped by hand. Previous is off
		// on page 0 and next is off on page 2, which this code treats as the last page.
		mButtonPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mPreviousButton.setEnabled(false);
					mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
					mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
					
				} else {
					mPreviousButton.setEnabled(true);
					mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
				}
				if (position == 2) {
					mNextButton.setEnabled(false);
					mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
					mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
				} else {
					mNextButton.setEnabled(true);
					mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
				}
			}

			@Override
			public void onPageScrollStateChanged(int paramInt) {
			}
		});
		// Runs on every article change, including the silent jumps made here for wrapping.
		mArticlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
			}

			@Override
			public void onPageSelected(int position) {
				try {
					// Hides a keyboard left open by the previous page. getCurrentFocus can be
					// null, and the catch absorbs the resulting exception.
					InputMethodManager imm = (InputMethodManager) sActivityInstance.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(sActivityInstance.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Each article starts on the first row of action buttons with both arrows live.
				mButtonPager.setCurrentItem(0);

				mNextButton.setEnabled(true);
				mPreviousButton.setEnabled(true);

				mArticlePageAdapter.getCurrentVisibleFragment().leftLayoutGone();

				// Wraps the carousel. Page 0 shows the same article as page 5 and page 6 the same
				// as page 1, so a swipe onto either end jumps without animation to its twin. For
				// example, swiping back from page 1 lands on 0, which jumps to 5. The jump fires
				// this listener again for the real page.
				if(position == 0) {
					int pos = mArticlePageAdapter.getCount() - 2;
					mArticlePager.setCurrentItem(pos, false);
				} else if (position >= (mArticlePageAdapter.getCount()  - 1)) {
					mArticlePager.setCurrentItem(1, false);
				}
				// Every new page starts in English. The language flags are global preferences read
				// by the button logic, by read-aloud and by the print request.
				PrefrenceUtils.setEnglish(true);
				PrefrenceUtils.setFrench(false);
				PrefrenceUtils.setSpanish(false);
				PrefrenceUtils.setArabic(false);

				mArticlePageAdapter.getCurrentVisibleFragment().getUpdateData();
			}

			@Override
			public void onPageScrollStateChanged(int paramInt) {
			}
		});

		// Arrow taps move the button pager one page; the end-of-range checks repeat those of the
		// page listener for the new position.
		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonPager.setCurrentItem(mButtonPager.getCurrentItem() - 1);
				if(mButtonPager.getCurrentItem() == 0) {
					mPreviousButton.setEnabled(false);
					mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
					mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
					
				} else {
					mPreviousButton.setEnabled(true);
					mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
				}
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonPager.setCurrentItem(mButtonPager.getCurrentItem() + 1);
				if(mButtonPager.getCurrentItem() == 2) {
					mNextButton.setEnabled(false);
					mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
					mPreviousButton.setBackgroundResource(R.drawable.btn_prev_article_selector);
				} else {
					mNextButton.setEnabled(true);
					mNextButton.setBackgroundResource(R.drawable.btn_next_article_selector);
				}

			}
		});
		// Loads the tap sound that playTextAsAudio plays; onDestroy unloads it.
		SoundManager.getInstance(sActivityInstance.getApplicationContext()).loadSound(SoundManager.Sounds.NEWSOMETIC_READTOME, R.raw.readtome_se);

		// The overlay stays up until setArticleDetailControls sees a loaded article or its
		// 20-second timeout ends.
		startLoading();
	}

	/**
	 * Shows the loading overlay and starts the blinking tagline animation; stopLoading only hides
	 * the layout.
	 */
	public void startLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		// Animating the imageview.
		Animation anim = AnimationUtils.loadAnimation(NewsOMeticApplication.getInstance(), R.anim.article_loading_screen_blinking_anim);
		mTagLineImageView.startAnimation(anim);
	}

	public void stopLoading() {
		mLoadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Updates the overlay and the action buttons for the article a fragment reports. An article
	 * counts as loaded only when it comes from the visible fragment, has an edition id and has at
	 * least one of act, fact or caption11. Any other call, including one for an off-screen page,
	 * arms the timeout if it is not armed yet.
	 */
	public void setArticleDetailControls(DetailFragment articleFragment, Article article1) {
		if (mArticlePageAdapter != null 
				&& articleFragment != null 
				&& mArticlePageAdapter.getCurrentVisibleFragment() != null
				&& mArticlePageAdapter.getCurrentVisibleFragment().equals(articleFragment)
				&& article1 != null 
				&& article1.editionId != null 
				&& (article1.act != null || article1.fact != null || article1.caption11 != null) ) {
			if (mLoadingCountDown != null) {
				mLoadingCountDown.cancel();
			}

			mIsLoaded = true;
			stopLoading();
		} else {
			if (mLoadingCountDown == null) {
				// Twenty seconds, ticking every second with nothing done per tick. When it
				// finishes it reports a network error and hides the overlay even though no article
				// arrived.
				mLoadingCountDown = new CountDownTimer(20000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						mIsLoaded = false;
						Toast.makeText(getApplicationContext(), R.string.article_network_error, Toast.LENGTH_SHORT).show();
						stopLoading();
					}
				}.start();
			}
		}

		// The saved-state check runs only for the visible fragment's article with a known edition.
		if (mArticlePageAdapter != null 
				&& articleFragment != null 
				&& mArticlePageAdapter.getCurrentVisibleFragment() != null
				&& mArticlePageAdapter.getCurrentVisibleFragment().equals(articleFragment) 
				&& article1 != null 
				&& article1.editionId != null) {
			// Local rows store the article id in _id, as insertSavedArticleInDB writes it, so this
			// finds the current article if it was saved in skipped mode.
			Cursor cursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, new String[] { "_id" },
					"Edition_Id=? AND _id = ? ", new String[] { article1.editionId, "" + article1.articleId }, null);

			ImageButton mSaveBtn = (ImageButton) findViewById(R.id.btn_save);
			mSaveBtn.setImageResource(R.drawable.btn_save_selector);
			mSaveBtn.setEnabled(true);

			// Skipped-login users keep saves only in the local provider, so the cursor alone
			// decides the save button.
			if (PrefrenceUtils.isSkipped()) {
				mSaveBtn.setEnabled(true);
				mSaveBtn.setImageResource(R.drawable.btn_save_selector);
				if (cursor.getCount() > 0 && mSaveBtn != null) {
					mSaveBtn.setEnabled(false);
				}
			} else {
				mEdition = article1.editionId;
				mArticle = String.valueOf(article1.articleId);
				// Debounce: each call stamps mLastRequest 10 ms in the past and posts a check for
				// 1200 ms later. For example, calls at t=0 and t=500 set the stamp to -10 and then
				// 490. The first check, at 1200, sees 710 and does nothing; the second, at 1700,
				// sees 1210 and runs. The 10 ms offset lets the newest check pass even if it fires
				// exactly on time.
				mLastRequest = SystemClock.elapsedRealtime() - 10;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Log.e("TIME", String.valueOf(SystemClock.elapsedRealtime() - mLastRequest));
						Log.e("TIME", mArticle);
						if (SystemClock.elapsedRealtime() - mLastRequest >= 1200) {
							Log.e("WAIT", "WAIT");
							ImageButton mSaveBtn = (ImageButton) findViewById(R.id.btn_save);
							// Uses the fields, not the values of this call, so the server is asked
							// about the newest visible article.
							new SavedArticleHandler(mArticle, mEdition, mSaveBtn).execute();
						}
					}
				}, 1200);
			}
			// Closed in both branches once the count has been read.
			cursor.close();
		}
		if (mArticlePageAdapter.getCurrentVisibleFragment() != null 
				&& mArticlePageAdapter.getCurrentVisibleFragment().equals(articleFragment) 
				&& article1 != null) {
			ImageButton mVideoBtn = (ImageButton) findViewById(R.id.btn_video);
			// Only a link ending in .mp4 counts as a video; onClick repeats the same test before
			// starting one.
			if (article1.video1 != null && article1.video1.endsWith(".mp4")) {
				mVideoBtn.setEnabled(true);
				mVideoBtn.setImageResource(R.drawable.btn_video_selector);

			} else {
				mVideoBtn.setEnabled(false);

			}
			ImageButton mSlideShowbtn = (ImageButton) findViewById(R.id.btn_slide_show);
			// Uses contains rather than equals, so any value holding OUI enables the slideshow.
			if (article1.presenceimage1 != null && article1.presenceimage1.contains("OUI")) {
				mSlideShowbtn.setEnabled(true);
				mSlideShowbtn.setImageResource(R.drawable.btn_slideshow_selector);

			} else {
				mSlideShowbtn.setEnabled(false);

			}
			ImageButton mQuestionbtn = (ImageButton) findViewById(R.id.btn_question);
			// A null ques_avail leaves the question button as it was. 1 enables it and any other
			// value disables it.
			if(article1.ques_avail != null) {
				
				if(article1.ques_avail.equals("1")){
					mQuestionbtn.setImageResource(R.drawable.btn_question_selector);
					mQuestionbtn.setEnabled(true);
				}else {
					mQuestionbtn.setEnabled(false);
				}
			}
		
			ImageButton mReadtomebtn = (ImageButton) findViewById(R.id.btn_readto_me);
			// The button is enabled first and then kept on only if the sound flag for the selected
			// language is OUI. For example, with Spanish selected and presencesound2 equal to OUI
			// it stays on; with English selected and presencesound1 holding anything else it goes
			// off.
			mReadtomebtn.setEnabled(true);
			if (article1.presencesound1 != null && article1.presencesound1.length() > 0
					&& article1.presencesound1.equals("OUI") && PrefrenceUtils.isEnglish()) {
				mReadtomebtn.setEnabled(true);
			} else if (article1.presencesound2 != null && article1.presencesound2.length() > 0
					&& article1.presencesound2.equals("OUI") && PrefrenceUtils.isSpanish()) {
				mReadtomebtn.setEnabled(true);
			} else if (article1.presencesound_french != null
					&& article1.presencesound_french.length() > 0
					&& article1.presencesound_french.equals("OUI") && PrefrenceUtils.isFrench()) {
				mReadtomebtn.setEnabled(true);
			} else if (article1.presencesound_arabic != null
					&& article1.presencesound_arabic.length() > 0
					&& article1.presencesound_arabic.equals("OUI") && PrefrenceUtils.isArabic()) {
				mReadtomebtn.setEnabled(true);
			} else {
				mReadtomebtn.setEnabled(false);
			}
		}
	}
	
	/**
	 * Disables the question button of the current page.
	 */
	public void disableQuesState() {
		ImageButton mQuestionbtn = (ImageButton) findViewById(R.id.btn_question);
		mQuestionbtn.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// Stops read-aloud, then resets and releases the stream player, so mediaPlayer must not be
		// used after this. The language flags go back to English for the next screen.
		super.onDestroy();
		stopAudioPlayback();
		mediaPlayer.reset();
		mediaPlayer.release();
		PrefrenceUtils.setEnglish(true);
		PrefrenceUtils.setSpanish(false);
		PrefrenceUtils.setFrench(false);
		PrefrenceUtils.setArabic(false);
		SoundManager.getInstance(sActivityInstance.getApplicationContext()).unloadSound(SoundManager.Sounds.NEWSOMETIC_READTOME);
	}

	/**
	 * Captures the whole window and returns it scaled to 380 pixels wide, keeping the aspect
	 * ratio; it serves as the preview that CommitArticle uploads.
	 */
	public Bitmap screenShot() {
		View rootView = getWindow().getDecorView().getRootView();
		rootView.setDrawingCacheEnabled(true);
		// createBitmap takes its own copy of the drawing cache before caching is switched off.
		Bitmap immutableBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);
	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    // The PNG round trip yields a freshly decoded bitmap; PNG is lossless, so the quality
	    // value of 50 has no effect.
	    immutableBitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
	    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
	    Bitmap resizedBitmap = BitmapFactory.decodeStream(byteArrayInputStream);
	  
	    int width = 380;
	    // Keeps the aspect ratio. For example, a 1200 by 1920 screen gives 1920 * 380 / 1200 = 608
	    // pixels high.
	    int height = (int) ((double) (immutableBitmap.getHeight() * width) / (double) immutableBitmap.getWidth());
	  
	    return Bitmap.createScaledBitmap(resizedBitmap, width, height, false);
	  
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 0 is only used by the save button. Once the permission is granted, clicking
		// it again continues the save; a refusal leaves the button for the user to tap again.
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			findViewById(R.id.btn_save).performClick();
		}
	}

	/**
	 * Every case depends on the visible fragment's article, so this needs a page to be primary.
	 * The bundle b carries that article's ids to the overlay fragments.
	 */
	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();

		Article article = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
		b.putInt("article_index", article.articleId);
		b.putInt("edition_index", article.editionIndex);
		b.putString("edition_id", article.editionId);

		switch (v.getId()) {
		case R.id.btn_ask_russ:
			// Needs a network connection and a stored user name. Without a name, the dialog's
			// positive button opens UserActivity on tab 2.
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplayAskRuss", false);
			stopAudioPlayback();
			if (Utils.isConnectingToInternet(sActivityInstance)) {
				if (PrefrenceUtils.getUserName() != null
						&& PrefrenceUtils.getUserName().length() > 0) {
					startActivity(new Intent(sActivityInstance, WriteToRussActivity.class));
				} else {
					ExceptionAlert(getString(R.string.error_title_oops) , "We don't know your name! Go to Register page now?", R.string.btn_register, android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								Intent intent = new Intent(sActivityInstance, UserActivity.class);
								intent.putExtra("currentTab", 2);
								startActivity(intent);
							}
						}
					}, false);
				}
			} else {
				ExceptionAlert(getString(R.string.network_error), "In offline mode, ask russ is not accessible.");
			}
			
			break;
		case R.id.btn_draw:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplayDrawing", false);
			stopAudioPlayback();
			// Drawing needs a user name. Otherwise the register dialog opens AvatarActivity for a
			// result with request code 5. The article index is -1 when the fragment has no
			// article.
			if (PrefrenceUtils.getUserName() != null
					&& PrefrenceUtils.getUserName().length() > 0) {
				Intent intent = new Intent(this, DrawingActivity.class);
				int articleIndex = mArticlePageAdapter.getCurrentVisibleFragment().getArticle() != null
						? mArticlePageAdapter.getCurrentVisibleFragment().getArticle().articleId : -1;
				intent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
				intent.putExtra("article_index", articleIndex);
				startActivity(intent);
			} else {
				ExceptionAlert(getString(R.string.error_title_oops), getString(R.string.error_message_register), R.string.btn_register, android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent intent = new Intent(sActivityInstance, AvatarActivity.class);
							intent.putExtra("edition_id", getIntent().getStringExtra("edition_id"));
							intent.putExtra("article_index", mArticlePageAdapter.getCurrentVisibleFragment().getArticle() != null
									? mArticlePageAdapter.getCurrentVisibleFragment().getArticle().articleId : -1);
							intent.putExtra("currentTab", 2);
							startActivityForResult(intent, 5);
						}
					}
				}, false);
			}
			break;
		case R.id.btn_highlight:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplayHighlightHint", false);
			stopAudioPlayback();
			// Shows only a help popup anchored to the tapped button.
			mHelperPopup = new ChromeHelpPopup(getApplicationContext(), getResources().getString(R.string.highlight_text));
			mHelperPopup.show(v);
			break;

		case R.id.btn_slide_show:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplaySlideshow", false);
			stopAudioPlayback();
			// Needs a network connection and an image flag containing OUI; otherwise it shows a
			// hint popup or an offline alert.
			if (Utils.isConnectingToInternet(this)) {
				Article article1 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();

				if (article1.presenceimage1 != null
						&& article1.presenceimage1.contains("OUI")) {
					Intent intent = new Intent(sActivityInstance, SlideshowActivity.class);
					intent.putExtra("article_index", article.articleId);
					intent.putExtra("edition_index", article.editionIndex);
					intent.putExtra("edition_id", article.editionId);
					startActivity(intent);
				} else {
					mHelperPopup = new ChromeHelpPopup(getApplicationContext(), getResources().getString(R.string.slide_pop_text));
					mHelperPopup.show(v);
				}
			} else {
				ExceptionAlert(getString(R.string.network_error), "In offline mode, slideshow is not accessible.");
			}
			break;
		// The M-and-later branch and the older branch run the same save steps. On M and later a
		// missing storage permission is requested first, and onRequestPermissionsResult taps save
		// again once it is granted.
		case R.id.btn_save:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "SaveArticle", false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// The save button is disabled while the save runs.
					findViewById(R.id.btn_save).setEnabled(false);
					progressDialog = ProgressDialog.show(sActivityInstance, "", "Saving article...");
					progressDialog.setCancelable(false);
					// Skipped-login users save on the device: a screenshot file plus a provider
					// row. A network connection is still required because the images are
					// downloaded.
					if (PrefrenceUtils.isSkipped()) {
						if (Utils.isConnectingToInternet(sActivityInstance)) {
							Article article1 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
							// The edition date label comes from the launching intent when present;
							// otherwise the edition id stands in for it.
							if (getIntent().getStringExtra("edition_date_text") != null) {
								article1.editiondate = getIntent().getStringExtra("edition_date_text");
							}else {
								article1.editiondate = mEditionId;
							}
							Cursor cursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, new String[] { "_id" },
									"Edition_Id=? AND _id = ? ", new String[] { article1.editionId, "" + article1.articleId }, null);
							// Already saved locally: shows a hint and ends the flow.
							if (cursor.getCount() > 0) {
								mHelperPopup = new ChromeHelpPopup(getApplicationContext(), getResources().getString(R.string.saved_text));
								mHelperPopup.show(v);
								progressDialog.dismiss();
							} else {
								// Counts every saved row. Below 15 the save goes ahead, so at most
								// 15 rows exist. For example, with 14 rows the save makes 15, and
								// with 15 the limit dialog shows.
								Cursor mSavedCursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, new String[] { "_id" }, null, null, null);
								if (mSavedCursor.getCount() < 15) {
									ImageButton mSaveBtn = (ImageButton) findViewById(R.id.btn_save);
									if (mSaveBtn != null) {
										mSaveBtn.setEnabled(false);
									}

									// The file name is the edition id without its Edition prefix,
									// then the article id. For example, Edition 12 and article 3
									// give 12_3.png.
									File file = new File(FilePath.getAbsolutePath() + File.separator + SAVED_ARTICLE + File.separator + article1.editionId.replace("Edition ", "") + "_" + article1.articleId + ".png");
									// The screenshot is written before the row is inserted,
									// because the row stores its path in thumb_image_url. The
									// progress dialog closes when the first image download started
									// by insertSavedArticleInDB finishes.
									saveBitmap(file);
									insertSavedArticleInDB(article1, file);
								} else {
									saveArticleDialoge("limitexceed");
									progressDialog.dismiss();
								}
								mSavedCursor.close();
							}
							cursor.close();
						} else {
							progressDialog.dismiss();
							ExceptionAlert(getString(R.string.network_error), "In offline mode, save is not accessible.");
						}

					} else {
						// Logged-in users save on the server. mIcon is taken now, while the
						// article is on screen, because CommitArticle sends it only after two
						// network calls.
						mIcon = screenShot();
		
						// mArticleSize already counts this article. For example, 14 articles on
						// the server give 15, which passes, while 15 give 16, which shows the
						// limit dialog.
						if ((mArticleSize) <= 15) {
							// mEdition comes from setArticleDetailControls; it is stored without
							// its Edition prefix before VerifyUser checks for a duplicate.
							mEdition = mEdition.replace("Edition ", "");
							new VerifyUser(mArticle, mEdition).execute();
						} else {
							saveArticleDialoge("limitexceed");
							progressDialog.dismiss();
						}

					}
				} else {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
				}
			} else {
				// Before M, storage permission is granted at install time, so the same steps run
				// without asking.
				findViewById(R.id.btn_save).setEnabled(false);
				progressDialog = ProgressDialog.show(sActivityInstance, "", "Saving article...");
				progressDialog.setCancelable(false);
				if (PrefrenceUtils.isSkipped()) {
					if (Utils.isConnectingToInternet(sActivityInstance)) {
						Article article1 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
						if (getIntent().getStringExtra("edition_date_text") != null) {
							article1.editiondate = getIntent().getStringExtra("edition_date_text");
						}else {
							article1.editiondate = mEditionId;
						}
						Cursor cursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, new String[] { "_id" },
								"Edition_Id=? AND _id = ? ", new String[] { article1.editionId, "" + article1.articleId }, null);
						if (cursor.getCount() > 0) {
							mHelperPopup = new ChromeHelpPopup(getApplicationContext(), getResources().getString(R.string.saved_text));
							mHelperPopup.show(v);
							progressDialog.dismiss();
						} else {
							Cursor mSavedCursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI, new String[] { "_id" }, null, null, null);
							if (mSavedCursor.getCount() < 15) {
								ImageButton mSaveBtn = (ImageButton) findViewById(R.id.btn_save);
								if (mSaveBtn != null) {
									mSaveBtn.setEnabled(false);
								}

								File file = new File(FilePath.getAbsolutePath() + File.separator + SAVED_ARTICLE + File.separator + article1.editionId.replace("Edition ", "") + "_" + article1.articleId + ".png");
								saveBitmap(file);
								insertSavedArticleInDB(article1, file);
							} else {
								saveArticleDialoge("limitexceed");
								progressDialog.dismiss();
							}
							mSavedCursor.close();
						}
						cursor.close();
					} else {
						progressDialog.dismiss();
						ExceptionAlert(getString(R.string.network_error), "In offline mode, save is not accessible.");
					}

				} else {
					mIcon = screenShot();

					if ((mArticleSize) <= 15) {
						mEdition = mEdition.replace("Edition ", "");
						new VerifyUser(mArticle, mEdition).execute();
					} else {
						saveArticleDialoge("limitexceed");
						progressDialog.dismiss();
					}

				}

			}

			break;
		case R.id.btn_fact:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplayActFact", false);
			stopAudioPlayback();
			// Overlay fragments replace one another in overlays_container and go on the back
			// stack, so Back closes them.
			getSupportFragmentManager().beginTransaction().replace(R.id.overlays_container, FactFragment.getInstance(b), "FactFragment")
					.setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).addToBackStack("FactFragment").commit();
			break;

		// Needs a network connection. The bar sound plays only when the sound preference is on.
		case R.id.btn_rate:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplayArticleRating", false);
			stopAudioPlayback();
			if (Utils.isConnectingToInternet(this)) {
				playSound("bar.mp3");
				getSupportFragmentManager().beginTransaction().replace(R.id.overlays_container, RateFragment.getInstance(b), "RateFragment")
						.setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).addToBackStack("RateFragment").commit();
			} else {
				ExceptionAlert(getString(R.string.network_error), "In offline mode, rate is not accessible.");
			}

			break;
		case R.id.btn_question:
			stopAudioPlayback();
			// The article title goes in as articleText. ques_avail 1 opens the questions inside
			// the fragment, 2 shows the already-sent hint, and anything else, including null,
			// shows the no-questions hint.
			b.putString("articleText", article.titre1);
			Article article2 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
			if(article2.ques_avail != null && article2.ques_avail.equals("1")){
				mArticlePageAdapter.getCurrentVisibleFragment().addQuestionFragment(b);
			}
			else if(article2.ques_avail != null && article2.ques_avail.equals("2")) {
				new ChromeHelpPopup(this, getResources().getString(R.string.ques_pop_sent_text)).show(v);
			}
			else {
				new ChromeHelpPopup(this, getResources().getString(R.string.ques_pop_text)).show(v);
			}
			
			break;
		case R.id.btn_author:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplayAuthor", false);
			stopAudioPlayback();
			getSupportFragmentManager().beginTransaction().replace(R.id.overlays_container, AuthorFragment.getInstance(b), "AuthorFragment")
			.setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).addToBackStack("AuthorFragment").commit();
			 
			break;

		case R.id.btn_language:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "SelectLanguage", false);
			stopAudioPlayback();
			getSupportFragmentManager().beginTransaction().replace(R.id.overlays_container, LanguageFragment.getInstance(b), "LanguageFragment")
					.setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).addToBackStack("LanguageFragment").commit();
			break;
		case R.id.btn_citation:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplayCitation", false);
			stopAudioPlayback();
			getSupportFragmentManager().beginTransaction().replace(R.id.overlays_container, CitationFragment.getInstance(b), "CitationFragment")
					.setCustomAnimations(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center).addToBackStack("CitationFragment").commit();
			break;

		case R.id.btn_video:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplayVideo", false);
			stopAudioPlayback();
			// The video opens in an external player; without a network connection or an .mp4 link
			// the user gets an alert or a hint.
			if (Utils.isConnectingToInternet(this)) {
				Article articleObj = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();

				if (articleObj.video1 != null && articleObj.video1.endsWith(".mp4")) {
					startVideo(articleObj.video1);
				} else {
					mHelperPopup = new ChromeHelpPopup(getApplicationContext(), getResources().getString(R.string.video_pop_text));
					mHelperPopup.show(v);

				}
			} else {
				ExceptionAlert(getString(R.string.network_error), "In offline mode, video is not accessible.");
			}

			break;

		case R.id.btn_print:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "DisplayPrintInformations", false);
			stopAudioPlayback();
			// Print fields are fetched first; ArticlePrintAsync then chooses WebView printing or
			// the PDF path.
			if (Utils.isConnectingToInternet(sActivityInstance)) {
				Article article1 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
				mPrintAsync = new ArticlePrintAsync();
				mPrintAsync.execute(article1);
			} else {
				ExceptionAlert(getString(R.string.network_error), "In offline mode, print is not accessible.");
			}
			break;

		case R.id.btn_readto_me:
			mArticlePageAdapter.getCurrentVisibleFragment().logArticleEvent(null, "PlayReadToMe", false);
			if (Utils.isConnectingToInternet(this)) {
				// The recording of the selected language is played when the article has one.
				Article article1 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
				// Depend on the language Playing the Audio
				if ("OUI".equals(PrefrenceUtils.isFrench() ? article1.presencesound_french
						: PrefrenceUtils.isArabic() ? article1.presencesound_arabic : article1.presencesound1)
						&& !PrefrenceUtils.isSpanish()) {
					playTextAsAudio(v);

				} else if (article1.presencesound2 != null
						&& article1.presencesound2.equals("OUI")
						&& PrefrenceUtils.isSpanish()) {
					playTextAsAudio(v);
				} else {
					mHelperPopup = new ChromeHelpPopup(getApplicationContext(), getResources().getString(R.string.read_pop_text));
					mHelperPopup.show(v);

				}
			} else {
				ExceptionAlert(getString(R.string.network_error), "In offline mode, read to me is not accessible.");
			}

			break;

		default:
			break;

		}
	}

	/**
	 * Toggles read-aloud for the visible article's audio URL. With no URL nothing changes.
	 * Otherwise playPause flips: turning it on either prepares the stream in a Player task (when
	 * intialStage is true) or resumes the prepared player, and turning it off pauses. The tap
	 * sound plays on every toggle.
	 */
	public void playTextAsAudio(View view) {
		ImageButton mPlayBtn = (ImageButton) view;
		String url = mArticlePageAdapter.getCurrentVisibleFragment().getAudioUrl();
		if (url != null && url.length() > 0) {
			if (!playPause) {
				mPlayBtn.setImageResource(R.drawable.btn_pause_selector);
				if (intialStage) {
					if (mPlayerAsync != null && (mPlayerAsync.getStatus() == AsyncTask.Status.PENDING || mPlayerAsync.getStatus() == AsyncTask.Status.RUNNING)) {
						// The task still preparing starts the stream when it is ready, as playPause is
						// then true.
					} else {
						mPlayerAsync = new Player();
						mPlayerAsync.execute(url);
					}
				} else {
					// intialStage is false here, so the stream is already prepared and can be
					// resumed directly.
					if (!mediaPlayer.isPlaying())
						mediaPlayer.start();
				}
				playPause = true;
			} else {
				mPlayBtn.setImageResource(R.drawable.btn_readme_selector);
				if (mediaPlayer.isPlaying())
					mediaPlayer.pause();
				playPause = false;
			}
			SoundManager.getInstance(sActivityInstance.getApplicationContext()).playSound(SoundManager.Sounds.NEWSOMETIC_READTOME, 1);
		}
	}

	/**
	 * Refreshes the data of the currently visible fragment in the ViewPager
	 */
	public void updateData() {
		// Reloads the visible fragment's data.
		mArticlePageAdapter.getCurrentVisibleFragment().getUpdateData();
	}

	/**
	 * Lists the languages the visible article offers. English always comes first, followed by
	 * Spanish, French and Arabic when the matching flag is lowercase oui; for example, flags
	 * spanish=oui and arabic=oui give ENGLISH, SPANISH, ARABIC.
	 */
	public ArrayList<String> getAvailableLanguages() {
		ArrayList<String> list = new ArrayList<String>();
		Article article1 = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
		list.add(ENGLISH_TAG);
		if (article1.spanish != null && article1.spanish.equals("oui")) {
			list.add(SPANISH_TAG);
		}

		if (article1.french != null && article1.french.equals("oui")) {
			list.add(FRENCH_TAG);
		}
		if (article1.arabic != null && article1.arabic.equals("oui")) {
			list.add(ARABIC_TAG);
		}
		return list;

	}

	/**
	 * Function called on page change
	 * 
	 * @param articleFragment
	 */
	public void resetViewsStateOnSwipe(DetailFragment articleFragment) {
		// Runs once per new primary page, from DetailPagerAdapter.setPrimaryItem. It refreshes the
		// buttons, shows the play icon again, stops any audio and resets the language to English.
		setArticleDetailControls(articleFragment, articleFragment.getArticle());
		ImageButton readtomeButton = (ImageButton) findViewById(R.id.btn_readto_me);

		if (readtomeButton != null) {
			readtomeButton.setImageResource(R.drawable.btn_readme_selector);
		}
		stopAudioPlayback();
		PrefrenceUtils.setEnglish(true);
		PrefrenceUtils.setFrench(false);
		PrefrenceUtils.setSpanish(false);
		PrefrenceUtils.setArabic(false);
	}

	/* Method to Play sound from assets folder */
	private void playSound(String fileName) {
		// Only plays when the sound preference is on. The shared mp is reset first so that it can
		// take a new data source on each call, and prepare runs synchronously because the asset is
		// local.
		if (PrefrenceUtils.isSoundOn()) {
			try {
				AssetFileDescriptor descriptor = this.getAssets().openFd(
						fileName);
				mp.reset();
				mp.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				mp.prepare();
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/* Opens the video URL in an external player */
	private void startVideo(String videoid) {
		// setDataAndType replaces the URI given to the constructor and adds the video/mp4 type, so
		// that a video player handles the link.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoid));
		intent.setDataAndType(Uri.parse(videoid), "video/mp4");
		startActivity(intent);

	}

	/* Stop Audio playback */
	public void stopAudioPlayback() {
		// Only a task that is still running is cancelled. A finished one has already prepared
		// the stream, which stop below ends.
		if (mPlayerAsync != null
				&& mPlayerAsync.getStatus() != AsyncTask.Status.FINISHED
				&& mPlayerAsync.getStatus() == AsyncTask.Status.RUNNING) {
			mPlayerAsync.cancel(true);
		}
		// Resets the read-to-me icon when the selected language has a recording and disables the
		// button when it does not, using the same flag rules as setArticleDetailControls.
		if (mediaPlayer != null) {
			ImageButton mReadtomebtn = (ImageButton) findViewById(R.id.btn_readto_me);
			Article article = mArticlePageAdapter.getCurrentVisibleFragment().getArticle();
			mReadtomebtn.setEnabled(true);
			if (article.presencesound1 != null
					&& article.presencesound1.equals("OUI") && PrefrenceUtils.isEnglish()) {
				if (mReadtomebtn != null) {
					mReadtomebtn.setImageResource(R.drawable.btn_readme_selector);
				}

			} else if (article.presencesound2 != null
					&& article.presencesound2.equals("OUI")
					&& PrefrenceUtils.isSpanish()) {
				if (mReadtomebtn != null) {
					mReadtomebtn.setImageResource(R.drawable.btn_readme_selector);
				}
			} else if (article.presencesound_french != null
					&& article.presencesound_french.equals("OUI")
					&& PrefrenceUtils.isFrench()) {
				if (mReadtomebtn != null) {
					mReadtomebtn.setImageResource(R.drawable.btn_readme_selector);
				}
			} else if (article.presencesound_arabic != null
					&& article.presencesound_arabic.equals("OUI")
					&& PrefrenceUtils.isArabic()) {
				if (mReadtomebtn != null) {
					mReadtomebtn.setImageResource(R.drawable.btn_readme_selector);
				}
			} else {
				if (mReadtomebtn != null) {
					mReadtomebtn.setEnabled(false);
				}
			}
			// stop and reset return the player to Idle, which setDataSource in Player requires.
			// intialStage set to true makes the next tap prepare the stream again.
			mediaPlayer.stop();
			mediaPlayer.reset();
			intialStage = true;

			playPause = false;
		}

	}

	/**
	 * Writes the current window to file as a full-quality PNG. Errors are only logged, so the
	 * caller goes on to insert the provider row either way.
	 */
	public void saveBitmap(File file) {
		View rootView = findViewById(android.R.id.content).getRootView();
		rootView.setDrawingCacheEnabled(true);
		Bitmap bitmap = rootView.getDrawingCache();

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			rootView.destroyDrawingCache();
			// The drawing cache is destroyed and its bitmap recycled only after a successful
			// write; the catch blocks only log.
			bitmap.recycle();
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}

	/*
	 * Insert the save article in DB for Non-subscribed user
	 */
	private void insertSavedArticleInDB(Article article1, File file) {
		ContentValues values = new ContentValues();
		values.put("Spanish", article1.spanish);
		values.put("French", article1.french);
		values.put("Arab", article1.arabic);
		values.put("article_fact", article1.fact);
		values.put("article_act", article1.act);
		values.put("_id", article1.articleId);
		values.put("Edition_Index", article1.editionIndex);
		values.put("Edition_Id", article1.editionId);
		values.put("Article_Text", article1.articleText);
		values.put("spanish_text", article1.spanish_text);
		values.put("french_text", article1.french_text);
		values.put("arabic_text", article1.arabic_text);
		values.put("Header1", article1.header1);
		values.put("Titre1", article1.titre1);
		values.put("Fond1", article1.fond1);
		values.put("Soustitre1", article1.soustitre1);
		values.put("Soustitre2", article1.soustitre2);
		values.put("Fond11", article1.fond11);
		values.put("Caption11", article1.caption11);
		values.put("Caption12", article1.caption12);
		values.put("Author1", article1.author1);
		values.put("Bio1", article1.bio1);
		values.put("Video1", article1.video1);
		values.put("Sound1", article1.sound1);
		values.put("Sound2", article1.sound2);

		values.put("presenceimage1", article1.presenceimage1);
		values.put("presencesound1", article1.presencesound1);
		values.put("presencesound2", article1.presencesound2);
		values.put("presencesound_french", article1.presencesound_french);
		values.put("presencesound_arabic", article1.presencesound_arabic);
		values.put("presencevideo1", article1.presencevideo1);
		values.put("Caption11_spanish", article1.caption11_spanish);
		values.put("frenchCaption", article1.french_caption);
		values.put("arabicCaption", article1.arabic_caption);
		
		values.put("poll_activated", article1.pollactivated);
		values.put("poll_url", article1.pollurl);
		values.put("editiondate", article1.editiondate);
		// The author_info value is downloaded as an image path as well as stored in its column.
		new myAsyncMainImageDownloadingTask().execute(article1.author_info);

		values.put("author_info", article1.author_info);
		values.put("Citation", article1.citation);
		new myAsyncMainImageDownloadingTask().execute(article1.articleImageUrl);
		values.put("Article_Image_Url", article1.articleImageUrl);

		// The background image is fetched only on displays at least 800 wide other than 1080. For
		// example, 800 and 1280 download it, while 720 and 1080 do not.
		if (Utils.displayWidth(sActivityInstance) >= 800 && Utils.displayWidth(sActivityInstance) != 1080) {
			new myAsyncMainImageDownloadingTask().execute(article1.articleBackgImageUrl);
		}
		values.put("Article_Image_Backg_Url", article1.articleBackgImageUrl);
		values.put("thumb_image_url", file.getAbsolutePath());
		values.put("timestamp", article1.timestamp);
		// Locally saved articles always start with no questions available.
		values.put("questions_available", "0");
		NewsOMeticApplication.getInstance().getContentResolver().insert(NewsOMeticContract.SavedArticles.CONTENT_URI, values);
	}

	/**
	 * Fetches an image with a plain GET and decodes it. It returns null on any status other than
	 * 200, on any exception (after aborting the request), or when BitmapFactory cannot decode the
	 * stream.
	 */
	private Bitmap downloadBitmap(String url) {
		// initialize the default HTTP client object
		final DefaultHttpClient client = new DefaultHttpClient();

		// forming a HttpGet request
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
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			getRequest.abort();
			Log.e("ImageDownloader", "Something went wrong while"
					+ " retrieving bitmap from " + url + e.toString());
		}

		return null;
	}

	/**
	 * Downloads one image, given as a path relative to the content base URL, and stores it under
	 * the same relative name in the saved-article folder.
	 */
	class myAsyncMainImageDownloadingTask extends
			AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void doInBackground(String... urls) {

			try {
				SAVED_ARTICLE = "Android/data/" + sActivityInstance.getPackageName() + File.separator + "Newsomatic";
				// Recreates the folder if it is missing before writing into it.
				if (!new File(FilePath.getAbsolutePath() + File.separator + SAVED_ARTICLE).exists()) {
					new File(FilePath.getAbsolutePath() + File.separator + SAVED_ARTICLE).mkdirs();
				}
				System.out.println("params[0]:::::::::::::::::::;"+urls[0]);
				Bitmap bitma = null;
				// A null path skips the download.
				if (urls[0] !=null) {
					URL pdfurl = new URL("https://kidsnews.example/dynamicv2/content/" + urls[0]);
				
					bitma = downloadBitmap(pdfurl.toString());
					
					// childFile refuses a path that resolves outside the folder, such as one
					// starting with ../, by throwing FileNotFoundException, which the IOException
					// catch logs.
					File f1 = childFile(new File(FilePath.getAbsolutePath() + File.separator + SAVED_ARTICLE), urls[0]);
					// The file is created even when the download returned null, in which case it
					// is left empty.
					FileOutputStream f = new FileOutputStream( f1);
					if (bitma != null) {
						bitma.compress(Bitmap.CompressFormat.PNG, 100, f);
					}
					f.flush();
					f.close();
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the save dialog. When several downloads run, the first to finish closes it
			// and the rest find it already gone.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
		}
	}

	/**
	 * Print path for devices before KitKat. It downloads the cover, builds a PDF of the cover and
	 * plain text with iText, and opens it in ArticlePrintActivity.
	 */
	class printImageDownload extends AsyncTask<Article, Void, Void> {

		private Article article;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(sActivityInstance, "", "Cloud printing in progress.");
			progressDialog.setCancelable(false);
		}

		protected Void doInBackground(Article... params) {
			try {
				PRINT_FOLDER = "Android/data/" + sActivityInstance.getPackageName() + File.separator + "Print";
				// Deletes the whole print folder first, so only this article's cover is in it.
				DeleteRecursive(new File(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER));
				if (!new File(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER).exists()) {
					new File(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER).mkdirs();
				}
				article = params[0];
				if (params[0] != null) {
					URL pdfurl = new URL("https://kidsnews.example/dynamicv2/content/" + article.printcover);
					
					Bitmap bitma = downloadBitmap(pdfurl.toString());

					File f1 = childFile(new File(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER), article.printcover);
					FileOutputStream f = new FileOutputStream(f1);
					if (bitma != null) {
						bitma.compress(Bitmap.CompressFormat.PNG, 100, f);
					}
					f.flush();
					f.close();
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Fills the template placeholders with the print fields from ArticlePrintAsync. The
			// replacements run in order over the growing string.
			String data = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html><head></head><body><div id=\"menu\"><h2 align=\"center\">Heading</h2><hr size=\"2\" align=\"left\" color=\"#718299\"><br><p align=\"center\"><i>Subtitle</i></p><br><div id=\"imageId\" align=\"center\"></div><br><p align=\"center\"><font color=\"#373434\">ImageDescription</font></p><br><p>DetailDescriptionText</p><br><p><i>Citation</i></p></div></body></html>"
					.replace("Heading", article.printheader).replace("Subtitle", article.printsubheader)
					.replace("DetailDescriptionText", article.printbody).replace("Citation", article.printcitation);
			
			// Html.fromHtml drops the tags, so the PDF paragraph is plain text without headings or
			// italics.
			String htmlString = Html.fromHtml(data).toString();		
			
			// Reads back the cover that doInBackground saved, under the same folder and name.
			Bitmap bitmap = BitmapFactory.decodeFile(FilePath.getAbsolutePath() + File.separator + PRINT_FOLDER + "/" + article.printcover);
			byte[] byteArray = null ;
			 try {
	                ByteArrayOutputStream blob = new ByteArrayOutputStream();
	                bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
	                byteArray = blob.toByteArray();
	                blob.flush();
	                blob.close();
	            } catch (Exception e) {
	                Log.e("MSG", e.getLocalizedMessage());
	            }
			Document document = new Document();
			try {
				// The PDF is named after printheader at the root of external storage; childFile
				// rejects a header that would point outside that folder.
				PdfWriter.getInstance(document, new FileOutputStream(childFile(Environment.getExternalStorageDirectory(), article.printheader)));
				// open the document
				document.open();
				try {
					// A cover that failed to download is left out, and the text is printed alone.
					if (byteArray != null) {
						Image bmImage = Image.getInstance(byteArray);
						// Scaled to 320 by 200, the same size as the image in the WebView print
						// template.
						bmImage.scaleAbsolute(320f, 200f);// width, height
						bmImage.setAlignment(5);
						document.add(bmImage);
					}
					
					document.add(new Paragraph(htmlString));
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
			// Closing the document finishes writing the PDF before the viewer is started.
			document.close();
			// The viewer receives the same path as a file URI, with printheader as its title.
			File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + article.printheader);
			Uri uri = Uri.fromFile(file);
			Intent pdfIntent = new Intent(sActivityInstance, ArticlePrintActivity.class);
			pdfIntent.setDataAndType(uri, "application/pdf");
			pdfIntent.putExtra("title", article.printheader);
			startActivity(pdfIntent);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * First step of the logged-in save. It downloads the user's server-saved list and starts
	 * CommitArticle only if the article is not already in it.
	 */
	public class VerifyUser extends AsyncTask<Void, Void, Boolean> {
		/*
		 * Executor exector for making api request
		 */
		APIExecutor apiExecutor;
		private String resp;
		int exception = 0;
		UserTokenResponse userResponse = new UserTokenResponse();
		private String mVUArticleid;
		private String mVUEditionid;

		public VerifyUser(String articleid, String editionid) {
			mVUArticleid = articleid;
			mVUEditionid = editionid;
			// Strips the Edition prefix so the id compares equal to the server's edition ids; for
			// example, Edition 12 becomes 12.
			mVUEditionid = mVUEditionid.replace("Edition ", "");
		}

		User2 user;
		private List<Article> articles;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			// exector for making api request
			apiExecutor = new APIExecutor(getApplicationContext());

			Map<String, String> param = new LinkedHashMap<String, String>();
			try {
				param = new LinkedHashMap<String, String>();
				param.put("token", PrefrenceUtils.getLoginToken());

				articles = new ArrayList<Article>();

				// Fetches user info with the login token; the saved_articles list of the response
				// drives the duplicate check.
				userResponse = (UserTokenResponse) apiExecutor.executeAndGet(APIConstants.NewsApiTypes.USER_INFO.url, param, new User2Handler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.USER_INFO), APIExecutor.RequestType.GET);
				articles = userResponse.getUserValues().saved_articles;

				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				user = null;
				articles = null;
			} finally {
				apiExecutor.release();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// onPostExecute goes by articles, not by success; a failure leaves articles null and
			// ends in the error toast. A match on both the article id text and the edition id
			// means the article is already saved.
			if (articles != null) {

				boolean isQuery = true;
				for (int i = 0; i < articles.size(); i++) {
					String mDBArticleid = String.valueOf(articles.get(i).articleId);
					String mDBEdition = articles.get(i).editionId;
					if (mDBArticleid.equals(mVUArticleid) && mDBEdition.equals(mVUEditionid)) {
						isQuery = false;
					}
				}
				if (isQuery) {
					new CommitArticle(mVUArticleid, mVUEditionid).execute();
				} else {
					Toast.makeText(sActivityInstance, "Article already saved", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					Log.e("PROGRESS", "DISMISS 3");

				}
			} else {
				Toast.makeText(sActivityInstance, "Save Article Error", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
				Log.e("PROGRESS", "DISMISS 4");
			}

		}

	}



	/**
	 * Fetches the server-saved list to set mArticleSize and to decide whether the save button is
	 * on for the article it was created for.
	 */
	public class SavedArticleHandler extends AsyncTask<Void, Void, Boolean> {
		/*
		 * Executor exector for making api request
		 */
		APIExecutor apiExecutor;
		int exception = 0;
		UserTokenResponse userResponse = new UserTokenResponse();
		private String articleid;
		private String mEditionid;
		View mButton;

		public SavedArticleHandler(String articleid, String mEditionid, View mButton) {
			this.articleid = articleid;
			// Stores the edition without its Edition prefix so it matches the server's edition
			// ids.
			this.mEditionid = mEditionid.replace("Edition ", "");
			this.mButton = mButton;

		}

		User2 user;
		private List<Article> articles;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			// exector for making api request
			apiExecutor = new APIExecutor(getApplicationContext());

			Map<String, String> param = new LinkedHashMap<String, String>();
			try {
				param = new LinkedHashMap<String, String>();
				param.put("token", PrefrenceUtils.getLoginToken());

				userResponse = (UserTokenResponse) apiExecutor.executeAndGet(APIConstants.NewsApiTypes.USER_INFO.url, param, new User2Handler(NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.USER_INFO), APIExecutor.RequestType.GET);
				articles = userResponse.getUserValues().saved_articles;

				success = true;
			} catch (APIHandlingException e) {
				e.printStackTrace();
				exception = 1;
				success = false;
				user = null;
			}

			catch (IOException e) {
				e.printStackTrace();
				exception = 2;
				success = false;
				user = null;
			} finally {
				apiExecutor.release();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (articles != null) {
				// Counts the article about to be saved; for example, 4 saved articles give 5.
				mArticleSize = articles.size() + 1;
				// The user may have swiped during the request, so the button is touched only if
				// the article is still the visible one.
				if (mButton != null && articleid.equals(String.valueOf(mArticlePageAdapter.getCurrentVisibleFragment().getArticle().articleId))) {
					boolean isQuery = true;
					for (int i = 0; i < articles.size(); i++) {
						String mDBArticleid = String.valueOf(articles.get(i).articleId);
						String mDBEdition = articles.get(i).editionId;
						if (mDBArticleid.equals(articleid) && mDBEdition.equals(mEditionid)) {
							isQuery = false;
						}
					}
					if (!isQuery) {
						mButton.setEnabled(false);
					} else {
						mButton.setEnabled(true);
					}
				}
			} else {
				mButton.setEnabled(true);
			}

		}
	}

	/**
	 * Uploads a save as a multipart POST holding the login token, the edition, the article and
	 * mIcon encoded as Base64 PNG.
	 */
	private class CommitArticle extends AsyncTask<Void, Void, Boolean> implements APIConstants {
		APIExecutor apiExecutor;
		int exception = 0;
		UserTokenResponse userResponse = new UserTokenResponse();
		private final String mCMArticleid;
		private final String mCMEditionid;

		public CommitArticle(String articleid, String editionid) {
			this.mCMArticleid = articleid;
			this.mCMEditionid = editionid;

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			apiExecutor = new APIExecutor(getApplicationContext());
			
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://api.kidsnews.example/dynamicv2/content/files/send_saved_article.php");

				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("token", new StringBody(PrefrenceUtils.getLoginToken()));
				entity.addPart("edition", new StringBody(mCMEditionid));
				entity.addPart("article", new StringBody(mCMArticleid));
				entity.addPart("preview", new StringBody(encodeTobase64(mIcon)));
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);

				// Reads and drops the response body; success means only that the request finished
				// without throwing.
				EntityUtils.toString(response.getEntity());
				success = true;
			} catch (Exception e1) {
				e1.printStackTrace();
				success = false;
			} finally {
				apiExecutor.release();
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				// Disables save only if the saved article is still on screen; the dialog closes
				// either way.
				if (mCMArticleid.equals(String.valueOf(mArticlePageAdapter. getCurrentVisibleFragment().getArticle().articleId))) {

					ImageButton mSaveBtn = (ImageButton) findViewById(R.id.btn_save);
					if (mSaveBtn != null) {
						mSaveBtn.setEnabled(false);
					}
				}
				progressDialog.dismiss();
			} else {
				Toast.makeText(sActivityInstance, "Save Article Error", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * Encodes a bitmap as full-quality PNG in Base64. Base64.DEFAULT wraps the output into lines.
	 */
	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/**
	 * Shows the "already saved" or "saved article limit reached" dialog.
	 */
	
	private void saveArticleDialoge(String key) {
		
		final Dialog dialog = new Dialog(this,R.style.fullHeightDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.saved_dailog_popup);
		TextView mText =  (TextView) dialog.findViewById(R.id.saved_limit_text);
		SAutoBgButton mOkbtn = (SAutoBgButton) dialog.findViewById(R.id.saved_limit_ok_btn);
		SAutoBgButton mYesbtn = (SAutoBgButton) dialog.findViewById(R.id.saved_limit_yes_btn);
		SAutoBgButton mNombtn = (SAutoBgButton) dialog.findViewById(R.id.saved_limit_no_btn);
		if (key.equals("alreadysaved")) {
			mText.setText(R.string.save_msg);
			mNombtn.setVisibility(View.GONE);
			mYesbtn.setVisibility(View.GONE);
		}else {
			mText.setText(R.string.save_limit_msg);
			mOkbtn.setVisibility(View.GONE);
		}
		dialog.setCancelable(true);
		mOkbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		mNombtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		// Yes opens UserActivity on tab 3.
		mYesbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(sActivityInstance, UserActivity.class);
				intent.putExtra("currentTab", 3);
				sActivityInstance.startActivity(intent);
				dialog.dismiss();

			}
		});
		dialog.show();
	}


	/**
	 * Print the document/ webpage using print manager
	 */

	@SuppressLint("SetJavaScriptEnabled")
	private void doWebViewPrint(Article article) {
		String sample = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html>"
				+ "<head>"
				+ "<title>News-O-Matic</title><link type=\"text/css\" rel=\"stylesheet\" href=\"9781581105186.css\"/>"
				+ "<link rel=\"stylesheet\" type=\"application/vnd.adobe-page-template+xml\" href=\"page-template.xpgt\"/>"
				+ "<style type = \"text/css\">p{font-size:20px;margin:-15px 0 10px 0;}body {overflow: hidden;width: 98%;overflow: none;background-color:transparent;}#bloc { width: 100%;    height:auto;   margin: 0px 0px 0px 0px;   overflow:none;}.textearticle {font-family:\"Helvetica\"; font-size:18pt;  font-weight:normal; color:#0000;}.black_overlay{    display: none;    position: fixed;    top: 0%;    left: 0%;    width: 100%;    height: 100%;    background-color: black; z-index:1001;    -moz-opacity: 0.8;    opacity:.80;    filter: alpha(opacity=80);}.word1 {    display:none;    position: absolute;    position:fixed;top: 50%;  left: 50%;        height: 80px;    border: 6px solid black;border-radius: 8px;    background-color: white;    z-index:1002;    overflow: auto;}.word2 {    display:none;    position: absolute;    position:fixed;top: 50%;   left: 50%;    height: 80px;    border: 6px solid black;border-radius: 8px;    background-color: white;    z-index:1002;    overflow: auto;}.word3 {    display:none;    position: absolute;    position:fixed;top: 50%;   left: 50%;    height: 80px;    border: 6px solid black;border-radius: 8px;    background-color: white;    z-index:1002;    overflow: auto;}.word4 {    display:none;    position: absolute;    position:fixed;top: 50%;   left: 50%;height: 80px;    border: 6px solid black;    border-radius: 8px;    background-color: white;    z-index:1002;    overflow: auto;}a:visited{    color: blue!important;}"
				+ "</style>"
				+ "</head><body><br><br>"
				+ "<div id=\"menu\"><h2 align=\"center\">Heading</h2><hr size=\"2\" align=\"left\" color=\"#718299\"><br>"
				+ "<p align=\"center\"><i>Subtitle</i></p><br>"
				+ "<div id=\"imageId\" align=\"center\"><img src=\"ImageURL\" alt=\"W3Schools.com\" width=\"320\" height=\"200\"></div>"
				+ "<br><p align=\"center\"><font color=\"#373434\"></font></p><br>" 
				+ "<p>DetailDescriptionText</p><br><p><i>Citation</i></p></div>"
				+ "</body></html>";
		// The cover is inserted as an absolute URL because the page has no base URL. For example,
		// a printcover of covers/a.png becomes the content base URL followed by covers/a.png.
		String data = sample.replace("Heading", article.printheader).replace("Subtitle", article.printsubheader).replace("ImageURL", "https://kidsnews.example/dynamicv2/content/" + article.printcover)
		.replace("DetailDescriptionText", article.printbody).replace("Citation", article.printcitation);

		mWebView = new WebView(sActivityInstance);

		mWebView.setWebViewClient(new WebViewClient() {
			// Returning false lets the WebView load links itself instead of passing them to
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "page finished loading " + url);
				// The print job needs the finished page. The field keeps the WebView referenced
				// until here, then drops it.
				createWebPrintJob(view);
				mWebView = null;
			}
		});

		mWebView.loadDataWithBaseURL(null, data, "text/HTML", "UTF-8", null);
	}

	/**
	 * Prints through the system PrintManager with the WebView's own adapter and default
	 * attributes, under a job name built from the app name plus Document.
	 */
	private void createWebPrintJob(WebView webView) {
		// Get a print manager instance
		PrintManager printManager = (PrintManager) sActivityInstance.getSystemService(Context.PRINT_SERVICE);

		// Get a print adapter instance
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		// Create a print job with name and adapter instance
		String jobName = getString(R.string.app_name) + " Document";
		printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
	}

	/**
	 * Async Task in for Print API request
	 */
	private class ArticlePrintAsync extends AsyncTask<Article, Void, Boolean> {
		int exception = 0;
		private Article article;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(sActivityInstance, "", "");
			progressDialog.setCancelable(false);
		}


		@Override
		protected Boolean doInBackground(Article... params) {
			boolean success = false;
			final APIExecutor exector;

			ArticleResponse response = null;
			// exector for making api request
			exector = new APIExecutor(NewsOMeticApplication.getInstance());
			article = params[0];

			Map<String, String> arg = new LinkedHashMap<String, String>();

			try {
				arg.put("article", Integer.toString(article.articleId));
				arg.put("edition", Integer.toString(article.editionIndex));

				// The grade field carries the selected language when the article offers it, and
				// otherwise the user's grade. For example, with Spanish selected and spanish=oui
				// it sends spanish.
				if (article.spanish != null && article.spanish.equals("oui") && PrefrenceUtils.isSpanish()) {
					arg.put("grade", "spanish");
				} else if (article.french != null	&& article.french.equals("oui") && PrefrenceUtils.isFrench()) {
					arg.put("grade", "french");
				} else if (article.arabic != null && article.arabic.equals("oui") && PrefrenceUtils.isArabic()) {
					arg.put("grade", "arabic");
				} else {
					arg.put("grade", PrefrenceUtils.getGrade());
				}
				arg.put("device", "android_tablet");
				arg.put("media", "print");

				// The token is sent only when one is stored.
				if (PrefrenceUtils.getLoginToken()!=null && PrefrenceUtils.getLoginToken().toString().length()>0) {
					arg.put("token", PrefrenceUtils.getLoginToken());
				}
				// An edition index of -1 means the current edition. For example, article 3 uses
				// /files/article3.php when the index is -1 and /files/article3past.php otherwise.
				if (article.editionIndex == -1) {
					response = (ArticleResponse) exector.executeAndGet("/files/article" + article.articleId + ".php", arg, new PrintValuesHandler(
							NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.CURRENT_EDITION),	APIExecutor.RequestType.GET);


				} else {
					response = (ArticleResponse) exector.executeAndGet("/files/article" + article.articleId+ "past.php", arg, new PrintValuesHandler(
							NewsOMeticApplication.getInstance(), APIConstants.NewsApiTypes.CURRENT_EDITION), APIExecutor.RequestType.GET);
				}

				article.printbody = response.getArticleValues().printbody;
				article.printcover = response.getArticleValues().printcover;
				article.printcitation = response.getArticleValues().printcitation;
				article.printheader = response.getArticleValues().printheader;
				article.printsubheader = response.getArticleValues().printsubheader;
				article.printcaption11 = response.getArticleValues().printcaption11;
				article.printcaption11_spanish = response.getArticleValues().printcaption11_spanish;
				article.printfrench_caption = response.getArticleValues().printfrench_caption;
				article.printarabic_caption = response.getArticleValues().printarabic_caption;
				article.printspanish = response.getArticleValues().printspanish;
				article.printfrench = response.getArticleValues().printfrench;
				article.printarabic = response.getArticleValues().printarabic;
				article.printcaption12 = response.getArticleValues().printcaption12;
				success = true;
			} catch (APIHandlingException e) {
				e.printStackTrace();
				// Check Http status code
				if (e.getStatusCode() == 401) {
					exception = 401;
					success = false;
				} else {
					exception = 1;
					success = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				exception = 2;
				success = false;
			} catch (Exception e) {
				// Any other exception leaves exception at 0, which onPostExecute ignores, so the
				// user sees no alert.
				e.printStackTrace();
			} finally {

				exector.release();
			}
			return success;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On success, the Android version picks between WebView printing and the PDF path.
			if (success != null && success) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					doWebViewPrint(article);
				} else {
					new printImageDownload().execute(article);
				}

			}else {
				switch (exception) {
				case 1:
					((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
					break;
				case 2:
					((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
					break;
				case 401:
					// Clears the stored token before asking the user to log in again; the dialog
					// opens LoginActivity, reordered to the front if it already exists.
					PrefrenceUtils.saveLoginToken(null);
					((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), getString(R.string.login_error), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(sActivityInstance, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							sActivityInstance.startActivity(intent);
						}
					});
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Resolves name inside dir and throws FileNotFoundException when the canonical result is not
	 * below dir. For example, sub/a.png is accepted, while ../a.png resolves to dir's parent and
	 * is refused. I/O errors while resolving are reported the same way.
	 */
	private static File childFile(File dir, String name) throws FileNotFoundException {
		File file = new File(dir, name);
		try {
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				throw new FileNotFoundException(name);
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new FileNotFoundException(name);
		}
		return file;
	}

	/**
	 * Deletes depth first, because File.delete removes only empty directories. A path that does
	 * not exist is left as it is.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();

	}

	/**
	 * Returns a BitmapDrawable's own bitmap as it is. Any other drawable is drawn into a new
	 * ARGB_8888 bitmap of its intrinsic size. A drawable with no intrinsic size, such as a
	 * ColorDrawable, which reports -1, gets a 1 by 1 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			if (((BitmapDrawable) drawable).getBitmap() != null) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
		}

		Bitmap bitmap;
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			// Single color bitmap will be created of 1x1 pixel
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Prepares the read-aloud stream off the main thread. It runs only while intialStage is true,
	 * when mediaPlayer is Idle after a reset.
	 */
	class Player extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... strings) {
			Boolean prepared = false;
			try {
				mediaPlayer.setDataSource(strings[0]);
				// Completion returns everything to the start state, so the next tap prepares the
				// stream again.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						intialStage = true;
						playPause = false;
						ImageButton mPlayBtn = (ImageButton) findViewById(R.id.btn_readto_me);

						if (mPlayBtn != null) {
							mPlayBtn.setImageResource(R.drawable.btn_readme_selector);
						}

						mediaPlayer.stop();
						mediaPlayer.reset();

					}

				});
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						ImageButton mPlayBtn = (ImageButton) findViewById(R.id.btn_readto_me);

						if (mPlayBtn != null) {
							mPlayBtn.setImageResource(R.drawable.btn_readme_selector);
						}

						mediaPlayer.stop();
						mediaPlayer.reset();
						intialStage = true;
						playPause = false;

						return true;
					}
				});
				// might take long! (for buffering, etc)
				mediaPlayer.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				Log.d("IllegarArgument", e.getMessage());
				prepared = false;
				e.printStackTrace();
			} catch (SecurityException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IOException e) {
				prepared = false;
				e.printStackTrace();
			}
			return prepared;
		}

		@Override
		protected void onPostExecute(Boolean prepared) {
			super.onPostExecute(prepared);
			Log.d("Prepared", "//" + prepared);
			if (!prepared) {
				// As on a playback error, the player goes back to Idle and the button to play, so
				// the next tap prepares the stream again.
				mediaPlayer.reset();
				playPause = false;
				ImageButton mPlayBtn = (ImageButton) findViewById(R.id.btn_readto_me);
				if (mPlayBtn != null) {
					mPlayBtn.setImageResource(R.drawable.btn_readme_selector);
				}
				return;
			}
			// A pause tapped while the stream prepared leaves it prepared and not started.
			if (playPause) {
				mediaPlayer.start();
			}
			// Marks the stream as prepared, so later taps resume it rather than preparing again.
			intialStage = false;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Pager adapter for a five-article carousel with a wrap page at each end, and the one place
	 * that learns which fragment is visible.
	 */
	public static class DetailPagerAdapter extends FragmentPagerAdapter {

		private DetailFragment currentFrag;
		private int editionIndex;
		private String editionId;
		private DetailActivity activity;

		public DetailPagerAdapter(FragmentManager fm, DetailActivity activity, int article, int editionIndex, String editionId) {
			super(fm);
			this.editionIndex = editionIndex;
			this.editionId = editionId;
			this.activity = activity;
		}

		@Override
		public Fragment getItem(int position) {
			int position1 = 0;
			// Maps pages to article indexes: 1 to 5 give 0 to 4, page 0 gives 4 and page 6 falls
			// through to 0. For example, page 0 shows the same article as page 5.
			if (position > 0 && position <= 5) {
				position1 = position - 1;
			} else {
				if (position == 0) {
					position1 = 4;
				}
			}

			// Passes the article number counting from one, the edition and the index counting from
			// zero.
			return DetailFragment.newInstance(position1 + 1, editionIndex, editionId, position1);

		}

		/**
		 * Null until the first setPrimaryItem call, so callers that use it before the pager has
		 * laid out a page fail.
		 */
		public DetailFragment getCurrentVisibleFragment() {
			return currentFrag;
		}

		@Override
		public int getCount() {
			// Five articles plus the two wrap pages.
			return NUM_ITEMS + 2;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// ViewPager calls setPrimaryItem repeatedly for the same page, so this check makes
			// resetViewsStateOnSwipe run only once per new page.
			if (currentFrag != null && currentFrag.equals(object))
				return;
			currentFrag = (DetailFragment) object;
			
			activity.resetViewsStateOnSwipe(currentFrag);
		}

	}
}
