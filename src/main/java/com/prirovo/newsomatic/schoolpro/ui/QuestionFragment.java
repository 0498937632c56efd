/*
 * Shows the quiz questions for one article of one edition, lets the reader pick or type answers,
 * stores those answers through the content provider and submits them to the server.
 * onActivityCreated starts an async joined query of questions and answers; onQueryComplete groups
 * the rows into Question objects in quesList, which QuesAnsAdapter renders. Row widgets write each
 * choice or typed text straight into their Question, and saveData, createJson and the Done check
 * all read quesList later. onPause stores answers in the background; the Done button checks
 * completeness and runs SendAnswersAsync, whose "ok" result switches the list to read-only marking
 * mode and records that the article's answers were sent.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pagesuite.flowtext.FlowTextView;
import com.prirovo.newsomatic.schoolpro.BaseActivity;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.DetailFragment;
import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.HtmlHandler;
import com.prirovo.newsomatic.schoolpro.api.HtmlResponse;
import com.prirovo.newsomatic.schoolpro.dialogs.QuestionDialogFragment;
import com.prirovo.newsomatic.schoolpro.model.Answer;
import com.prirovo.newsomatic.schoolpro.model.Question;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.NotifyingAsyncQueryHandler;
import com.prirovo.newsomatic.schoolpro.utils.NotifyingAsyncQueryHandler.AsyncQueryListener;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.prirovo.newsomatic.schoolpro.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends BaseFragment implements APIConstants, AsyncQueryListener, OnClickListener {

    public static final String TAG = "QuesFragment";
    ListView quesListView;
    /**
     * Rebuilt by each query result (cleared first), then shared by the adapter, the Done check,
     * saveData and createJson, so answers live here rather than in the row views.
     */
    private ArrayList<Question> quesList = new ArrayList<>();
    /**
     * Shown after "Questions: " in the header text.
     */
    private String text;
    /**
     * Read from the "article_index" argument, default 0; passed as text in every selection that
     * targets this article.
     */
    private int articleId;
    private ProgressDialog progressDialog;
    /**
     * Latest submission task, kept so onDestroy can cancel it.
     */
    private SendAnswersAsync mAnswersAsync;
    /**
     * Done button inside the list footer; restyled and disabled after a successful send.
     */
    private View btnDone;
    private String editionId;
    /**
     * Set on the first tap of the expand button; from then on savedListHeight is the collapsed
     * height the toggle compares against.
     */
    private boolean isSavedListHeight;
    private int savedListHeight;

    /**
     * onCreate reads "article_index" (int), "edition_id" and "articleText" from these arguments.
     */
    public static QuestionFragment getInstance(Bundle args) {
        QuestionFragment f = new QuestionFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as getInstance does; without them getArguments() is null.
        articleId = getArguments().getInt("article_index", 0);
        editionId = getArguments().getString("edition_id");
        text = getArguments().getString("articleText");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teachers_guide, container, false);
        // A clickable root consumes touches, so taps on empty parts of this panel do not reach
        // views underneath it.
        v.setClickable(true);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView closeBtn = (ImageView) getView().findViewById(R.id.close_btn);
        Button bottomCloseBtn = (Button) getView().findViewById(R.id.bottomButton);
        Button tapToViewBtn = (Button) getView().findViewById(R.id.tapToViewButton);
        final View rel = getView().findViewById(R.id.rel);
        final View container = getView().findViewById(R.id.question_container);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires this fragment to be hosted as a child of a parent fragment. Removing it
                // pauses it, and onPause then stores the current answers.
                getParentFragment().getChildFragmentManager().beginTransaction().remove(QuestionFragment.this).commit();
            }
        });
        bottomCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentFragment().getChildFragmentManager().beginTransaction().remove(QuestionFragment.this).commit();
            }
        });
        tapToViewBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap plays its own animator, so earlier ones don't run again with it.
                final AnimatorSet set = new AnimatorSet();
                // The container's height at the first tap becomes the fixed reference for every
                // later tap.
                if (!isSavedListHeight) {
                    savedListHeight = container.getHeight();
                    isSavedListHeight = true;
                }
                // Toggle: at the saved height it grows to rel's height plus 60 px, otherwise it
                // goes back to the saved height. Example: saved 400, rel 900 gives 400 to 960 on
                // the first tap; on the next tap the height is 960, so both ends are 400 and the
                // container is held at 400 for the 300 ms.
                final ValueAnimator animator = ValueAnimator.ofInt(savedListHeight,
                        container.getHeight() == savedListHeight ? rel.getHeight() + 60 : savedListHeight).setDuration(300);
                animator.addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Integer value = (Integer) valueAnimator.getAnimatedValue();
                        // Changing layout params alone does not resize the view; requestLayout
                        // makes the new height take effect on each frame.
                        container.getLayoutParams().height = value;
                        container.requestLayout();
                    }
                });
                set.play(animator);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.start();
            }
        });

        TextView quesTxt = (TextView) getView().findViewById(R.id.quesTxt);
        quesTxt.setText("Questions: " + text);

        quesListView = (ListView) getView().findViewById(R.id.listview);
        // Inflated with the list as parent only for layout params and not attached; addFooterView
        // attaches it, and footer rows are not counted by the adapter's getCount.
        View footer = LayoutInflater.from(sActivityInstance).inflate(R.layout.e_question_done, quesListView, false);
        quesListView.addFooterView(footer);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_black.ttf");
        quesTxt.setTypeface(typeface);

        // ListView's view lookup also searches its footer views, so the button is found before the
        // list has been laid out.
        btnDone = quesListView.findViewById(R.id.done);
        btnDone.setOnClickListener(this);

        // Token 102 is matched again in onQueryComplete. No sort order is given, so the grouping
        // there relies on the provider returning all rows of one question next to each other.
        String projection[] = {"Questions.Question_id", "QuestionTEXT", "QuestionType", "UserInputAnswer", "Answer_id", "AnswerText", "IsCorrect"};
        NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
        // The result is delivered to onQueryComplete through this fragment as the listener.
        queryHandler.startQuery(102, null, NewsOMeticContract.Questions.CONTENT_QUES_JOIN_ANSWER, projection, "Questions.Edition_Id=? AND Questions.Article_id = ? ", new String[]{editionId, articleId + ""}, null);

    }

    @Override
    public void onPause() {
        super.onPause();
        // When nothing has focus, getCurrentFocus() returns null and the resulting exception is
        // caught, so the save below still runs.
        try {
            InputMethodManager imm = (InputMethodManager) sActivityInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sActivityInstance.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every pause, including removal by the close buttons, so typed or chosen answers
        // are stored even if they were never sent.
        SaveAnswersAsync runner = new SaveAnswersAsync();
        runner.execute();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still being sent go on, but their result no longer reaches this fragment or its
        // dialog.
        if (mAnswersAsync != null)
            mAnswersAsync.cancel(false);
        // After cancel, onPostExecute no longer runs, so the dialog is dismissed here to keep it
        // from staying on screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Writes each question's answer to UserInputAnswer, matched by question, edition and article.
     * Questions with a null answer are skipped, leaving any stored value untouched, and a failed
     * update is printed and the loop goes on. Called from both background tasks, so it runs off
     * the main thread.
     */
    private void saveData() {
        if (quesList != null && quesList.size() > 0) {
            for (Question q : quesList) {
                try {
                    if (q.user_answer != null) {
                        Log.e("answer", ".........." + q.user_answer);
                        ContentValues values = new ContentValues();
                        values.put("UserInputAnswer", q.user_answer);
                        sActivityInstance.getContentResolver().update(NewsOMeticContract.Questions.CONTENT_URI, values, "Question_id=? AND Edition_Id=? AND Article_id=?", new String[]{q.question_id, editionId, articleId + ""});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-renders the list in marking mode and sets the article's questions_available to "2", the
     * value onQueryComplete checks to reopen in marking mode.
     */
    private void showAnswers() {
        quesListView.setAdapter(new QuesAnsAdapter(true));
        ContentValues values = new ContentValues();
        values.put("questions_available", "2");
        NewsOMeticApplication.getInstance().getContentResolver().update(NewsOMeticContract.Articles.CONTENT_URI, values, "Edition_Id=? AND _id = ? ", new String[]{editionId, articleId + ""});
    }

    /**
     * Each cursor row is one answer with its question's fields. Example: rows (q1,a1), (q1,a2),
     * (q2,a3) give q1 with answers a1 and a2, then q2 with a3; for later rows of the same
     * question, only the answer is kept and the new Question object is dropped.
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (token == 102) {
            Question ques = null;
            quesList.clear();
            Question ques2 = null;
            // An empty cursor leaves quesList empty; an adapter is still set, so only the footer
            // shows.
            if (cursor.moveToFirst()) {
                // Each row is one answer; consecutive rows of the same question are grouped together
                do {
                    ques2 = new Question();
                    ques2.question_id = cursor.getString(cursor.getColumnIndex("Question_id"));
                    ques2.question = cursor.getString(cursor.getColumnIndex("QuestionTEXT"));
                    ques2.type = cursor.getString(cursor.getColumnIndex("QuestionType"));
                    ques2.user_answer = cursor.getString(cursor.getColumnIndex("UserInputAnswer"));
                    Answer ans = new Answer();
                    ans.answer_id = cursor.getString(cursor.getColumnIndex("Answer_id"));
                    ans.answer_text = cursor.getString(cursor.getColumnIndex("AnswerText"));
                    ans.is_correct = cursor.getString(cursor.getColumnIndex("IsCorrect"));
                    // Only consecutive rows are merged: if another question's rows came in
                    // between, the same question id would be added again as a new entry.
                    if (ques == null || !ques.question_id.equals(ques2.question_id)) {
                        quesList.add(ques2);
                        ques = ques2;
                    }
                    ques.addAns(ans);
                } while (cursor.moveToNext());
            }

            // Requires the parent to be a DetailFragment. An article whose ques_avail is "2"
            // already had its answers sent, so the list opens read-only with marking.
            if (((DetailFragment) getParentFragment()).getArticle().ques_avail.equals("2"))
                quesListView.setAdapter(new QuesAnsAdapter(true));
            else
                quesListView.setAdapter(new QuesAnsAdapter(false));
            // Closed only after every row has been copied into quesList.
            cursor.close();

        }

    }

    /**
     * Handles the Done button. Every question whose type is not "descriptive" needs a non-empty
     * answer; the first one missing opens QuestionDialogFragment and nothing is sent. Example: an
     * empty descriptive answer passes, an unpicked multi question stops here.
     */
    @Override
    public void onClick(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) sActivityInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sActivityInstance.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Question q : quesList) {
            if ((q.user_answer == null || q.user_answer.length() < 1) && (!q.type.equals("descriptive"))) {
                QuestionDialogFragment dialogfragment = new QuestionDialogFragment();
                dialogfragment.show(getChildFragmentManager(), "questiondialog");
                return;
            }
        }
        if (Utils.isConnectingToInternet(sActivityInstance)) {
            // Not cancelable, so the screen stays blocked until onPostExecute or onDestroy
            // dismisses it.
            progressDialog = ProgressDialog.show(sActivityInstance, "", "Loading...");
            progressDialog.setCancelable(false);
            mAnswersAsync = new SendAnswersAsync();
            mAnswersAsync.execute();
        } else {
            ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
        }

    }

    /**
     * isSent false gives editable rows; true gives read-only rows with correct answers in green
     * and wrong chosen ones in red. Each row is inflated fresh and writes straight into its
     * Question, so answers survive scrolling through quesList, not through the views.
     */
    public class QuesAnsAdapter extends BaseAdapter {
        boolean isSent = false;

        public QuesAnsAdapter(boolean isSent) {
            this.isSent = isSent;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return quesList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public Question getItem(int index) {
            // Past the end of the list this gives null; getView guards its question-number step
            // and the multi branch against that.
            if (index < quesList.size())
                return quesList.get(index);
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int pos, View view, ViewGroup viewgroup) {
            final Question question = getItem(pos);
            // "multi" questions use the four-radio layout; every other type uses the text layout.
            if (question != null && question.type.equals("multi"))
                view = LayoutInflater.from(sActivityInstance).inflate(R.layout.e_ques_choice, null);
            else
                view = LayoutInflater.from(sActivityInstance).inflate(R.layout.e_ques_text, null);

            TextView ques_no = (TextView) view.findViewById(R.id.ques_no);
            FlowTextView ques_cont = (FlowTextView) view.findViewById(R.id.quesCont);

            Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_bold.ttf");
            Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/montserrat_regular.ttf");
            ques_no.setTypeface(boldFont);

            if (question != null) {
                // Numbers are shown 1-based: position 0 reads "1".
                ques_no.setText((pos + 1) + "");
                ques_cont.setTextSize(getResources().getDimensionPixelSize(R.dimen.error_text_size));
                ques_cont.setText("\n" + question.question);
                ques_cont.invalidate();

            }
            if (question != null && question.type.equals("multi")) {

                final RadioButton rb1 = (RadioButton) view.findViewById(R.id.radio1);
                final RadioButton rb2 = (RadioButton) view.findViewById(R.id.radio2);
                final RadioButton rb3 = (RadioButton) view.findViewById(R.id.radio3);
                final RadioButton rb4 = (RadioButton) view.findViewById(R.id.radio4);

                rb1.setTypeface(regularFont);
                rb2.setTypeface(regularFont);
                rb3.setTypeface(regularFont);
                rb4.setTypeface(regularFont);

                // Only the first four answers get a button made visible and labelled; a fifth or
                // later answer is not shown.
                for (int i = 0; i < question.answerList.size(); i++) {
                    switch (i) {
                        case 0:
                            rb1.setVisibility(View.VISIBLE);
                            rb1.setText(question.answerList.get(0).answer_text + "");
                            break;
                        case 1:
                            rb2.setVisibility(View.VISIBLE);
                            rb2.setText(question.answerList.get(1).answer_text + "");
                            break;
                        case 2:
                            rb3.setVisibility(View.VISIBLE);
                            rb3.setText(question.answerList.get(2).answer_text + "");
                            break;
                        case 3:
                            rb4.setVisibility(View.VISIBLE);
                            rb4.setText(question.answerList.get(3).answer_text + "");
                            break;
                        default:
                            break;
                    }
                }

                // For multi questions user_answer holds the chosen answer_id. The chain finds
                // which of the first four answers matches it, with size checks guarding each get,
                // and in marking mode turns a chosen answer red when its is_correct is "0".
                if (question.user_answer != null && question.answerList.size() > 0 && question.user_answer.equals(question.answerList.get(0).answer_id)) {
                    rb1.setChecked(true);
                    if (isSent && question.answerList.get(0).is_correct.equals("0")) {
                        rb1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_red, 0, 0, 0);
                        rb1.setTextColor(getResources().getColor(R.color.color_red));
                    }
                } else if (question.user_answer != null && question.answerList.size() > 1 && question.user_answer.equals(question.answerList.get(1).answer_id)) {
                    rb2.setChecked(true);
                    if (isSent && question.answerList.get(1).is_correct.equals("0")) {
                        rb2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_red, 0, 0, 0);
                        rb2.setTextColor(getResources().getColor(R.color.color_red));
                    }
                } else if (question.user_answer != null && question.answerList.size() > 2 && question.user_answer.equals(question.answerList.get(2).answer_id)) {
                    rb3.setChecked(true);
                    if (isSent && question.answerList.get(2).is_correct.equals("0")) {
                        rb3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_red, 0, 0, 0);
                        rb3.setTextColor(getResources().getColor(R.color.color_red));
                    }
                } else if (question.user_answer != null && question.answerList.size() > 3 && question.user_answer.equals(question.answerList.get(3).answer_id)) {
                    rb4.setChecked(true);
                    if (isSent && question.answerList.get(3).is_correct.equals("0")) {
                        rb4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_red, 0, 0, 0);
                        rb4.setTextColor(getResources().getColor(R.color.color_red));
                    }
                }

                // Marking mode disables all four buttons, so their click listeners no longer fire,
                // and marks every answer whose is_correct is "1" in green. Example: the reader
                // chose the second answer but the third is correct, giving a red second and a
                // green third.
                if (isSent) {
                    rb1.setEnabled(false);
                    rb2.setEnabled(false);
                    rb3.setEnabled(false);
                    rb4.setEnabled(false);
                    for (int i = 0; i < question.answerList.size(); i++) {
                        if (question.answerList.get(i).is_correct.equals("1")) {
                            switch (i) {
                                case 0:
                                    rb1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green, 0, 0, 0);
                                    rb1.setTextColor(getResources().getColor(R.color.color_green));
                                    break;
                                case 1:
                                    rb2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green, 0, 0, 0);
                                    rb2.setTextColor(getResources().getColor(R.color.color_green));
                                    break;
                                case 2:
                                    rb3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green, 0, 0, 0);
                                    rb3.setTextColor(getResources().getColor(R.color.color_green));
                                    break;
                                case 3:
                                    rb4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green, 0, 0, 0);
                                    rb4.setTextColor(getResources().getColor(R.color.color_green));
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                }
                // Each listener unchecks the other three buttons itself and records its answer's
                // id. Only buttons made visible for an existing answer can be tapped, so the index
                // used is in range.
                rb1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rb1.setChecked(true);
                        if (rb1.isChecked()) {
                            rb2.setChecked(false);
                            rb3.setChecked(false);
                            rb4.setChecked(false);
                        }
                        question.user_answer = question.answerList.get(0).answer_id;
                    }
                });

                rb2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rb2.setChecked(true);
                        if (rb2.isChecked()) {
                            rb1.setChecked(false);
                            rb3.setChecked(false);
                            rb4.setChecked(false);
                        }
                        question.user_answer = question.answerList.get(1).answer_id;

                    }
                });

                rb3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rb3.setChecked(true);
                        if (rb3.isChecked()) {
                            rb2.setChecked(false);
                            rb1.setChecked(false);
                            rb4.setChecked(false);
                        }
                        question.user_answer = question.answerList.get(2).answer_id;
                    }
                });

                rb4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rb4.setChecked(true);
                        if (rb4.isChecked()) {
                            rb2.setChecked(false);
                            rb3.setChecked(false);
                            rb1.setChecked(false);
                        }
                        question.user_answer = question.answerList.get(3).answer_id;
                    }
                });

            } else {
                EditText edittext = (EditText) view.findViewById(R.id.editText);

                edittext.setTypeface(regularFont);
                if (isSent)
                    edittext.setEnabled(false);
                // Filled before the watcher is added, so loading the stored text does not fire
                // onTextChanged.
                if (question.user_answer != null) {
                    Log.e("ANS EDIT", "......." + question.user_answer);
                    edittext.setText(question.user_answer);
                }
                edittext.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every edit overwrites the answer, so the latest text is what saveData
                        // and createJson see.
                        question.user_answer = s.toString();

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }

            return view;
        }


    }

    /**
     * Runs saveData, then POSTs the token and the JSON from createJson (under the key
     * "question_id") and returns the response's "status" field. An APIHandlingException sets
     * exception to 1 and an IOException sets it to 2; a JSONException leaves the result null and
     * exception at 0.
     */
    private class SendAnswersAsync extends AsyncTask<String, String, String> {
        private String resp;
        int exception = 0;
        APIExecutor apiExecutor;

        @Override
        protected String doInBackground(String... params) {

            saveData();

            String json = createJson();

            Log.e("JSON", "............." + createJson());
            apiExecutor = new APIExecutor(sActivityInstance);
            Map<String, String> params1 = new LinkedHashMap<>();
            // LinkedHashMap keeps the parameters in insertion order.
            params1.put("token", PrefrenceUtils.getLoginToken());
            params1.put("question_id", json);
            try {
                HtmlResponse htmlResponse = (HtmlResponse) apiExecutor.executeAndGet(NewsApiTypes.ANSWER.url,
                        params1,
                        new HtmlHandler(sActivityInstance, NewsApiTypes.ANSWER),
                        APIExecutor.RequestType.POST);
                // A null response leaves resp null, which onPostExecute treats as a failed send.
                if (htmlResponse != null) {
                    JSONObject obj = new JSONObject(htmlResponse.html);
                    // A missing "status" field gives null rather than an empty string.
                    resp = obj.optString("status", null);
                }

            } catch (APIHandlingException e) {
                e.printStackTrace();
                exception = 1;

            } catch (IOException e) {
                e.printStackTrace();
                exception = 2;

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including after a caught exception.
                apiExecutor.release();
            }

            return resp;

        }

        @Override
        protected void onPostExecute(String res) {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (res != null && res.equals("ok")) {

                // Switches to marking mode at once, without waiting for the next query.
                showAnswers();

                Log.v("SubmitAnswer", "Answers submitted successfully");
                btnDone.setBackgroundResource(R.drawable.btn_question_sent);
                // Requires the parent to be a DetailFragment and the activity a DetailActivity;
                // both are told the questions were answered.
                btnDone.setEnabled(false);
                ((DetailFragment) getParentFragment()).saveQuesState();
                ((DetailActivity) sActivityInstance).disableQuesState();

            } else {
                Log.e("SubmitAnswer", "Sending answers failed");
                ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), getString(R.string.answer_submit_error));
            }

            switch (exception) {
                case 0:
                    break;
                case 1:
                    ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.error), getString(R.string.parsing_error));
                    break;
                case 2:
                    ((BaseActivity) sActivityInstance).ExceptionAlert(getString(R.string.network_error), getString(R.string.low_network_error));
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * Builds {"answers":[...]} with one object per question in list order. Example: a multi
     * question "7" answered with "21" gives {"question_id":"7","type":"multi","option_id":"21"};
     * every other type is sent as type "text" with an "answer" field. org.json's put with a null
     * value removes the key, so an unanswered question has no option_id or answer field.
     */
    private String createJson() {

        JSONObject mainObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < quesList.size(); i++) {
            JSONObject jobject = new JSONObject();
            try {
                jobject.put("question_id", quesList.get(i).question_id);
                if (quesList.get(i).type.equals("multi")) {
                    jobject.put("type", quesList.get(i).type);
                    jobject.put("option_id", quesList.get(i).user_answer);
                } else {
                    jobject.put("type", "text");
                    jobject.put("answer", quesList.get(i).user_answer);
                }
            } catch (JSONException e) {
                // A failed put is printed and the partly filled object is still added to the
                // array.
                e.printStackTrace();
            }
            jArray.put(jobject);
        }

        try {
            mainObject.put("answers", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObject.toString();

    }

    /**
     * Stores the current answers off the main thread during onPause; it produces no result and
     * updates nothing on screen.
     */
    private class SaveAnswersAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            saveData();
            return null;
        }

        @Override
        protected void onPostExecute(String res) {

        }
    }

}
