/*
 * Shows a chat screen: a WebView loads the chat page for the logged-in user, while a text field
 * and Send button post new messages through the API on a background task. Tapping Send shows a
 * non-cancelable progress dialog and starts AsyncTaskRunner. When the task finishes, its
 * onPostExecute dismisses the dialog and then either clears the field or shows an error alert. The
 * progressDialog field is shared: onClick creates it and the task dismisses it. Both loading the
 * page and sending first check connectivity and show the same network alert when offline.
 */
package com.prirovo.newsomatic.schoolpro;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.QuesHandler;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatRoomActivity extends BaseActivity implements View.OnClickListener, APIConstants
{
    private ImageView mBack, mSend;
    private EditText mMsg;
    /**
     * Null until the first send; each tap on Send replaces it with a new dialog, which
     * onPostExecute dismisses.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);

        mBack = (ImageView)findViewById(R.id.close_btn);
        mBack.setOnClickListener(this);

        mSend = (ImageView)findViewById(R.id.post);
        mSend.setOnClickListener(this);
        // Send starts dimmed and disabled. Only the text watcher below enables it, once the field
        // holds at least one character other than a space.
        mSend.setAlpha(0.7f);
        mSend.setEnabled(false);

        mMsg = (EditText)findViewById(R.id.chatEdit);
        mMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank input leaves Send disabled, as the text is trimmed when it is posted.
                if (charSequence.toString().trim().length() > 0) {
                    mSend.setAlpha(1f);
                    mSend.setEnabled(true);
                } else {
                    mSend.setAlpha(0.7f);
                    mSend.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        openChat();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.post:

                // Connectivity is checked before any dialog is shown, so an offline tap only shows
                // an alert and starts no task.
                if(Utils.isConnectingToInternet(this))
                {
                    // The dialog cannot be cancelled by the user, so it stays up until
                    // onPostExecute dismisses it.
                    progressDialog = ProgressDialog.show(this, "", "Loading...");
                    progressDialog.setCancelable(false);
                    new AsyncTaskRunner().execute();
                }
                else {
                    ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
                }

                break;
            case R.id.close_btn:

                finish();

                break;
        }
    }

    private void openChat(){
        WebView web = (WebView) findViewById(R.id.webview);
        web.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        web.getSettings().setJavaScriptEnabled(true);
        web.setBackgroundColor(Color.TRANSPARENT);

        // The page URL carries the saved login token and the device value from resources as query
        // parameters.
        String url="https://api.kidsnews.example/dynamicv2/content/files/chat.php?token="+ PrefrenceUtils.getLoginToken() +"&device="+getResources().getString(R.string.txt_device_value);

        if(Utils.isConnectingToInternet(this))
        {
            web.loadUrl(url);

            // The client is set only when online; offline, the WebView stays empty and only the
            // alert is shown.
            web.setWebViewClient(new MyWebviewClient());
        }
        else
        {
            ExceptionAlert(getString(R.string.network_error),getString(R.string.low_network_error));
        }
    }

    private class MyWebviewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            ExceptionAlert(getString(R.string.network_error),getString(R.string.low_network_error));
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * The String result is never set, so onPostExecute always gets null. The outcome travels in
     * the errorCode field instead: 0 means sent, 1 means an API handling error, 2 means an I/O
     * error.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        private String resp;
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        int errorCode = 0;
        APIExecutor  apiExecutor;

        @Override
        protected String doInBackground(String... params) {

            // Created on each run and released in onPostExecute, with the activity as its context.
            apiExecutor = new APIExecutor(ChatRoomActivity.this);

            // LinkedHashMap keeps insertion order: msg, token, then grade when present. For
            // example, typing Hi "you" sends msg as {"msg": "Hi \"you\""}.
            Map<String, String> map = new LinkedHashMap<String, String>();

            // The message text is escaped so quotes and backslashes keep the JSON valid
            map.put("msg", "{\"msg\": "+JSONObject.quote(mMsg.getText().toString().trim()) +"}");
            map.put("token",PrefrenceUtils.getLoginToken());

            // Grade is sent only when one is stored and it is not empty.
            if(PrefrenceUtils.getGrade()!=null && PrefrenceUtils.getGrade().length()>0){

                map.put("grade",PrefrenceUtils.getGrade());
            }

            try {
                // The response body goes to QuesHandler for SEND_CHAT; this task only records
                // whether an exception was thrown.
                apiExecutor.executeAndGet(NewsApiTypes.SEND_CHAT.url,map, new QuesHandler(ChatRoomActivity.this, NewsApiTypes.SEND_CHAT), APIExecutor.RequestType.POST);
            } catch (APIHandlingException e) {
                errorCode=1;
                e.printStackTrace();
            } catch (IOException e) {
                errorCode=2;
                e.printStackTrace();
            }
            return resp;
        }


        @Override
        protected void onPostExecute(String result) {

            // Released before the outcome is checked, so the executor is freed on success and on
            // both error paths.
            apiExecutor.release();

            if(progressDialog!=null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // Any value other than 1 or 2, which is 0 on success, clears the field; through the
            // text watcher, this also disables Send again.
            switch (errorCode){
                case 1:
                    ExceptionAlert(getString(R.string.error),getString(R.string.parsing_error));
                    break;
                case 2:
                    ExceptionAlert(getString(R.string.network_error),getString(R.string.low_network_error));
                    break;

                default:

                    mMsg.setText("");

                    break;
            }
        }
    }
}
