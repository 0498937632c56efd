/*
 * Shows a single button that logs the user in or out, with the button's own label recording which
 * state it is in. A stored login token that is non-empty means logged in. Logging out clears the
 * stored preferences and deletes saved-article rows with their image files. It also deletes local
 * .jpg drawings, resets article flags, sends a local broadcast and opens LoginActivity on a fresh
 * task. Logging in only clears the skip flag and opens LoginActivity.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.LoginActivity;
import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.api.SavedArticle;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.FileStorage;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.views.SAutoBgButton;

import java.io.File;
import java.io.FilenameFilter;

public class LoginFragment extends BaseFragment {
	public static LoginFragment getInstance(Bundle args) {
		LoginFragment fragment = new LoginFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final SAutoBgButton login_out=(SAutoBgButton) getView().findViewById(R.id.log);
		
		final TextView view=(TextView) getView().findViewById(R.id.txt);
		
		// A null or empty token both count as logged out. The label text chosen here is the state
		// that the click handler reads back later.
		if(PrefrenceUtils.getLoginToken()!=null && PrefrenceUtils.getLoginToken().length()>0){
			login_out.setText("     Tap to Logout     ");
			view.setText("Come back\n soon!");
			
		}else{
			login_out.setText("      Tap to Login      ");
			view.setText("Hello!");
			
		}
		
		
		login_out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comparison must match the label set above exactly, padding spaces included.
				// If the text changes in one place but not the other, every tap takes the login
				// branch.
				if(login_out.getText().toString().equals("     Tap to Logout     ")){
					PrefrenceUtils.saveLoginToken(null);
					PrefrenceUtils.setSkip(false);
					PrefrenceUtils.setTeacher(false);
					PrefrenceUtils.setChatAvailable("0");
					PrefrenceUtils.setGrade("34");
					
					PrefrenceUtils.saveUserInfo(null, 0L);
					
					PrefrenceUtils.saveUserProfilePicPath(null);
					PrefrenceUtils.saveUserProfilePicId(R.drawable.default_avtar);
					PrefrenceUtils.setCurrentProfileViewFromRes(true);
					// Saved-article rows and their image files go first, while sActivityInstance
					// is still the running activity.
					deleteArticles();
					
					deleteDrawing();
					
					Intent i=new Intent("com.prirovo.newsometic.onloginfinished");
					LocalBroadcastManager.getInstance(sActivityInstance).sendBroadcast(i);
					
					// NEW_TASK together with CLEAR_TASK removes the current task's activities, so
					// Back cannot return to logged-in screens.
					Intent LoginIntent = new Intent(sActivityInstance, LoginActivity.class);
                                        LoginIntent.setFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                        sActivityInstance.startActivity(LoginIntent);
                                        sActivityInstance.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
					
					// A null selection updates every Articles row, resetting questions_available
					// and update_timestamp to "0" for all of them.
					ContentValues values = new ContentValues();
					 values.put("questions_available", "0");
					 values.put("update_timestamp","0");
					 NewsOMeticApplication.getInstance().getContentResolver().update(
	                     	 NewsOMeticContract.Articles.CONTENT_URI, values, null, null);
					 	
				}else{
					PrefrenceUtils.setSkip(false);
					Intent i = new Intent(sActivityInstance, LoginActivity.class);
				        // CLEAR_TOP reuses an existing LoginActivity in the stack and drops the
				        // activities above it, rather than stacking a second one.
				        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        sActivityInstance.startActivity(i);
				        sActivityInstance.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
				}
			}
		});
		
	}
	
	/**
	 * Deletes files in FileStorage.LOCATION whose names contain ".jpg" anywhere, so "a.jpg.bak" is
	 * deleted too. Subdirectories are not entered.
	 */
	private void deleteDrawing(){
		FilenameFilter filter=new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.contains(".jpg");
			}
			
		};

      File list[]=new File(FileStorage.LOCATION).listFiles(filter);


        // listFiles returns null when the directory is missing or cannot be read, so the loop is
        // skipped in that case.
        if(list!=null)for( File f: list)
        {

            f.delete();
         
        }

	}
	
	
	/**
	 * For each saved-article row, deletes the row, matched on both Edition_Id and _id, and then
	 * its images. The thumbnail path is used exactly as stored. The author, main and background
	 * image values are resolved under external storage at Android/data/<package>/Newsomatic.
	 */
	private void deleteArticles(){
		Cursor savedArticlesCursor = sActivityInstance.getContentResolver().query(NewsOMeticContract.SavedArticles.CONTENT_URI,
				null, null, null, null);

		if(savedArticlesCursor==null)
			return;
		
		
		 if (savedArticlesCursor != null) {
		        /*load savedArticles*/
				for (int i=0; i < savedArticlesCursor.getCount(); i++) {
					savedArticlesCursor.moveToPosition(i);
					SavedArticle tempSavedArticle = new SavedArticle();
					tempSavedArticle.articleId= savedArticlesCursor.getInt(savedArticlesCursor.getColumnIndex("_id"));
					tempSavedArticle.editionId= savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("Edition_Id"));
					tempSavedArticle.editionIndex= savedArticlesCursor.getInt(savedArticlesCursor.getColumnIndex("Edition_Index"));
					tempSavedArticle.titre1= savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("Titre1"));
					
					tempSavedArticle.thumb_Image= savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("thumb_image_url"));
					tempSavedArticle.mainimage= savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("Article_Image_Url"));
					tempSavedArticle.backimage= savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("Article_Image_Backg_Url"));
					tempSavedArticle.authorimage= savedArticlesCursor.getString(savedArticlesCursor.getColumnIndex("author_info"));
					
					 String dirName ="Android/data/"+sActivityInstance.getPackageName()+File.separator+"Newsomatic";
					 File sdCard = Environment.getExternalStorageDirectory();
					NewsOMeticApplication.getInstance().getContentResolver().delete(NewsOMeticContract.SavedArticles.CONTENT_URI,
							                    "Edition_Id=? AND _id = ? ",
												new String[]{tempSavedArticle.editionId,""+tempSavedArticle.articleId});
					DeleteRecursive(new File(tempSavedArticle.thumb_Image));
					DeleteRecursive(new File(sdCard.getAbsolutePath() + File.separator + dirName + File.separator + tempSavedArticle.authorimage));
					DeleteRecursive(new File(sdCard.getAbsolutePath() + File.separator + dirName + File.separator + tempSavedArticle.mainimage));
					DeleteRecursive(new File(sdCard.getAbsolutePath() + File.separator + dirName + File.separator + tempSavedArticle.backimage));
					
					
				}
				
				savedArticlesCursor.close();
		 }
		
	}
	
 /**
  * Deletes depth-first, because File.delete fails on a directory that still has entries. Failures
  * are ignored silently, as the delete results are not checked.
  */
 public static void DeleteRecursive(File fileOrDirectory) {
	 if (fileOrDirectory.isDirectory()) {
		 File[] childFiles = fileOrDirectory.listFiles();
          for (File child : childFiles) {
              DeleteRecursive(child);
          }
      }
      fileOrDirectory.delete();
    }
	 	
	
}
