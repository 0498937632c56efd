package com.prirovo.newsomatic.schoolpro;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;

/**
 * The whole Ask-Russ message board, opened from the newsroom's preview of it. The current edition
 * (index -1) shows the same page as the preview; a past edition adds its index to the request.
 */
public class MessageBoardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_board_layout);

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView messageBoard = (WebView) findViewById(R.id.messageBoard);
        if (Utils.isConnectingToInternet(this)) {
            String url = "https://api.schoolpaper.example/dynamicv2/content/files/askruss.php?device="
                    + getResources().getString(R.string.txt_device_value);
            int edition = getIntent().getIntExtra("edition", -1);
            if (edition != -1)
                url += "&edition=" + edition;
            if (PrefrenceUtils.getGrade() != null && PrefrenceUtils.getGrade().length() > 0)
                url += "&grade=" + PrefrenceUtils.getGrade();
            // As in the newsroom, a page load error shows the network error dialog.
            messageBoard.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
                }
            });
            messageBoard.loadUrl(url);
        } else {
            ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
        }
    }

}
