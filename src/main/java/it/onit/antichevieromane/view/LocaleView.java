/*
 * An image view showing a drawable named after the current language; a tap opens a single-choice
 * dialog of English and Italian. Picking one saves the language code in default shared
 * preferences, changes the process default Locale and the resources' locale, and restarts the
 * activity set with setCurrentActivity. The static setSavedLocale reapplies a saved choice when it
 * differs from the current default language, restarting that activity.
 */
package it.onit.antichevieromane.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import it.onit.antichevieromane.R;

import java.util.Locale;

/**
 * Icona con cui si seleziona la locale.
 */
public class LocaleView extends ImageView implements View.OnClickListener {

  /**
   * Key under which the chosen language code is stored in the default shared preferences.
   */
  private static final String PREFERENCE_LOCALE = "it.onit.view.PREFERENCE_LOCALE";

  private SharedPreferences mSharedPref;
  private Activity mCurrentActivity;

  public LocaleView(Context context) {
    super(context);
    init();
  }

  public LocaleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public LocaleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    mSharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    // For default language "it" this looks up a drawable named "ic_b_it"; getIdentifier returns 0
    // when no such resource exists.
    int image = getResources().getIdentifier(
        "ic_b_" + Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()),
        "drawable",
        getContext().getPackageName());

    this.setImageResource(image);

    this.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    showLocales();
  }

  /**
   * Call this before the dialog is used: while mCurrentActivity is null, restartActivity does
   * nothing after a choice.
   */
  public void setCurrentActivity(Activity currentActivity) {
    mCurrentActivity = currentActivity;
  }

  public void showLocales() {

    final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
        getContext(),
        android.R.layout.select_dialog_singlechoice);
    arrayAdapter.add("EN - English");
    arrayAdapter.add("IT - Italiano");

    builderSingle.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String res;
        // Positions follow the order the items were added to the adapter; any other index falls
        // back to "en".
        switch (which) {
          case 0:
            res = "en";
            break;
          case 1:
            res = "it";
            break;
          default:
            res = "en";
        }
        SharedPreferences.Editor prefEdit = mSharedPref.edit();
        prefEdit.putString(PREFERENCE_LOCALE, res);
        // commit writes synchronously, so the choice is stored before the activity restart below.
        prefEdit.commit();
        setLocale(res);
        restartActivity();
        dialog.dismiss();
      }
    });
    builderSingle.show();
  }

  public static void setSavedLocale(Activity activity) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
    String savedPref = sharedPref.getString(PREFERENCE_LOCALE, null);
    // A null value means no choice has been saved yet. Skipping when the saved code already equals
    // the default language prevents a restart loop, because setLocale has made them equal before
    // the restart.
    if (savedPref != null && !savedPref.equals(Locale.getDefault().getLanguage())) {
      setLocale(savedPref, activity);
      // Passes -1 for both animation ids instead of the fade resources used by the other overload.
      restartActivity(activity, -1, -1);
    }
  }

  private void setLocale(String lang) {
    setLocale(lang, getContext());
  }

  /**
   * Sets both the JVM default Locale, which init and setSavedLocale read, and the locale in the
   * resources' configuration. Other fields of the fresh Configuration stay at their defaults.
   */
  private static void setLocale(String language, Context context) {
    Locale res = new Locale(language);
    Locale.setDefault(res);
    Configuration config = new Configuration();
    config.locale = res;
    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
  }

  public void restartActivity() {
    restartActivity(mCurrentActivity);
  }

  public static void restartActivity(Activity activity) {
    restartActivity(activity, R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Starts a new instance of the activity's own class and finishes the current one, so the screen
   * is rebuilt with the updated resources; a null activity is ignored.
   */
  public static void restartActivity(Activity activity, int animIn, int animOut) {
    if (activity != null) {
      Intent intent = new Intent();
      intent.setClass(activity, activity.getClass());
      activity.startActivity(intent);
      activity.overridePendingTransition(animIn, animOut);
      activity.finish();
    }
  }
}
