package it.onit.antichevieromane;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SearchView;

import it.onit.antichevieromane.core.BaseActivity;
import it.onit.antichevieromane.core.Contract;
import it.onit.antichevieromane.services.DataUpdateService;
import it.onit.antichevieromane.view.LocaleView;
import it.onit.app.common.activities.BarCodeScannerActivity;

/**
 * Activity di Home page dell'app.
 */
public class HomeActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    /**
     * Vista per la ricerca.
     */
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(Contract.TAG, "Current resources version: " + getResources().getString(R.string.resources_version));
        // Imposta il layout contentView.
        setContentView(R.layout.activity_home);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        this.mSearchView = (SearchView) findViewById(R.id.home_ricerca);
        // Names ElementiActivity as the searchable activity, so a submitted query starts it with
        // ACTION_SEARCH. ElementiActivity's onCreate handles that action.
        ComponentName cn = new ComponentName(ElementiActivity.class.getPackage().getName(),
                ElementiActivity.class.getName());
        this.mSearchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        this.mSearchView.setIconifiedByDefault(false);
        this.mSearchView.setFocusable(false);
        // Unlike the list screen, this search box shows a submit button.
        this.mSearchView.setSubmitButtonEnabled(true);
        this.mSearchView.setOnQueryTextListener(this);
        LocaleView localeView = (LocaleView) findViewById(R.id.home_locale);
        localeView.setCurrentActivity(this);
        // Aggiorna i dati dal server a ogni avvio nuovo.
        if (savedInstanceState == null) {
            // Runs only on a fresh start, so recreating the activity, for example on rotation,
            // does not request the update again.
            startService(new Intent(this, DataUpdateService.class));
        }
    }
    /**
     * Callback registrata agli elementi della home page per far partire l'activity Elementi specializzata nella
     * visualizzazione dei plugin contenuti.
     *
     * @param view View che ha ricevuto l'input (elemento scelto)
     */
    public void apriElementi(View view) {
        //Crea l'activity e setta la pagina di partenza per la categoria scelta.
        Intent startElementiIntent = new Intent(this, ElementiActivity.class);
        // Passes the clicked view's id, not a page index. ElementiActivity maps the id to a page,
        // so a view with id R.id.home_poi opens the second page.
        startElementiIntent.putExtra(ElementiActivity.KEY_START_PAGE, view.getId());
        startActivity(startElementiIntent);
        overridePendingTransition(R.anim.enter_right, R.anim.exit_left);
    }
    /**
     * Callback registrata agli elementi della home page per far partire l'activity Progresso specializzata nella
     * visualizzazione dei progressi dell'utente.
     *
     * @param view View che ha ricevuto l'input (elemento scelto)
     */
    public void apriProgresso(View view) {
        Intent startProgressoIntent = new Intent(this, ProgressoActivity.class);
        startActivity(startProgressoIntent);
        overridePendingTransition(R.anim.enter_top, R.anim.exit_bottom);
    }
    /**
     * Callback registrata agli elementi della home page per far partire l'activity Mappa specializzata nella
     * visualizzazione dei marker riguardanti i diversi plugin con posizione geografica.
     *
     * @param view View che ha ricevuto l'input (elemento scelto)
     */
    public void apriMappa(View view) {
        Intent startMappaIntent = new Intent(this, MapsActivity.class);
        startActivity(startMappaIntent);
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
    }
    /**
     * Callback registrata agli elementi della home page per far partire l'activity di lettura dei qrcode.
     *
     * @param view View che ha ricevuto l'input (elemento scelto)
     */
    public void apriLettoreQRCode(View view) {
       //Creo il nuovo activity e lo apro.
        Intent startQRCodeActivity = new Intent(this, BarCodeScannerActivity.class);
        startActivity(startQRCodeActivity);
    }
    /**
     * Apre l'activity NearMe.
     *
     * @param view View.
     */
    public void apriNearMe(View view) {
        Intent startNearMeIntent = new Intent(this, NearMeActivity.class);
        startActivity(startNearMeIntent);
        overridePendingTransition(R.anim.enter_bottom, R.anim.exit_top);
    }
    /**
     * Apre l'activity con i credits.
     *
     * @param view Vista selezionata
     */
    public void apriCredits(View view) {
        Intent startCredits = new Intent(this, CreditsActivity.class);
        startActivity(startCredits);
    }
    @Override
    public boolean onQueryTextSubmit(String s) {
        if (this.mSearchView != null) {
            // Empties the box after a submit. Returning false leaves starting the search to the
            // SearchView.
            this.mSearchView.setQuery("", false);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }
}
