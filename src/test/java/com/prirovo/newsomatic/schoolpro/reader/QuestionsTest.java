package com.prirovo.newsomatic.schoolpro.reader;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.AppTestRunner;
import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.ShadowSyncManager;
import com.prirovo.newsomatic.schoolpro.TestSetup;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.HtmlHandler;
import com.prirovo.newsomatic.schoolpro.api.HtmlResponse;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.dialogs.QuestionDialogFragment;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.prirovo.newsomatic.schoolpro.reader.Reader.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowSyncManager.class)
public class QuestionsTest {
    private String token;

    @Before
    public void paidAndLoggedIn() throws Exception {
        TestSetup.paidSync();
        PrefrenceUtils.setSoundOn(false);
        token = TestSetup.token("student", "blue-kite");
        PrefrenceUtils.saveLoginToken(token);
    }

    private static ListView list(Fragment questions) {
        return (ListView) questions.getView().findViewById(R.id.listview);
    }

    private static View row(Fragment questions, int position) {
        ListAdapter adapter = ((HeaderViewListAdapter) list(questions).getAdapter()).getWrappedAdapter();
        return adapter.getView(position, null, list(questions));
    }

    @Test
    public void answersGoToTheServerAndTheGradedViewFollows() throws Exception {
        final DetailActivity reader = loaded(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(stored("questions_available", "Edition 357", 1));
            }
        });
        click(reader, R.id.btn_question);
        final Fragment questions = shown(reader).getChildFragmentManager().findFragmentByTag("QuesFragment");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((List<?>) org.robolectric.util.ReflectionHelpers.getField(questions, "quesList")).size() == 3;
            }
        });
        assertEquals("Questions: Kid invents a bike light", ((TextView) questions.getView().findViewById(R.id.quesTxt)).getText().toString());

        // Done with a question unanswered shows the dialog and sends nothing
        View done = questions.getView().findViewById(R.id.done);
        done.performClick();
        idle();
        assertTrue(questions.getChildFragmentManager().findFragmentByTag("questiondialog") instanceof QuestionDialogFragment);

        // a wrong choice, no written answer to the descriptive question, one to the other
        row(questions, 0).findViewById(R.id.radio1).performClick();
        ((EditText) row(questions, 2).findViewById(R.id.editText)).setText("A bike light");
        done.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(stored("questions_available", "Edition 357", 1));
            }
        });
        idle();

        HtmlResponse user = (HtmlResponse) new APIExecutor(RuntimeEnvironment.getApplication()).executeAndGet("/files/user.php",
                Collections.singletonMap("token", token), new HtmlHandler(RuntimeEnvironment.getApplication(),
                        APIConstants.NewsApiTypes.USER_INFO), APIExecutor.RequestType.GET);
        assertTrue(user.html, user.html.contains("\"answers\":{\"35711\":\"357111\",\"35712\":\"\",\"35713\":\"A bike light\"}"));

        // graded: the wrong pick red, the right answer green, nothing to change
        View graded = row(questions, 0);
        RadioButton picked = (RadioButton) graded.findViewById(R.id.radio1);
        RadioButton right = (RadioButton) graded.findViewById(R.id.radio2);
        assertEquals(reader.getResources().getColor(R.color.color_red), picked.getCurrentTextColor());
        assertEquals(reader.getResources().getColor(R.color.color_green), right.getCurrentTextColor());
        assertFalse(picked.isEnabled() || right.isEnabled());
        assertFalse(questions.getView().findViewById(R.id.done).isEnabled());

        click(reader, R.id.btn_question);
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(reader.getString(R.string.ques_pop_sent_text),
                ((TextView) bubble.getContentView().findViewById(R.id.text)).getText().toString());
    }
}
