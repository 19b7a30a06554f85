package com.pelrilin.zeens.app.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.app.fragments.SettingsFragment;

/**
 * The settings screen outside the tabs. Callers start it for result 8000; it hosts the same
 * SettingsFragment as the settings tab. A manual address change broadcasts a stores reset (type
 * 7), which BaseActionBarActivity turns into result 9004 for the caller.
 */
public class ReglagesActivity extends BaseActionBarActivity {

    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reglages_container);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        settingsFragment = new SettingsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so recreation with saved state does not stack a second fragment.
        transaction.replace(R.id.reglages_frame_fragment, settingsFragment);
        transaction.commit();
    }

    /**
     * A tint change recolours the fragment's links and rebuilds its location list.
     */
    @Override
    public void updateTintColor() {
        if (settingsFragment != null && settingsFragment.getView() != null) {
            settingsFragment.updateTintColor();
        }
    }
}
