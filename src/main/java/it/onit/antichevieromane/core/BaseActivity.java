package it.onit.antichevieromane.core;

import android.app.Activity;
import android.os.Bundle;

import it.onit.antichevieromane.view.LocaleView;

/**
 * Activity base dell'app: a ogni avvio applica la lingua salvata.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any subclass sets its content view, so layouts and strings load in the
        // saved language.
        LocaleView.setSavedLocale(this);
    }
}
