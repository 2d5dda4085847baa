package com.alviria.topfanz.quiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alviria.topfanz.R;

/**
 * Asks whether to leave a running quiz. Confirming reports through Callback; cancelling only
 * closes the dialog and the quiz goes on.
 */
public class QuizAbortFragment extends DialogFragment {

    private final Callback callback;

    /**
     * The framework uses this constructor when it recreates the fragment.
     */
    public QuizAbortFragment() {
        this.callback = null;
    }

    public QuizAbortFragment(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.quiz_abort_title)
                .setMessage(R.string.quiz_abort_msg)
                .setPositiveButton(R.string.quiz_abort_leave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.leavingQuiz();
                    }
                })
                .setNegativeButton(R.string.quiz_abort_stay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Called on the UI thread when the user confirms leaving the quiz.
     */
    public static interface Callback {

        public void leavingQuiz();

    }
}
