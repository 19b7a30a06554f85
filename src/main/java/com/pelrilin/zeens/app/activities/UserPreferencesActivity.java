/*
 * Lets the user pick favorite families from a list and sends the choice to the server. The list
 * adapter holds the selection. Validating posts the selected family ids; on success it stores them
 * locally, records that preferences were updated, and closes with result 8001. The catalog behind
 * the list is fetched again when the catalog service reports it needs a refresh, and whenever a
 * fallback view disappears. If the launching intent does not mark the screen cancellable, the
 * cancel button is hidden and back presses are ignored, so the only way out is to validate.
 */
package com.pelrilin.zeens.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.abstr.BaseActionBarActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.listeners.IFallbackListener;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetCatalogNavigationWebServiceBlock;
import com.pelrilin.zeens.server.webservices.CatalogFavoritesWebServices;
import com.pelrilin.zeens.server.webservices.CatalogNavigationWebServices;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.utils.AppConfig;
import com.pelrilin.zeens.widget.adapters.UserPreferencesAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserPreferencesActivity extends BaseActionBarActivity implements IFallbackListener {

    /**
     * Built in onCreate around the validate button. It supplies the selected families and is
     * reloaded after each successful catalog fetch.
     */
    UserPreferencesAdapter mAdapter;
    ListView mListView;
    @Override
    public void updateTintColor() {
        Log.e("UserPreferencesActivity", "updateTintColor");
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity_user_pref_title);
    }

    @Override
    public String getActionBarSubTitle() {
        return getString(R.string.activity_user_pref_subtitle);
    }

    /**
     * Read from the cancellable extra in onCreate, and false when the extra is missing. It
     * controls both the cancel button's visibility and back-key handling.
     */
    private Boolean mActivityIsCancallable;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_preferences);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Button validate_to_see_button = (Button) findViewById(R.id.validate_to_see_button);
        Button cancel_to_see_button = (Button) findViewById(R.id.cancel_to_see_button);
        int tintColor = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE).
                getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
        validate_to_see_button.setBackgroundColor(tintColor);
        cancel_to_see_button.setBackgroundColor(tintColor);
        if (getIntent().getBooleanExtra(getString(R.string.activity_user_pref_cancellable), false)){
            cancel_to_see_button.setVisibility(View.VISIBLE);
        }
        mActivityIsCancallable = getIntent().getBooleanExtra(getString(R.string.activity_user_pref_cancellable), false);

        // This line sets the final visibility, so the button is hidden again whenever the extra is
        // false.
        cancel_to_see_button.setVisibility(mActivityIsCancallable ? View.VISIBLE : View.GONE);
        validate_to_see_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If too few themes are selected, nothing is sent and a short toast shows the
                // validate button's current text.
                if (mAdapter.hasUserSelectedMinFavoriteThemes()) {
                    applyClicked();
                }
                else {
                    Toast.makeText(ContextManager.getInstance().getContext(), validate_to_see_button.getText(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel_to_see_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferencesActivity.this.finish();
            }
        });

        FontHelper.applyFont(validate_to_see_button, FontHelper.ZeensTypeFont.REGULAR, 16f);
        FontHelper.applyFont(cancel_to_see_button, FontHelper.ZeensTypeFont.REGULAR, 16f);
        mListView = (ListView) findViewById(R.id.to_see_list_view);
        if (mAdapter == null) {
            mAdapter = new UserPreferencesAdapter(UserPreferencesActivity.this, validate_to_see_button);
        }
        mListView.setAdapter(mAdapter);
        mAdapter.reload();
        originalFavorites = mAdapter.getFavorites();
        // The list is filled from local data first and fetched from the server only when the
        // catalog is stale; the adapter reloads when that fetch succeeds.
        if (CatalogService.catalogNeedRefresh()) {
            reloadCatalog();
        }

        ZeensApplication app = (ZeensApplication) getApplication();
        mTracker = app.getDefaultTracker();

        updateContainerLayout();
    }
     private void updateContainerLayout(){
        if (getResources().getBoolean(R.bool.isTablet)){
            final RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)containerLayout.getLayoutParams();
            params.width = AppConfig.screenAdapterWidth(this);
            containerLayout.setLayoutParams(params);
            RelativeLayout containerParentLayout = (RelativeLayout) findViewById(R.id.containerParentLayout);
            int detailBackgroundColor = getSharedPreferences("config", Context.MODE_PRIVATE).
                    getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
            containerParentLayout.setBackgroundColor(detailBackgroundColor);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getActionBarTitle());
        setActionBarSubTitle(getActionBarSubTitle());
    }

    @Override
    public void onBackPressed() {
        // Back leaves only a cancellable screen; otherwise the press is swallowed and the user
        // must validate.
        if (mActivityIsCancallable) {
            super.onBackPressed();
        }
    }
    List<FavoriteFamily> originalFavorites = new ArrayList<>();


    private void applyClicked() {
        // Only the family ids are posted, in adapter order. The full objects are kept so they can
        // be stored locally once the server accepts them.
        final List<FavoriteFamily> favorite = mAdapter.getFavorites();
        final List<String> selectedNames = new ArrayList<>();
        for (FavoriteFamily favorit : favorite) {
            String name = favorit.getFamilyId();
            selectedNames.add(name);
        }
        // The analytics event with the selected count is sent right after the request starts,
        // whatever its outcome.
        showProgress();
        CatalogFavoritesWebServices.setFavoriteFamilies(selectedNames, new CommonPostWebServiceBlock() {
            @Override
            public void onSuccess() {
                // After the server accepts, the selection is saved locally, the application is
                // marked as having preferences, the updated marker is set to 1, and the launch
                // counter restarts at 0, all before the screen closes.
                UserPreferencesService.setFavoriteFamilies(favorite);
                hideProgress();

                ZeensApplication app = (ZeensApplication) getApplication();
                app.setAlreadySelectedUserPreferences(true);

                SharedPreferencesHelper.getInstance().saveLong(UserPreferencesService.USER_PREFERENCES_WAS_UPDATED, 1L);
                SharedPreferencesHelper.getInstance().saveInt("NumberOfAppLaunch", 0);
                closeSettings();
            }

            @Override
            public void onFail(Exception e) {
                // On failure the screen stays open with the selection intact and shows a
                // connection error.
                hideProgress();
                DisplayHelper.displayConnexionProblemError(UserPreferencesActivity.this);
            }
        });

        // [GOOGLE ANALYTIC TRACK SELECTED_FAMILY]
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Welcome/Favorite categories")
                .setLabel("Number of selected families")
                .setAction("Touch")
                .setValue(selectedNames.size())
                .build());
    }
    private void closeSettings() {
        // Posted to the UI thread so setResult and finish run there, whichever thread delivers the
        // web-service callback. Result 8001 is set only on this success path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserPreferencesActivity.this.setResult(8001);
                UserPreferencesActivity.this.finish();
            }
        });
    }

    private void reloadCatalog() {
        showProgress();
        // Only the JSON success callback reloads the adapter; the list overload does nothing, and
        // a failure just hides the progress indicator.
        CatalogNavigationWebServices.getCatalogNavigation(new GetCatalogNavigationWebServiceBlock() {

            @Override
            public void onSuccess(JSONArray jsonArray) {
                hideProgress();
                mAdapter.reload();
            }

            @Override
            public void onSuccess(List<CatalogItem> mergedCatalog) {
            }

            @Override
            public void onFail(Exception exception) {
                hideProgress();
            }
        });
    }

    @Override
    public void onFallbackAppear() {

    }

    @Override
    public void onFallbackDisappear() {
        // Each time a fallback view disappears, the catalog is fetched again.
        reloadCatalog();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Exceptions from the launch are caught and dropped, so a failed start leaves this screen
        // as it was.
        try {
            super.startActivityForResult(intent, requestCode);
        }
        catch (Exception e) {}
    }
}
