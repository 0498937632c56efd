/*
 * Shows a rating screen with three vote buttons. A tap plays a matching sound, highlights the
 * chosen button and posts the vote to a server on a background task, behind a progress dialog that
 * cannot be cancelled. The vote string is kept in a field that the task reads when it builds its
 * request. The stream id of the last sound is kept so that onStop can stop it. Sounds are loaded
 * in onStart and unloaded in onDestroy, and a failed request shows an alert chosen by the kind of
 * exception caught.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.BaseActivity;
import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.utils.SoundManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RateFragment extends BaseFragment implements APIConstants, View.OnClickListener {

    public static final String TAG = "RateFragment";
    /**
     * Looked up in onActivityCreated and used again by onPostExecute to set the highlight once a
     * request finishes.
     */
    private Button btnAwesome,btnOk,btnStinks;
    /**
     * Replaced on each tap; onPostExecute and onDestroy dismiss whichever dialog this field holds
     * at that moment.
     */
    private ProgressDialog progressDialog ;
    /**
     * Vote value sent to the server: "3" for awesome, "2" for ok, "1" for stinks. It is written on
     * the UI thread and read by doInBackground.
     */
    private  String mVote;
    /**
     * Task started by the latest tap; onDestroy cancels it.
     */
    private RateFragment.RateResposeAsync mRateResposeAsync;
    /**
     * Stream id returned by playSound for the latest tap. It stays 0 until the first tap.
     */
    private int playId;



    /**
     * The args bundle supplies "article_index" (int) and "edition_id" (String), which the task
     * reads. A missing index is sent as "0", and a missing edition id is sent as the text "null"
     * because null + "" yields "null".
     */
    public static RateFragment getInstance (Bundle args) {
        RateFragment rateFragment = new RateFragment();
        rateFragment.setArguments(args);
        return rateFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Load sound fx
        SoundManager.getInstance(sActivityInstance.getApplicationContext()).loadSound(SoundManager.Sounds.NEWSOMETIC_RATE_AWESOME, R.raw.awesome);
        // All three sounds are registered on every start, under the same keys that onClick plays
        // and unLoadSound releases.
        SoundManager.getInstance(sActivityInstance.getApplicationContext()).loadSound(SoundManager.Sounds.NEWSOMETIC_RATE_GOOD, R.raw.good);
        SoundManager.getInstance(sActivityInstance.getApplicationContext()).loadSound(SoundManager.Sounds.NEWSOMETIC_RATE_STINKS, R.raw.stinks);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_rate_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        final ImageView imgBack = getView().findViewById(R.id.img_close);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is removed directly and the back stack is also popped, so the close
                // icon leaves the screen in either case.
                sActivityInstance.getSupportFragmentManager().beginTransaction().remove(RateFragment.this).commit();
                sActivityInstance.getSupportFragmentManager().popBackStack();
            }
        });
        btnAwesome=getView().findViewById(R.id.btn_awesome);
        btnOk=getView().findViewById(R.id.btn_ok);
        btnStinks=getView().findViewById(R.id.btn_stinks);
        TextView txtLabel = getView().findViewById(R.id.title_rate_label);
        // Typefaces are built from the app's asset files each time the activity is created; the
        // paths must exist in assets or createFromAsset fails.
        Typeface font1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_black.ttf");
        txtLabel.setTypeface(font1);
        TextView subTxtLabel = getView().findViewById(R.id.subtitle_rate_label);
        Typeface font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_regular.ttf");
        subTxtLabel.setTypeface(font2);

        // Title label for rating button
        TextView txtRateButtonLabel = getView().findViewById(R.id.rate_awesome_label);
        TextView txtRateButtonLabel1 = getView().findViewById(R.id.rate_ok_label);
        TextView txtRateButtonLabel2 = getView().findViewById(R.id.rate_stinks_label);

        Typeface fontRateButton = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_bold.ttf");
        txtRateButtonLabel.setTypeface(fontRateButton);
        txtRateButtonLabel1.setTypeface(fontRateButton);
        txtRateButtonLabel2.setTypeface(fontRateButton);

        // The fragment itself listens to all three buttons and onClick tells them apart by view
        // id.
        btnAwesome.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnStinks.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Every case follows the same order: show the dialog, set mVote, play the sound, restyle
        // all three buttons, then start a new task. For example, a tap on Awesome sets mVote to
        // "3", gives btnAwesome its selected background and resets the other two.
        switch (view.getId()){
            case R.id.btn_awesome:
                progressDialog = ProgressDialog.show(sActivityInstance, "", "");
                // With cancelable off, the back key cannot close the dialog; it stays until
                // onPostExecute or onDestroy dismisses it.
                progressDialog.setCancelable(false);
                mVote="3";
                playId = SoundManager.getInstance(sActivityInstance.getApplicationContext()).playSound(SoundManager.Sounds.NEWSOMETIC_RATE_AWESOME, 1.0F);
                btnAwesome.setBackgroundResource(R.drawable.btn_awesome_selected);
                btnStinks.setBackgroundResource(R.drawable.btn_rating_stinks);
                btnOk.setBackgroundResource(R.drawable.btn_rating_ok);
                mRateResposeAsync = new RateResposeAsync();
                // A fresh task is made on each tap because an AsyncTask instance can only be
                // executed once.
                mRateResposeAsync.execute();

                break;
            case R.id.btn_ok:

                progressDialog = ProgressDialog.show(sActivityInstance, "", "");
                progressDialog.setCancelable(false);
                mVote="2";
                playId = SoundManager.getInstance(sActivityInstance.getApplicationContext()).playSound(SoundManager.Sounds.NEWSOMETIC_RATE_GOOD, 1.0F);
                btnOk.setBackgroundResource(R.drawable.btn_ok_selected);
                btnAwesome.setBackgroundResource(R.drawable.btn_rating_awesome);
                btnStinks.setBackgroundResource(R.drawable.btn_rating_stinks);
                mRateResposeAsync = new RateResposeAsync();
                mRateResposeAsync.execute();

                break;
            case R.id.btn_stinks:
                progressDialog = ProgressDialog.show(sActivityInstance, "", "");
                progressDialog.setCancelable(false);
                mVote="1";
                playId = SoundManager.getInstance(sActivityInstance.getApplicationContext()).playSound(SoundManager.Sounds.NEWSOMETIC_RATE_STINKS, 1.0F);
                btnAwesome.setBackgroundResource(R.drawable.btn_rating_awesome);
                btnOk.setBackgroundResource(R.drawable.btn_rating_ok);
                btnStinks.setBackgroundResource(R.drawable.btn_stinks_selected);
                mRateResposeAsync = new RateResposeAsync();
                mRateResposeAsync.execute();

                break;
        }
    }
    public void stopSound(){
        // Stops only the stream started by the latest tap, as tracked by playId.
        SoundManager.getInstance(sActivityInstance.getApplicationContext()).stopSound(playId);
    }
    public void unLoadSound(){
        SoundManager.getInstance(sActivityInstance.getApplicationContext()).unloadSound(SoundManager.Sounds.NEWSOMETIC_RATE_AWESOME);
        SoundManager.getInstance(sActivityInstance.getApplicationContext()).unloadSound(SoundManager.Sounds.NEWSOMETIC_RATE_GOOD);
        SoundManager.getInstance(sActivityInstance.getApplicationContext()).unloadSound(SoundManager.Sounds.NEWSOMETIC_RATE_STINKS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sounds are unloaded before the task is cancelled and the dialog is dismissed.
        unLoadSound();
        // A vote still being sent goes on, but its result no longer reaches this fragment or its
        // dialog.
        if (mRateResposeAsync != null)
            mRateResposeAsync.cancel(false);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
         // Stopping here keeps a rating sound from playing on after the fragment is no longer
         // visible.
         stopSound();
    }

    /**
     * doInBackground sends the vote and returns whether the call succeeded. The exception field
     * records why it failed, 1 for an API handling error and 2 for an I/O error, so that
     * onPostExecute can pick the alert.
     */
    private class RateResposeAsync extends AsyncTask<Void, Void, Boolean> {
        int  exception =0;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // LinkedHashMap keeps the parameters in insertion order when they are handed to the
            // executor. For example, article_index 5 is sent as "5".
            Map<String,String> paramsMap = new LinkedHashMap<>();
            paramsMap.put("device", "android_tablet");
            paramsMap.put("article", getArguments().getInt("article_index",0)+"");
            paramsMap.put("edition", getArguments().getString("edition_id")+"");
            paramsMap.put("vote", mVote);
            paramsMap.put("sex", "0");

            // The executor is built with the application context rather than the activity.
            APIExecutor apiExecutor = new APIExecutor(NewsOMeticApplication.getInstance());

            try {
                apiExecutor.execute(APIConstants.NewsApiTypes.VOTE.url, paramsMap);
                // The finally block still releases the executor before this true is returned.
                return true;
            } catch (APIHandlingException e) {
                e.printStackTrace();
                exception =1;
            } catch (IOException e) {
                e.printStackTrace();
                exception =2;
            } finally {
                // Runs on success and after either catch, so the executor is released exactly once
                // per request.
                apiExecutor.release();
            }
            // Reached only after one of the catches has set exception to 1 or 2.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            // The dialog is dismissed before checking the result, so it closes on both success and
            // failure.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // On success the backgrounds are set again from mVote, using the same mapping as
            // onClick.
            if(isSuccess!=null && isSuccess){

                if(mVote.equals("3")){
                    btnAwesome.setBackgroundResource(R.drawable.btn_awesome_selected);
                    btnStinks.setBackgroundResource(R.drawable.btn_rating_stinks);
                    btnOk.setBackgroundResource(R.drawable.btn_rating_ok);

                }else if(mVote.equals("2")){
                    btnOk.setBackgroundResource(R.drawable.btn_ok_selected);
                    btnAwesome.setBackgroundResource(R.drawable.btn_rating_awesome);
                    btnStinks.setBackgroundResource(R.drawable.btn_rating_stinks);

                }else if(mVote.equals("1")){
                    btnAwesome.setBackgroundResource(R.drawable.btn_rating_awesome);
                    btnOk.setBackgroundResource(R.drawable.btn_rating_ok);
                    btnStinks.setBackgroundResource(R.drawable.btn_stinks_selected);
                }
            }else {
                // Other exception types are not caught in doInBackground, so a false result always
                // comes with exception set to 1 or 2.
                switch (exception){
                    case 1:
                        //Cannot parse
                        ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error),getString(R.string.parsing_error));
                        break;
                    case 2:
                        //No internet
                        ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error),getString(R.string.low_network_error));
                        break;
                }
            }
        }
    }
}
