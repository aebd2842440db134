/*
 * Shows the credits layout once the base activity's onCreate has applied the saved language.
 */
package it.onit.antichevieromane;

import android.os.Bundle;

import it.onit.antichevieromane.core.BaseActivity;

/**
 * Activity con i credits dell'app.
 */
public class CreditsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
    }
}
