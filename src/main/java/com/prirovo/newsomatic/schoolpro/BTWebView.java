package com.prirovo.newsomatic.schoolpro;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.prirovo.newsomatic.schoolpro.model.Article;
import com.prirovo.newsomatic.schoolpro.ui.SavedArticleFragment;

import java.util.List;

/**
 * The article WebView in which the reader highlights text. A long press selects the word under
 * the finger, a further long press stretches the selection to the word there, and the Highlight
 * button marks the selection in the page. The page's HTML is then handed to the fragment showing
 * the article, which stores it. The page side is assets/android.selection.js, which the stored
 * article loads; it answers through the "TextSelection" bridge.
 */
public class BTWebView extends WebView implements TextSelectionJavascriptInterfaceListener, View.OnLongClickListener {

    public static final String TAG = "BTWebView";

    private FragmentActivity mActivity;
    private int mArticleId;
    private String mEditionId;

    private float mTouchX;
    private float mTouchY;
    private boolean mLongPressed;
    private boolean mInSelectionMode;
    private String mSelectionId;
    /** Width of the page's content in CSS pixels, as the page reports it. */
    private float mContentWidth;
    private PopupWindow mHighlightPopup;

    public BTWebView(Context context) {
        this(context, null);
    }

    public BTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new TextSelectionJavascriptInterface(this), "TextSelection");
        // The long press is taken over, so the WebView starts no selection of its own.
        setOnLongClickListener(this);
    }

    /**
     * Names the article shown, and the activity whose fragment stores the highlighted text.
     */
    public void setHighlightId(FragmentActivity activity, Article article) {
        mActivity = activity;
        mArticleId = article.articleId;
        mEditionId = article.editionId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY = event.getY();
                mLongPressed = false;
                break;
            case MotionEvent.ACTION_UP:
                // A plain tap on the page ends the selection; a scroll keeps it.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mInSelectionMode && !mLongPressed
                        && Math.abs(event.getX() - mTouchX) < slop && Math.abs(event.getY() - mTouchY) < slop) {
                    loadUrl("javascript:android.selection.clearSelection();");
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {
        mLongPressed = true;
        // The page works in CSS pixels of the viewport, the touch in view pixels.
        float scale = getPageScale();
        loadUrl("javascript:android.selection.longTouch(" + (mTouchX / scale) + ", " + (mTouchY / scale) + ");");
        return true;
    }

    private float getPageScale() {
        float scale = getScale();
        return scale > 0 ? scale : getResources().getDisplayMetrics().density;
    }

    @Override
    public void tsjiSelectionChanged(String selectedText, String startOffset, String endOffset, String selectionID) {
        mSelectionId = selectionID;
        if (selectedText == null || selectedText.trim().length() == 0) {
            dismissHighlightPopup();
            return;
        }
        showHighlightPopup(Float.parseFloat(startOffset), Float.parseFloat(endOffset));
    }

    @Override
    public void tsjiSetContentWidth(float width) {
        mContentWidth = width;
    }

    @Override
    public void tsjiJSError(String jsMessage) {
        Log.e(TAG, "JavaScript error: " + jsMessage);
    }

    @Override
    public void tsjiEndSelectionMode() {
        mInSelectionMode = false;
        mSelectionId = null;
        dismissHighlightPopup();
    }

    @Override
    public void tsjiStartSelectionMode() {
        mInSelectionMode = true;
    }

    /**
     * Shows the Highlight button above the finger, centred on the selection's left and right
     * edges (CSS pixels) and kept within the page's content.
     */
    private void showHighlightPopup(float left, float right) {
        if (mHighlightPopup == null) {
            Button button = new Button(getContext());
            button.setText(R.string.reader_highlight);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightSelection();
                }
            });
            mHighlightPopup = new PopupWindow(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        float scale = getPageScale();
        float centre = (left + right) / 2;
        if (mContentWidth > 0) {
            centre = Math.min(centre, mContentWidth);
        }
        int[] location = new int[2];
        getLocationInWindow(location);
        int lift = (int) (64 * getResources().getDisplayMetrics().density);
        int x = location[0] + (int) (centre * scale);
        int y = Math.max(location[1], location[1] + (int) mTouchY - lift);
        if (mHighlightPopup.isShowing()) {
            mHighlightPopup.update(x, y, -1, -1);
        } else if (getWindowToken() != null) {
            mHighlightPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    private void dismissHighlightPopup() {
        if (mHighlightPopup != null && mHighlightPopup.isShowing()) {
            mHighlightPopup.dismiss();
        }
    }

    private void highlightSelection() {
        dismissHighlightPopup();
        loadUrl("javascript:android.selection.highlight('" + (mSelectionId != null ? mSelectionId : "") + "');");
    }

    /**
     * Hands the page's HTML, highlights included, to the fragment that shows this view.
     */
    void onHighlighted(String html) {
        if (mActivity == null || mEditionId == null) {
            return;
        }
        List<Fragment> fragments = mActivity.getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null || fragment.getView() == null || fragment.getView().findViewById(getId()) != this) {
                continue;
            }
            if (fragment instanceof DetailFragment) {
                DetailFragment detailFragment = (DetailFragment) fragment;
                if (detailFragment.highlightArticleId == mArticleId && mEditionId.equals(detailFragment.highlightEditionId)) {
                    detailFragment.updateHighlightedArticle(html, "" + mArticleId, mEditionId);
                }
            } else if (fragment instanceof SavedArticleFragment) {
                SavedArticleFragment savedFragment = (SavedArticleFragment) fragment;
                if (savedFragment.highlightArticleId == mArticleId && mEditionId.equals(savedFragment.highlightEditionId)) {
                    savedFragment.updateHighlightedArticle(html, "" + mArticleId, mEditionId);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissHighlightPopup();
        super.onDetachedFromWindow();
    }

    /**
     * The page's "TextSelection" object. The page calls it on a background thread, so each call is
     * passed on to the view's thread.
     */
    static class TextSelectionJavascriptInterface {

        private final BTWebView mWebView;

        TextSelectionJavascriptInterface(BTWebView webView) {
            mWebView = webView;
        }

        @JavascriptInterface
        public void selectionChanged(final String selectedText, final String startOffset, final String endOffset,
                                     final String selectionID) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.tsjiSelectionChanged(selectedText, startOffset, endOffset, selectionID);
                }
            });
        }

        @JavascriptInterface
        public void setContentWidth(final float width) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.tsjiSetContentWidth(width);
                }
            });
        }

        @JavascriptInterface
        public void jsError(final String jsMessage) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.tsjiJSError(jsMessage);
                }
            });
        }

        @JavascriptInterface
        public void endSelectionMode() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.tsjiEndSelectionMode();
                }
            });
        }

        @JavascriptInterface
        public void startSelectionMode() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.tsjiStartSelectionMode();
                }
            });
        }

        @JavascriptInterface
        public void highlighted(final String html) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.onHighlighted(html);
                }
            });
        }
    }
}
