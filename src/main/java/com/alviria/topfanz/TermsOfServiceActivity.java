package com.alviria.topfanz;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the terms of service text (string terms_of_service), opened from the status bar.
 */
public class TermsOfServiceActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);
    }
}
