/*
 * Shows a StreetsGrowFlowFragment inside R.id.container and, on back, finishes with a
 * bottom-to-top transition animation.
 */
package it.onit.antichevieromane;

import android.os.Bundle;

import it.onit.antichevieromane.core.BaseActivity;
import it.onit.antichevieromane.fragments.StreetsGrowFlowFragment;

public class ProgressoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progresso);
        // A non-null state means the fragment manager is restoring the earlier fragment, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new StreetsGrowFlowFragment())
                    .commit();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.enter_bottom, R.anim.exit_top);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
