/*
 * Opens the detail screen for an entry of an adapter view, whether the view reports a selection or
 * a click. Both callbacks read the Elemento at the given position, pass its id to
 * ElementDetailActivity under ElementDetailFragment.ARG_ITEM_ID, start it from the held Activity
 * and apply a slide transition.
 */
package it.onit.antichevieromane.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import it.onit.antichevieromane.ElementDetailActivity;
import it.onit.antichevieromane.R;
import it.onit.antichevieromane.core.data.Elemento;
import it.onit.antichevieromane.fragments.ElementDetailFragment;

public class ElementLinkListener implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Typed as Activity rather than Context because overridePendingTransition exists only on
     * Activity.
     */
    private final Activity mContext;

    public ElementLinkListener(Activity context){
        mContext = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The cast expects the adapter to hold Elemento items; i is the adapter position.
        Elemento e = (Elemento)adapterView.getAdapter().getItem(i);
        Intent detailIntent = new Intent(mContext, ElementDetailActivity.class);
        detailIntent.putExtra(ElementDetailFragment.ARG_ITEM_ID, e.getId());
        mContext.startActivity(detailIntent);
        // Called right after startActivity so the enter/exit animations apply to this launch.
        mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left );
    }

    /**
     * Clearing the selection has nothing to open, so no action is taken.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * When you click an element in the list, open its detail screen.
     */

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Same steps as onItemSelected, so a tap and a selection lead to the same screen.
        Elemento e = (Elemento)adapterView.getAdapter().getItem(i);
        Intent detailIntent = new Intent(mContext, ElementDetailActivity.class);
        detailIntent.putExtra(ElementDetailFragment.ARG_ITEM_ID, e.getId());
        mContext.startActivity(detailIntent);
        mContext.overridePendingTransition(R.anim.enter_right, R.anim.exit_left );
    }
}
