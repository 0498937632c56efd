package com.prirovo.newsomatic.schoolpro.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.prirovo.newsomatic.schoolpro.R;

/**
 * Shown by QuestionFragment when Done is tapped while a question that needs an answer has none.
 * OK only closes it, so the reader goes back to the questions.
 */
public class QuestionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_title_oops)
                .setMessage(R.string.question_not_answered)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
