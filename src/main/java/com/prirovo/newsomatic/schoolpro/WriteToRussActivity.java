/*
 * Lets the user type a question and send it to a remote API together with device, user, age, city
 * and an optional article id. A tap on send does nothing if the trimmed text is empty, and shows a
 * network alert when offline. Otherwise it shows a blocking progress dialog and runs
 * AsyncTaskRunner, which issues a GET request in the background. A failure shows an alert on the
 * UI thread and leaves the result null. onPostExecute then always dismisses the progress dialog,
 * and only after a successful send does it play a sound if enabled and show a confirmation dialog
 * that closes the screen when tapped.
 */
package com.prirovo.newsomatic.schoolpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.QuesHandler;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;
import com.prirovo.newsomatic.schoolpro.views.SAutoBgButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WriteToRussActivity extends Activity implements View.OnClickListener, APIConstants, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private EditText mQues;
    private SAutoBgButton mSend;
    private ProgressDialog progressDialog;
    private ImageView mBack;
    /**
     * Created once and reused for every send; reset before each use and released in onDestroy.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Article id from the "ID" extra. It may be null, and then the "id" parameter is left out of
     * the request.
     */
    private String mId;
    private ImageView mHome;


    /**
     * Read only by getLocation; while it is null the city is sent as "unknown".
     */
    protected Location mLastLocation;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write_to_russ);

        mId = getIntent().getStringExtra("ID");

        mBack = (ImageView) findViewById(R.id.close_btn);
        mBack.setOnClickListener(this);

        mSend = (SAutoBgButton) findViewById(R.id.btnsend);
        mSend.setOnClickListener(this);
        mQues =  (EditText) findViewById(R.id.textboxeditext);


        mHome = (ImageView) findViewById(R.id.home);
        mHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnsend : {
                // Empty or whitespace-only input is ignored silently, with no dialog.
                if(mQues != null && mQues.getText().toString().trim().length() > 0) {
                    if (Utils.isConnectingToInternet(this)) {
                        progressDialog = ProgressDialog.show(this, "", "Loading...");
                        // Not cancelable, so the user cannot act while the request runs;
                        // onPostExecute is what dismisses it.
                        progressDialog.setCancelable(false);
                        new AsyncTaskRunner().execute();
                    } else {
                        alert();
                    }
                }
            }
            break;

            case R.id.close_btn : {
                finish();
            }
                 break;
            case R.id.home : {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            break;
        }

    }


    /**
     * The OK button only closes the dialog; nothing is retried.
     */
    private void alert() {
        new AlertDialog.Builder(this)
                .setTitle("Network Error!")
                .setMessage("No connection, please connect to network!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Returns "sent" when the request completes and null when it throws; onPostExecute branches on
     * that result.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        APIExecutor apiExecutor ;
        private String resp;

        @Override
        protected String doInBackground(String... params) {
            apiExecutor   = new APIExecutor(WriteToRussActivity.this);
            // LinkedHashMap keeps insertion order, so the query parameters are passed to the
            // executor in the order they are put here.
            Map<String,String> map = new LinkedHashMap<String, String>();
            map.put("device", "android_tablet");
            map.put("userId",PrefrenceUtils.getUserName());
            map.put("userAge", Utils.getAge());
            map.put("question", mQues.getText().toString().trim());
            map.put("city", getLocation());
            if(getArticleId() != null )
            map.put("id", getArticleId());
            try {
                // resp is assigned only after executeAndGet returns without throwing, so both
                // catch paths leave it null.
                apiExecutor.executeAndGet(NewsApiTypes.SEND_RUSS.url,map, new QuesHandler(WriteToRussActivity.this, NewsApiTypes.SEND_RUSS), APIExecutor.RequestType.GET);
                resp = "sent";
            } catch (APIHandlingException e) {
                // Dialogs must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
                    }
                });
                e.printStackTrace();
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
                    }
                });
                e.printStackTrace();
            }
            return resp;
        }


        /**
         * Runs after both a successful send and a caught exception. Either way it dismisses the
         * progress dialog; only after a send does it play the sound if enabled and show the
         * confirmation dialog.
         */
        @Override
        protected void onPostExecute(String result) {
            // The executor is released on both success and failure, because onPostExecute runs
            // either way.
            apiExecutor.release();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == null)
                return;
            if (PrefrenceUtils.isSoundOn()) {
                try {
                    AssetFileDescriptor descriptor = getAssets().openFd("send.mp3");
                    // reset puts the player back into its idle state, so a second send can set a
                    // new data source on the same instance.
                    mp.reset();
                    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    // Closed once setDataSource has consumed it.
                    descriptor.close();

                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            final Dialog dialog = new Dialog(WriteToRussActivity.this, R.style.fullHeightDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragment_russ_dialog);

            // Back cannot dismiss it, so tapping the image, which finishes the activity, is the
            // way out.
            dialog.setCancelable(false);

            dialog.findViewById(R.id.imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            dialog.show();

        }
    }



    /**
     * Generic error dialog; AsyncTaskRunner calls it through runOnUiThread.
     */
    public void ExceptionAlert(String title, String msg)
    {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private String getArticleId() {
        return mId ;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared player; after this it cannot be used again.
        mp.release();
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnected(Bundle arg0) {

    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * Returns a URL-encoded place string. It is "unknown" without a location, the geocoder's
     * locality when one is found, or else formatted coordinates. A geocoder IOException is only
     * logged and keeps "unknown".
     */
    private String getLocation() {
        String ret = "unknown";
        if (mLastLocation != null) {
            Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = gcd.getFromLocation(mLastLocation.getLatitude(),
                        mLastLocation.getLongitude(), 1);

                if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null)
                    ret = addresses.get(0).getLocality();
                else {

                    // Example in an English locale: longitude -122.41942 and latitude 37.77493
                    // give "longitude:-122.4194-lat:37.7749". The grouping flag only adds
                    // separators for values of 1000 or more.
                    ret = String.format("longitude:%1$,.4f" + "-lat:%2$,.4f", mLastLocation.getLongitude(), mLastLocation.getLatitude());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        try {
            // Encoding turns that example into "longitude%3A-122.4194-lat%3A37.7749", and a
            // locality such as "San Jose" into "San+Jose".
            ret = URLEncoder.encode(ret, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ret = "AndroidEncodingError";
        }
        return ret;
    }
}
