/*
 * Shows a puzzle picture and its back picture, then turns the picture into a 5 by 4 puzzle mat
 * when the phone is shaken. Online, onCreate starts MyAsyncTask, which posts to a server endpoint
 * chosen by edition, parses a JSON array of image URL pairs, saves them and hands them to
 * puzzleImageLoader. Offline, the URLs saved by the last fetch are used instead. puzzleImageLoader
 * loads and rescales both bitmaps, and PuzzleImageDownloaded turns true once the front one is
 * shown. That flag gates both the shake handler and the next puzzle button, while onshakeflag lets
 * only one mat be built per puzzle. Views and the bitmap are static so that the static
 * setPuzzleLayout and path can reach them.
 */
package com.prirovo.newsomatic.schoolpro.puzzle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.prirovo.newsomatic.schoolpro.BaseActivity;
import com.prirovo.newsomatic.schoolpro.HomeActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.puzzle.ShakeEventListener.OnShakeListener;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.SoundManager;
import com.prirovo.newsomatic.schoolpro.utils.SoundManager.Sounds;
import com.prirovo.newsomatic.schoolpro.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleSelectActivity extends BaseActivity implements
		APIConstants {
	/**
	 * Static views point at whichever instance ran onCreate last; setPuzzleLayout depends on them
	 * being set.
	 */
	private static ImageView mPuzzleImage;
	private static ImageView mShakeLeftImage;
	private static ImageView mShakeRightImage;
	private ImageButton mNextpuzzle;
	private RelativeLayout mPuzzleLayout;
	private static Bitmap puzzleimage;
	private static MatView mMatView;
	private static RelativeLayout mPuzzleViewLayout;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	private int mEdition;
	private ImageView mPuzzleLoader;
	private DisplayImageOptions mOptionsImage;
	private MyAsyncTask mPuzzleAsync;
	private int playId;
	private ImageView mBack,mCloseBtn,zigsawBackImage;
	/**
	 * Front and back image URLs, taken from preferences offline or from the JSON reply; a null in
	 * either one means there is nothing to show.
	 */
	private String image=null,image2=null;
	private Bitmap puzzleBackImage=null;
	/**
	 * PuzzleImageDownloaded becomes true only after the front bitmap is scaled and set;
	 * onshakeflag becomes true after a mat is attached and is cleared by next puzzle.
	 */
	private boolean onshakeflag=false,PuzzleImageDownloaded=false;
	/**
	 * Filled at the end of onCreate and read by path; the external one stays null when
	 * getExternalCacheDir returns null.
	 */
	private static String externalCachePath,internalCachePath;
	
	@Override
	public void onStart() {
		super.onStart();
		// Both sounds are loaded on every start, but onDestroy unloads only the shake sound.
		SoundManager.getInstance(sActivityInstance.getApplicationContext())
				.loadSound(Sounds.NEWSOMETIC_PUZZLE_SHAKE, R.raw.puzzle_shake);
		SoundManager
				.getInstance(sActivityInstance.getApplicationContext())
				.loadSound(Sounds.NEWSOMETIC_PUZZLE_COMPLETE, R.raw.puzzle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selector);
		// -1 when the intent carries no edition, which makes MyAsyncTask use the current puzzle
		// endpoint instead of the past-edition one.
		mEdition = getIntent().getIntExtra("edition", -1);
		mPuzzleImage = (ImageView) findViewById(R.id.zigsaw_image);
		mBack = (ImageView) findViewById(R.id.back_btn);
		mCloseBtn = (ImageView) findViewById(R.id.close_btn);
		mShakeLeftImage = (ImageView) findViewById(R.id.shake_left_img);
		mShakeRightImage = (ImageView) findViewById(R.id.shake_right_img);
		mPuzzleLayout = (RelativeLayout) findViewById(R.id.zigsaw_puzzle_layout);
		mPuzzleLoader = (ImageView) findViewById(R.id.puzzle_loader);
		mNextpuzzle = (ImageButton) findViewById(R.id.next_puzzle);
		zigsawBackImage=(ImageView) findViewById(R.id.zigsaw_back_image);
		
		// Without a connection the activity falls back to the URL pair saved by the last
		// successful fetch, and it alerts if none was ever saved.
		if (Utils.isConnectingToInternet(sActivityInstance)) {
			mPuzzleAsync = new MyAsyncTask();
			mPuzzleAsync.execute();
		} else {
			image=PrefrenceUtils.getPuzzleImage1();
			image2=PrefrenceUtils.getPuzzleImage2();
			if(image==null||image2==null)
			{
				((BaseActivity)(sActivityInstance)).ExceptionAlert(
						getString(R.string.network_error),
						getString(R.string.low_network_error));
			}
			else
			{
			// The loader's callbacks touch this activity's views, so nothing is started once it is
			// destroyed.
			if(!sActivityInstance.isDestroyed()){
				puzzleImageLoader(image,image2);
			}
			}		
		}
		mOptionsImage = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();

		mPuzzleViewLayout = (RelativeLayout) findViewById(R.id.puzzleView_layout);
		// Inflated with no parent because loadPuzzleData attaches it to mPuzzleViewLayout. Next
		// puzzle inflates a fresh one after clearing mPuzzleViewLayout.
		mMatView = (MatView) getLayoutInflater().inflate(R.layout.puzzle_layout,
				null);
		mNextpuzzle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignored until the current front image has finished, and the flag is cleared
				// first, so further taps during the reload do nothing.
				if (Utils.isConnectingToInternet(sActivityInstance)&&PuzzleImageDownloaded) {
					PuzzleImageDownloaded=false;
					puzzleimage = null;
					mPuzzleLayout.setVisibility(View.GONE);
					mPuzzleLoader.setVisibility(View.VISIBLE);
					mShakeLeftImage.setVisibility(View.VISIBLE);
					mShakeRightImage.setVisibility(View.VISIBLE);
					// The old mat is removed and a new unparented MatView is inflated, so that
					// loadPuzzleData can attach it without the view already having a parent.
					mPuzzleViewLayout.removeAllViews();
					mMatView = (MatView) getLayoutInflater().inflate(
							R.layout.puzzle_layout, null);
					mPuzzleAsync = new MyAsyncTask();
					mPuzzleAsync.execute();
					// Re-enables shaking for the puzzle being fetched; shaking still waits for
					// PuzzleImageDownloaded.
					onshakeflag=false;
				}
			}
		});

		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(sActivityInstance, HomeActivity.class);
				// CLEAR_TOP brings back an existing HomeActivity and finishes the activities
				// stacked above it.
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				sActivityInstance.startActivity(in);
			}
		});
		mCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new OnShakeListener() {
			public void onShake() {
				// A shake plays its sound and builds the mat only once per puzzle, and only after
				// the front image is ready.
				if (!onshakeflag&&PuzzleImageDownloaded) {
					playId=SoundManager
							.getInstance(
									sActivityInstance
											.getApplicationContext()).playSound(
									Sounds.NEWSOMETIC_PUZZLE_SHAKE, 1.0f);
					mShakeLeftImage.setVisibility(View.GONE);
					mShakeRightImage.setVisibility(View.GONE);
					mPuzzleImage.setVisibility(View.GONE);

					loadPuzzleData();
				}
			}
		});
		// getExternalCacheDir can return null when external storage is unavailable, so the path is
		// stored only when present.
		if (this.getExternalCacheDir() != null)
			externalCachePath=this.getExternalCacheDir().getAbsolutePath();
		internalCachePath=this.getCacheDir().getAbsolutePath();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shakes are sensed only between onResume and onPause, at the UI sampling rate.
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		// Add the following line to unregister the Sensor Manager onPause
		mSensorManager.unregisterListener(mSensorListener);
		super.onPause();
	}

	/**
	 * Both loads run asynchronously and independently. A failed or cancelled load leaves its
	 * handler empty, so PuzzleImageDownloaded stays false and neither shaking nor next puzzle
	 * responds.
	 */
	private void puzzleImageLoader(String image,String image2) {
		ImageLoader.getInstance().displayImage(image, mPuzzleImage, mOptionsImage, new ImageLoadingListener() {		
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				puzzleimage = loadedImage;
				try {
				if(puzzleimage != null){
					mPuzzleLoader.setVisibility(View.GONE);
					mPuzzleLayout.setVisibility(View.VISIBLE);
					mPuzzleImage.setVisibility(View.VISIBLE);
					
					System.out.println("puzzleimage.getWidth():::::::::::::::::::::::::::"+puzzleimage.getWidth());
					System.out.println("puzzleimage.getWidth():::::::::::::::::::::::::::"+puzzleimage.getHeight());
					System.out.println("Utils.displayHeight(sActivityInstance):::::::::::::;;;;"+Utils.displayHeight(sActivityInstance));
					System.out.println("Utils.displayHeight(sActivityInstance):::widht::::::::::;;;;"+Utils.displayWidth(sActivityInstance));
					// Growth depends on screen size. Screens wider than 800 whose height is not
					// 1080 use one of the three inner rules; all other screens add the dimension
					// resources divided by density.
					if(Utils.displayWidth(sActivityInstance)>800&&Utils.displayHeight(sActivityInstance)!=1080)
					{
						if(Utils.displayHeight(sActivityInstance)==768)
						{
							// Fixed pixel growth: a 600x400 bitmap becomes 1080x890.
							puzzleimage = Bitmap.createScaledBitmap(puzzleimage
									, puzzleimage.getWidth()+480, puzzleimage.getHeight()+490 , false);
						}
						else if(Utils.displayHeight(sActivityInstance)==800&&Utils.displayWidth(sActivityInstance)==1280){
							System.out.println("(int)(getResources().getDimension(R.dimen.image_width_incre)):::::::::::;======"+(int)(getResources().getDimension(R.dimen.image_width_incre)));
							// For an 800x1280 screen the dimension values are added in full
							// pixels, without dividing by density.
							puzzleimage = Bitmap.createScaledBitmap(puzzleimage
									,puzzleimage.getWidth()+(int)(getResources()
											.getDimension(R.dimen.image_width_incre)), puzzleimage.getHeight()+(int)(getResources()
													.getDimension(R.dimen.image_height_incre)), false);
						}
						else
						{
							// The dimension is truncated before it is divided by density, and the
							// sum is truncated again. With a 300 pixel width, 201 pixels and
							// density 2.0, this gives 300 + 100.5 = 400.5, which becomes 400.
							puzzleimage = Bitmap.createScaledBitmap(puzzleimage
								,(int) (puzzleimage.getWidth()+(int)
										(getResources().getDimension(R.dimen.image_width_incre))/getResources().getDisplayMetrics().density),
										 (int)(puzzleimage.getHeight()+(int)
												 (getResources().getDimension(R.dimen.image_height_incre))/getResources().getDisplayMetrics().density), false);
						}
					}
					else
					{
					// Truncation happens after the division. With a 300 pixel width, 201 pixels
					// and density 2.0, (int)100.5 = 100, giving 400.
					puzzleimage = Bitmap.createScaledBitmap(puzzleimage
							, puzzleimage.getWidth()
							+(int)(getResources().getDimension(R.dimen.image_width_incre)/getResources().getDisplayMetrics().density)
							, puzzleimage.getHeight()
							+(int)(getResources().getDimension(R.dimen.image_height_incre)/getResources().getDisplayMetrics().density)
							, false);
					}
					// This scaled bitmap is the one loadPuzzleData cuts into the mat.
					mPuzzleImage.setImageBitmap(puzzleimage);  
					// Set only after scaling succeeds; an exception in the block leaves the flag
					// false.
					PuzzleImageDownloaded=true;
				}
				
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
		});
		ImageLoader.getInstance().displayImage(image2, zigsawBackImage, mOptionsImage, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The back image follows the same branches except for the inner one. On wide
				// screens other than those 768 high, it adds the dimension values in full pixels,
				// whatever the width.
				puzzleBackImage = loadedImage;
				try {
					if(puzzleBackImage != null){
						if(Utils.displayWidth(sActivityInstance)>800&&Utils.displayHeight(sActivityInstance)!=1080)
						{
							if(Utils.displayHeight(sActivityInstance)==768)
							{
								puzzleBackImage = Bitmap.createScaledBitmap(puzzleBackImage
										, puzzleBackImage.getWidth()+480, puzzleBackImage.getHeight()+490 , false);
							}
							else
							{
							puzzleBackImage = Bitmap.createScaledBitmap(puzzleBackImage
									,puzzleBackImage.getWidth()+(int)(getResources().getDimension(R.dimen.image_width_incre))
									, puzzleBackImage.getHeight()+(int)(getResources().getDimension(R.dimen.image_height_incre))
									, false);
							}
						}
						else
						{
						puzzleBackImage = Bitmap.createScaledBitmap(puzzleBackImage
								, puzzleBackImage.getWidth()
								+(int)(getResources().getDimension(R.dimen.image_width_incre)/getResources().getDisplayMetrics().density)
								, puzzleBackImage.getHeight()
								+(int)(getResources().getDimension(R.dimen.image_height_incre)/getResources().getDisplayMetrics().density)
								, false);
						}
						zigsawBackImage.setImageBitmap(puzzleBackImage);  
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
	}

	/**
	 * Shows the whole scaled picture again, removes the mat from its container and hides it.
	 * Because onshakeflag stays true, another shake will not rebuild the mat until next puzzle is
	 * pressed.
	 */
	public static void setPuzzleLayout() {
		mPuzzleViewLayout.setClickable(false);
		mShakeLeftImage.setVisibility(View.GONE);
		mShakeRightImage.setVisibility(View.GONE);
		mPuzzleImage.setVisibility(View.VISIBLE);
		mPuzzleImage.setImageBitmap(puzzleimage);
		mPuzzleViewLayout.removeAllViews();
		mMatView.setVisibility(View.GONE);

	}

	/**
	 * Builds a mat of width 5 and height 4 from the scaled bitmap with empty puzzle data, then
	 * attaches mMatView full size to mPuzzleViewLayout. Setting onshakeflag last stops shakes until
	 * next puzzle is pressed.
	 */
	private void loadPuzzleData(){
		
		File file1 = new File(path(puzzleimage));
		int height = 4, width = 5;
		String puzzledata = "";
	        PuzzleMat.newMatFromImage(width, height, puzzledata,
	                "Test", puzzleimage);
	        RelativeLayout.LayoutParams lp = new      RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        mMatView.setLayoutParams(lp);
	        // addView throws IllegalStateException for a view that already has a parent, which is
	        // why only one attach per inflated MatView is allowed.
	        mPuzzleViewLayout.addView(mMatView);
		onshakeflag=true;
	}

    /**
     * Joins the cache directory with the bitmap's toString, for example
     * "<cache>/android.graphics.Bitmap@1a2b/". The external path is chosen whenever storage is
     * mounted, even if externalCachePath was left null.
     */
    public static String path(Bitmap b) {
    	
    	String Dir = "";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	Dir=externalCachePath+"/"+b+"/";
        }else{
        	Dir=internalCachePath+"/"+b+"/";
    	   }
    	return Dir; 
    }
    /**
     * Stops the stream started by the last shake; onStop calls this so the sound ends when the
     * activity is hidden.
     */
    public void stopSound() {
    	SoundManager.getInstance(
				sActivityInstance.getApplicationContext())
				.stopSound(playId);
	}
	
	public void unLoadSound() {
		SoundManager
				.getInstance(
						sActivityInstance.getApplicationContext())
				.unloadSound(Sounds.NEWSOMETIC_PUZZLE_SHAKE);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unLoadSound();
	}
	@Override
	public void onStop() {
		super.onStop();
		stopSound();
	}

	/**
	 * The HTTP request and the body read run on the background thread, with the body stored in
	 * result. onPostExecute parses it on the UI thread.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, Void> {
		InputStream inputStream = null;
		String result = "";

		@Override
		protected Void doInBackground(String... strings) {
			
			String HttpUrl = "";
			HttpClient httpclient = new DefaultHttpClient();
			// Both endpoints receive the edition in the query string, including -1.
			if (mEdition == -1) {
				HttpUrl = "https://api.puzzles.example/dynamicv2/content/files/puzzle.php?edition=" + mEdition;
			} else {
				HttpUrl = "https://api.puzzles.example/dynamicv2/content/files/puzzlepast.php?edition=" + mEdition;
			}
			try {
				HttpPost httppost = new HttpPost(HttpUrl);
				HttpResponse response = httpclient.execute(httppost);
				// If the request throws, inputStream stays null, so the read below fails inside
				// its catch and result stays empty.
				inputStream = response.getEntity().getContent();
			} catch (UnsupportedEncodingException e) {
				Log.e("UnsupportedEncodingException", e.toString());
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Log.e("ClientProtocolException", e.toString());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.e("IllegalStateException", e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("IOException", e.toString());
				e.printStackTrace();
			}
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "iso-8859-1"), 8);	
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Every line gets a newline appended; the JSON parser skips that whitespace.
					sb.append(line + "\n");
				}
				inputStream.close();
				result = sb.toString();
			} catch (Exception e) {
				Log.e("StringBuilding & BufferedReader", "Error converting result " + e.toString());
			}
			// Shutting the client down closes its connection, and the stream with it, also when
			// reading failed.
			httpclient.getConnectionManager().shutdown();
			
			return null;
		}

		protected void onPostExecute(Void v) {
			try {		
				// An empty result throws JSONException, which leaves image and image2 holding
				// whatever they held before. A failed refetch therefore reloads the previous pair,
				// and a first run alerts.
				JSONArray jsonArray = new JSONArray(result);
				// Every element is saved over the previous one, so the last pair wins. An empty
				// array changes nothing.
				for (int index = 0; index < jsonArray.length(); index++) {
					JSONObject jsonObject = jsonArray.getJSONObject(index);				
					// getString throws when a key is missing, which stops the loop and keeps the
					// values from earlier elements.
					image=jsonObject.getString("image");
					image2=jsonObject.getString("image2");
					PrefrenceUtils.savePuzzleImage1(image);
					PrefrenceUtils.savePuzzleImage2(image2);
				}
			} catch (JSONException e) {
				Log.e("JSONException", "Error: " + e.toString());
			}
			// Without a pair of URLs there is nothing to load, as offline with none saved.
			if (image == null || image2 == null) {
				ExceptionAlert(getString(R.string.network_error),
						getString(R.string.low_network_error));
				return;
			}
			if(!sActivityInstance.isDestroyed()){
				puzzleImageLoader(image, image2);
		}
		}
	}
	
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
        // AsyncTask skips onPostExecute once cancelled, so a pending reply will not start image
        // loading after the user leaves.
        if (mPuzzleAsync != null) {
            mPuzzleAsync.cancel(true);
        }
    }
}
