package com.alviria.topfanz;

/**
 * Feedback from the user. The screen that asks for it implements FeedbackTextDialogListener and
 * receives the text written.
 */
public class FeedbackDialog {

    public interface FeedbackTextDialogListener {
        void onFinishFeedbackDialog(String feedbackText);
    }
}
