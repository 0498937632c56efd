/*
 * Signs a user in with a typed username and password or with a Google account through the Play
 * services Plus API, then trades the login for a token and user details from the backend. Google
 * state lives in mGoogleApiClient and the flags mSignInClicked, mIntentInProgress and
 * mGplusButtonClicked. onStart connects the client, onConnectionFailed stores a failure that
 * resolveSignInError can resolve, and onConnected reads the profile and starts LoginResposeAsync
 * if the Google path was chosen. LoginResposeAsync posts the credentials or the Google profile,
 * fetches user info with the returned token, saves token and role, broadcasts a login intent and
 * starts RetrieveUserLogin, which resets preferences and opens HomeActivity. The username,
 * password and profile fields are shared with these tasks, so they must be set before a task is
 * executed.
 */
package com.prirovo.newsomatic.schoolpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.LoginAuthHandler;
import com.prirovo.newsomatic.schoolpro.api.LoginResponse;
import com.prirovo.newsomatic.schoolpro.api.RetrieveUser;
import com.prirovo.newsomatic.schoolpro.api.User;
import com.prirovo.newsomatic.schoolpro.api.User2;
import com.prirovo.newsomatic.schoolpro.api.User2Handler;
import com.prirovo.newsomatic.schoolpro.api.UserAuthHandler;
import com.prirovo.newsomatic.schoolpro.api.UserResponse;
import com.prirovo.newsomatic.schoolpro.api.UserTokenResponse;
import com.prirovo.newsomatic.schoolpro.model.Login;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;
import com.prirovo.newsomatic.schoolpro.views.SAutoBgButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activity is its own click listener and Google connection callback, and implements
 * APIConstants so NewsApiTypes can be used unqualified inside the tasks.
 */
public class LoginActivity extends BaseActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,APIConstants{
    private Button btnRevokeAccess;
    private ImageView imgProfilePic;
    private LinearLayout llProfileLayout;
    private SignInButton btnSignIn;
    private Button btnSignOut;

    private View mForgotPasswordTypeLayout;
    private EditText mPassword;
    private EditText mUsername;
    private TextView txtEmail;
    private TextView txtName;

    private LinearLayout mForgotPasswordContainer ;
    private SAutoBgButton mLoginBtn ;
    private RelativeLayout mLoginLayout ;
    private TextView mRegisterUser;
    private TextView mSkiptext ; 

    private InputMethodManager imm ; 
    /**
     * A new instance is created for each attempt, because an AsyncTask can be executed only once.
     */
    private LoginResposeAsync mLoginResposeAsync ; 
    /**
     * Trimmed copies of the input fields, read later on the background thread; both stay null
     * until the first credential login.
     */
    private String userName  = null ; 
    private String password  = null ; 
    private LinearLayout mProgressbar ;
    private boolean isSkipClick = false ; 
	private boolean isGoogleSignIn =  false;
    private String birthDate;
    /**
     * True while a resolution activity launched by resolveSignInError is open; it stops
     * onConnectionFailed from replacing mConnectionResult meanwhile.
     */
    private boolean mIntentInProgress ; 
    private String personPhotoUrl ; 
	private String personGooglePlusProfile ; 
	private String personName  ;
	private String email ;
	private String userGoogleId ;
	private String gPlusUsername;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last connection failure that offers a resolution; it is null until onConnectionFailed stores
	 * one, and resolveSignInError reads it without a check.
	 */
	private ConnectionResult mConnectionResult;

	/**
	 * True once the user asked to sign in, so a stored failure is resolved at once; cleared on
	 * connect or on a cancelled resolution.
	 */
	private boolean mSignInClicked;
	/**
	 * Chooses the Google path in updateUI and LoginResposeAsync; reset at the end of every
	 * LoginResposeAsync result.
	 */
	private boolean mGplusButtonClicked;
	
	/**
	 * Request code matched in onActivityResult to pick out results of the resolution activity.
	 */
	private static final int RC_SIGN_IN = 0;

 	private static final String TAG = "LoginActivity";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_login);
       	 mIsAnimDisabled = true ; 
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mUsername = (EditText) findViewById(R.id.login_username);
        mPassword = (EditText) findViewById(R.id.login_password);
        mRegisterUser = (TextView) findViewById(R.id.register_user);
        mLoginBtn = (SAutoBgButton) findViewById(R.id.btn_login);
        mSkiptext = (TextView) findViewById(R.id.login_skip_text) ; 
        mForgotPasswordContainer = (LinearLayout)findViewById(R.id.forgot_container);
        mProgressbar = (LinearLayout)findViewById(R.id.progressbar) ; 
        // Hints are built from HTML so they show in a light grey, with the password hint in bold.
        mUsername.setHint(Html.fromHtml("<font color='#bebebe'>Username</font>")) ; 
        mPassword.setHint(Html.fromHtml("<font color='#bebebe'><b>Password</b></font>")) ; 
        mForgotPasswordContainer.setOnClickListener(this) ; 
        mRegisterUser.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mSkiptext.setOnClickListener(this);
       
        // The client is connected in onStart and disconnected in onStop, so connection callbacks
        // arrive only while the activity is started.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this).addApi(Plus.API)
        .addScope(Plus.SCOPE_PLUS_LOGIN).build();
    	
    }

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	private void resolveSignInError() {
		// A failure without a resolution is not acted on here; onConnectionFailed has already
		// shown an error dialog for it.
		if (mConnectionResult.hasResolution()) {
			try {
				// Set before the launch so failures reported while the resolution screen is open
				// are ignored.
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// When the intent cannot be sent, the flag is cleared and the client reconnects to
				// produce a fresh failure result.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution only the Play services error dialog can be shown, here with request
		// code 0.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			return;
		}
		
		// The failure is kept for a later signInWithGplus call and resolved at once only if the
		// user has already asked to sign in.
		if (!mIntentInProgress) {
			mConnectionResult = result;
			if (mSignInClicked) {
				resolveSignInError();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		if (requestCode == RC_SIGN_IN) {
			// A cancelled resolution stops automatic retries; after RESULT_OK, mSignInClicked
			// stays set so a further failure is resolved again.
			if (responseCode != RESULT_OK) {
				mSignInClicked = false;
			}
			mIntentInProgress = false;
			// Reconnects to pick up the chosen account unless a connect is already running.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		// This can also fire from the automatic connect in onStart; then mGplusButtonClicked is
		// false and updateUI starts no backend login.
		mSignInClicked = false;
		Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();
		getProfileInformation();
		updateUI(true);

	}

	/**
	 * A false argument does nothing; the backend login starts only after the Google path was
	 * chosen.
	 */
	private void updateUI(boolean isSignedIn) {

		if (isSignedIn) {
			if(mGplusButtonClicked) {
				// Set here and cleared in LoginResposeAsync.onPostExecute once the attempt ends.
				isGoogleSignIn = true ; 
				mProgressbar.setVisibility(View.VISIBLE) ;
				mLoginResposeAsync = new LoginResposeAsync() ;
				mLoginResposeAsync.execute() ;
			}
		} 

	}

	/**
	 * Fetching user's information: id, birthday, name and email
	 * */
	private void getProfileInformation() {
		try {
			// If no person is returned, the profile fields keep their earlier values, null at
			// first, and LoginResposeAsync posts them as they are.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				 userGoogleId = currentPerson.getId();
				 birthDate = currentPerson.getBirthday();
			    // An exception thrown here is caught below, and the fields after it are then left
			    // unset.
			    gPlusUsername = currentPerson.getName().getGivenName().toString();
			     personName = currentPerson.getDisplayName();
				 email = Plus.AccountApi.getAccountName(mGoogleApiClient);
				
		    	Log.e(TAG, "Name: " + personName + ", plusProfile: "
						+ personGooglePlusProfile + ", email: " + email
						+ ", Image: " + personPhotoUrl +", UserId: "+userGoogleId+", username: " +gPlusUsername);

			} else {
				Toast.makeText(getApplicationContext(),
						"Person information is null", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// A suspended connection is reconnected at once.
		mGoogleApiClient.connect();

	}
	@Override
    public void onClick(View v) {
        // Views with other ids fall through and nothing happens.
        switch (v.getId()) {
            case R.id.btn_login:
            	signInWithLoginCredential() ; 
            	// The keyboard is hidden even when validation has shown an alert instead of
            	// starting the login.
            	hideKeyboard() ; 
                break;
            case R.id.register_user:
            	// The registration screen opens only when the network check passes; otherwise an
            	// error alert is shown through the shared BaseActivity instance.
            	if(Utils.isConnectingToInternet(sActivityInstance)) {
            		Intent i = new Intent(this, TeacherRegisterationActivity.class);
            		i.putExtra("url","https://teachers.host.example/users/register");
            		startActivity(i);
            		
            	}
            	else {
            	((BaseActivity) sActivityInstance)
				.ExceptionAlert(
						getString(R.string.network_error),
						getString(R.string.register_network_error));
            	}
            	 
            	break;
            case R.id.forgot_container : 
            	startActivity(new Intent(this, ForgotPasswordActivity.class)) ; 
            	break ;
            case R.id.login_skip_text :
            	// The skip flag is saved before opening home, and finish removes this screen from
            	// the back stack.
            	PrefrenceUtils.setSkip(true) ;
            	startActivity(new Intent(this, HomeActivity.class)) ;
            	finish() ;
            	break ;
            
        }
    }
    
    /**
     * Shows a dialog to choose a role before Google sign-in. Teacher sets only the teacher flag,
     * while student sets the student flag and clears the teacher flag; both then start
     * signInWithGplus and close the dialog, and cancel only closes it.
     */
    private void selectUserTypeDialoge() { 
    	final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.slect_user_type_layout);
		dialog.setCancelable(true);
		SAutoBgButton mMaster = (SAutoBgButton) dialog.findViewById(R.id.selct_type_master);
		SAutoBgButton mStudent = (SAutoBgButton) dialog.findViewById(R.id.selct_type_student) ;
        SAutoBgButton mCancelAction = (SAutoBgButton) dialog.findViewById(R.id.cancel_btn);
        
        mMaster.setOnClickListener(new View.OnClickListener() {

			@Override
	        public void onClick(View v) {
				PrefrenceUtils.setTeacher(true);
				signInWithGplus();
	        	dialog.dismiss() ; 
	        }

	    });
        mStudent.setOnClickListener(new View.OnClickListener() {

			@Override
	        public void onClick(View v) {
				PrefrenceUtils.setStudent(true);
				PrefrenceUtils.setTeacher(false);
				signInWithGplus();
	        	dialog.dismiss() ; 
	        }

	    });
        mCancelAction.setOnClickListener(new View.OnClickListener() {

			@Override
	        public void onClick(View v) {
	        	dialog.dismiss() ; 
	        }

	    });
		dialog.show();  
    }

    private void signInWithLoginCredential(){
    	 // Clears any earlier skip choice so a credential login is not treated as skipped.
    	 PrefrenceUtils.setSkip(false);
		 userName  = mUsername.getText().toString().trim();
		 password = mPassword.getText().toString().trim();
		 // Both fields must have text after trimming; for example, a username of three spaces
		 // counts as empty and shows the alert.
		 if(isEmpty(mUsername)) {
			 loginAlert() ; 
		 }
		 else if(isEmpty(mPassword)) {
			 loginAlert() ; 
		}
		else { 
			mProgressbar.setVisibility(View.VISIBLE) ;
			mLoginResposeAsync = new LoginResposeAsync() ;
			mLoginResposeAsync.execute() ;
		}
    }
    
    /**
     * Returns true when the trimmed text has length 0, so "  a " gives false and "   " gives true.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;
        return true;
    }
    
    /**
     * Tapping OK on the alert clears both fields so the user starts over.
     */
    private void loginAlert() {
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
 	    alertDialog.setTitle(R.string.app_name);
 	    alertDialog.setMessage(getResources().getString(R.string.login_alert));
 	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
 	      public void onClick(DialogInterface dialog, int which) {
 	         
 	    	 mUsername.setText("") ; 
 	    	mPassword.setText("") ; 
 	      }
 	    });

 	    alertDialog.show();
    }
    private void hideKeyboard(){
    	
    	// The password field's window token is used; both fields sit in the same window, so either
    	// field would serve.
    	imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }
	/**
	 * Downloads the image at the first URL and decodes it off the UI thread; on failure the bitmap
	 * stays null, and setting it clears the image.
	 */
	private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public LoadProfileImage(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
//////////////////GOOGLE PLUS SIGN IN/////////////////
	private void signInWithGplus() {
		// Taps while connecting are ignored; an unconnected client resolves the stored failure,
		// and a connected one goes straight to the backend login.
		if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			mGplusButtonClicked = true;
			if(!mGoogleApiClient.isConnected()) {
			resolveSignInError();
			} else {
				updateUI(true);
			}
		}
	}

	/**
	 * Sign-out from google
	 * */
	public void signOutFromGplus() {
		// Clearing the default account and then reconnecting starts the client again without a
		// chosen account.
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
	}

	private void revokeGplusAccess() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			// The client reconnects only in the callback, after the revocation has completed.
			Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
					.setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status arg0) {
							Log.e(TAG, "User access revoked!");
							mGoogleApiClient.connect();
						}
					});
		}
	}
	/////////////////Retrieve Login ///////////
private class  RetrieveUserLogin  extends  AsyncTask<Void, Void, Boolean>{

	APIExecutor apiExecutor;
	private String resp;
	UserTokenResponse userResponse=new UserTokenResponse();
	User2 user;
	/**
	 * Outcome code read by onPostExecute: 0 none, 1 for an API handling error, 2 for an I/O error.
	 */
	int exception=0;
	@Override
	protected Boolean doInBackground(Void... params) {
		apiExecutor=new APIExecutor(getApplicationContext());
		LinkedHashMap<String, String> userMap=new LinkedHashMap<String, String>();
	    
	    try {
	    	 Map<String, String> userParams = new LinkedHashMap<String, String>();
			    // The token comes from preferences, where LoginResposeAsync.onPostExecute saves it
			    // before starting this task.
			    userParams.put("token", PrefrenceUtils.getLoginToken());
			    userResponse= (UserTokenResponse) apiExecutor.executeAndGet(
			            APIConstants.NewsApiTypes.USER_INFO.url, userParams, new User2Handler(NewsOMeticApplication.getInstance(),
			            APIConstants.NewsApiTypes.USER_INFO), APIExecutor.RequestType.GET);
			   
			    user=userResponse.getUserValues();
			      return true;
	    
	} catch (APIHandlingException e) {
        e.printStackTrace();
        exception = 1;
        user = null;
        
    } catch (IOException e) {
        e.printStackTrace();
        exception = 2;
        user = null;
        
    } finally {
        // The executor is released in finally, so it is freed both on success and after either
        // caught exception.
        apiExecutor.release();
    }
	return  false;
		
	}
	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			switch (exception) {
				case 1:
					ExceptionAlert(getString(R.string.error),
							getString(R.string.parsing_error));
					break;
				case 2:
					ExceptionAlert(getString(R.string.network_error),
							getString(R.string.low_network_error));
					break;
			}
			return;
		}
		// This runs after LoginResposeAsync.onPostExecute, so these defaults replace the chat and
		// teacher flags set there.
		PrefrenceUtils.setSkip(false);
		PrefrenceUtils.setTeacher(false);
		PrefrenceUtils.setChatAvailable("0");
		PrefrenceUtils.setGrade("34");
		PrefrenceUtils.saveUserInfo(null,0L);
		PrefrenceUtils.saveUserProfilePicPath(null);
		PrefrenceUtils.saveUserProfilePicId(R.drawable.default_avtar);
		PrefrenceUtils.setCurrentProfileViewFromRes(true);
		// The user fetched in doInBackground is stored before home opens.
		RetrieveUser.setUser(getApplicationContext(), user);
    	Intent homeIntent = new Intent(
    			getApplicationContext(), HomeActivity.class);
    	homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    	
    	// This second setFlags call replaces the first, so only NEW_TASK and CLEAR_TASK apply and
    	// the cleared task drops this activity.
    	homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	startActivity(homeIntent);
    	finish();
	}
	}
/////////////////Retrieve Login End///////////
private class LoginResposeAsync extends AsyncTask<Login , Void, Boolean>{
	
	/**
	 * Each attempt builds both maps, but only the one chosen by mGplusButtonClicked is posted.
	 */
	LoginResponse loginResponse ; 
	UserResponse userResponse ;
	Login response = new Login();
	User uservaluesResponse = new User();    
	int exception = 0;
	
	@Override
	protected Boolean doInBackground(Login... params) {
		Map<String, String> userCredentials = new LinkedHashMap<String, String>();
		userCredentials.put("username" , userName) ; 
		userCredentials.put("password", password) ;
		// Both request maps tag the caller with app=member.
		userCredentials.put("app", "member");
		
		Map<String, String> gPlusCredentials = new LinkedHashMap<String, String>();
		gPlusCredentials.put("google_id", userGoogleId) ; 
		gPlusCredentials.put("email" , email) ; 
		gPlusCredentials.put("username" , gPlusUsername);
		gPlusCredentials.put("birthdate" , birthDate);
		gPlusCredentials.put("app", "member");
		
		final APIExecutor apiExecutor = new APIExecutor(NewsOMeticApplication.getInstance());
		try
		{
			// mGplusButtonClicked is read here on the background thread, as set before execute.
			if(mGplusButtonClicked)
			{
				loginResponse = (LoginResponse) apiExecutor.executeAndGet(NewsApiTypes.GPLUS_LOGIN_AUTH_URL.url,gPlusCredentials,new LoginAuthHandler(NewsOMeticApplication.getInstance(),NewsApiTypes.GPLUS_LOGIN_AUTH_URL), APIExecutor.RequestType.POST);
			
			}
			else
			{
				loginResponse = (LoginResponse) apiExecutor.executeAndGet(NewsApiTypes.LOGIN_AUTH_URL.url,userCredentials,new LoginAuthHandler(NewsOMeticApplication.getInstance(),NewsApiTypes.LOGIN_AUTH_URL), APIExecutor.RequestType.POST);
			}
		 	// Copies the parsed login values into response, which onPostExecute reads on the UI
		 	// thread.
		 	response.authentication=loginResponse.getLoginValues().authentication;
		 	response.token= loginResponse.getLoginValues().token;
		 	response.role=loginResponse.getLoginValues().role;
		 	response.username=loginResponse.getLoginValues().username;
		 	
		 	Map<String, String> userParams = new LinkedHashMap<String, String>();
		    // The second request uses the token just returned, so user info is fetched in the same
		    // background run before onPostExecute.
		    userParams.put("token", response.token);
		 	userResponse=(UserResponse) apiExecutor.executeAndGet(NewsApiTypes.USER_INFO.url, userParams, new UserAuthHandler(NewsOMeticApplication.getInstance(),NewsApiTypes.USER_INFO), APIExecutor.RequestType.GET);
		    uservaluesResponse.name=userResponse.getUserValues().name;
		    uservaluesResponse.role=userResponse.getUserValues().role;
		    
		    uservaluesResponse.chatroom=userResponse.getUserValues().chatroom;
		    uservaluesResponse.level=userResponse.getUserValues().level;
		    
		}  catch (APIHandlingException e) {
            e.printStackTrace();
            exception = 1;
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            exception = 2;
            return false;
        } finally {
        	// Release runs after both requests, or after whichever one threw.
        	apiExecutor.release();
        }
        return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressbar.setVisibility(View.GONE) ;
            // Guards against a null result before unboxing it.
            if((result != null) && result) {       	
        	// Authentication is compared to the string "true"; any other value leads to an error
        	// dialog below.
        	if(response.authentication.equals("true")) {
        		LocalBroadcastManager lbm = LocalBroadcastManager
    					.getInstance(getApplicationContext());
    			Intent intent = new Intent("com.prirovo.newsometic.onloginfinished");
    			PrefrenceUtils.saveLoginToken(response.token);
    			PrefrenceUtils.setLoginUserName(response.username);
    			// RetrieveUserLogin starts here, but its onPostExecute runs on the UI thread only
    			// after this method returns and the preferences below are written.
    			RetrieveUserLogin users=new RetrieveUserLogin();
    			users.execute();
    			if(uservaluesResponse != null)
    			{
	    			// Chat availability is stored only when the server sent a non-empty value.
	    			if(uservaluesResponse.chatroom!=null&&uservaluesResponse.chatroom.length() > 0){
	    				PrefrenceUtils.setChatAvailable(uservaluesResponse.chatroom);
	    			}
	       	       	 if(uservaluesResponse.level!=null&&uservaluesResponse.level.length()>0&&(!uservaluesResponse.level.equalsIgnoreCase("null"))) { 
	       	       		if(uservaluesResponse.level.equals("1-2")) { 
	    	       		 } else 
	    	       		 if(uservaluesResponse.level.equals("3-4")) { 
	    	       		 } else
	    	       		 if(uservaluesResponse.level.equals("4-5")) { 
	    	       		 } else 
	    	       		 if(uservaluesResponse.level.equals("5-6")) { 
	    	       		 }
	       	       	 }
    			}
    			// A role of exactly "teacher" sets the teacher flag, other non-empty roles clear
    			// it, and an empty or null role leaves it unchanged.
    			if(response.role!=null&&!TextUtils.isEmpty(response.role))
    			{
    				if(response.role.equals("teacher")) {
    					PrefrenceUtils.setTeacher(true);        			
    				}
    				else{
    					PrefrenceUtils.setTeacher(false);
    				}
    			}
    			// Local receivers of this action get the token under "login_status".
    			intent.putExtra("login_status",response.token);	
    			lbm.sendBroadcast(intent);
            } else if (mGplusButtonClicked) {
							ExceptionAlert(getString(R.string.app_name),
									getString(R.string.google_plus_login_error));
            } else {
        		ExceptionAlert(getString(R.string.app_name),
        				getString(R.string.login_alert),
        				new DialogInterface.OnClickListener(){

        					@Override
        					public void onClick(DialogInterface arg0, int arg1) {
        						mPassword.setText("");
        					}
        		});
            }
            
        } else {
            // Code 1 means the response could not be handled and code 2 means a network failure;
            // code 0 shows nothing.
            switch (exception) {
                case 1:
                	ExceptionAlert(getString(R.string.error),
                        getString(R.string.parsing_error));
                    break;
                case 2:
                	ExceptionAlert(getString(R.string.network_error),
                        getString(R.string.low_network_error));
                    break;
            }
        }
        // Both flags are cleared after every outcome, so the next login button tap takes the
        // credential path.
        isGoogleSignIn = false ; 
        mGplusButtonClicked = false;
	} 
}
}
