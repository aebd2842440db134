/*
 * Holds app-wide constants (package name and log tag, server scheme, host and endpoint paths,
 * default theme drawables) and a process-wide, lazily created typeface.
 */
package it.onit.antichevieromane.core;

import android.content.Context;
import android.graphics.Typeface;

import it.onit.antichevieromane.R;

public class Contract {
    private static Typeface mTypeface;
    
    /**
     * The first call loads the font from the app assets and caches it in the static field; later
     * calls return that same object and use the passed context for nothing.
     */
    public static Typeface getTypeface(Context context) { 
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans_cond_bold.ttf");
        }
        return mTypeface; 
    }

    /**
     * Not final, so TAG and DBContract.AUTHORITY copy whatever value it has when their classes
     * initialize.
     */
    public static String PACKAGE = "it.onit.antichevieromane";
    public static String TAG = PACKAGE;

    public static final String API_SCHEME = "https";
    /**
     * Host (and port) of the data server: the one setting that points a run at another server.
     */
    public static String API_HOST = "data-service.example";
    public static final String API_AGGIORNA_URL = "app/aggiorna";
    public static final String API_CONTROLLO_URL = "app/controllo";
    public static final String API_CONVERSIONI_AGGIORNA_URL = "app/aggiornaConvertito";
    public static final String API_CONVERSIONI_CONTROLLO_URL = "app/controlloConvertito";


    public static final int DEFAULT_THEME_ICON = R.drawable.ic_poi;
    public static final int DEFAULT_THEME_MARKER = R.drawable.marker_centro_di_strada;
}
