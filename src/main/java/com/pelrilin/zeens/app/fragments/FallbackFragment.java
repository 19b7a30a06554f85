/*
 * Full-screen placeholder shown in place of content, with an image, title and subtitle chosen by
 * the TypeFallback value passed to newInstance. The action bar shows a refresh icon, hidden for
 * the favorites variant; clicking it shows a retry toast and broadcasts event code 10. When
 * created with auto-reload, the same retry runs once after ten seconds unless the fragment is
 * paused first, because onPause clears the handler's pending callbacks.
 */
package com.pelrilin.zeens.app.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.FontHelper;

public class FallbackFragment extends BaseFragment {

    public enum TypeFallback {
        TypeFallbackDefault,
        TypeFallbackGeoloc,
        TypeFallbackInternet,
        TypeFallbackFavorite,
        TypeFallbackAlertes,
        TypeFallbackServer,
        TintColor
    }

    private ImageView fallbackImageView;
    private TextView fallbackTitle;
    private TextView fallbackSubtitle;
    private Boolean isAutoReloaded;
    /**
     * Holds the pending auto-retry so that onPause can cancel it.
     */
    private Handler handler = new Handler();

    private TypeFallback typeFallback;

    public static FallbackFragment newInstance(TypeFallback type, Boolean isAutoReloaded) {
        FallbackFragment fallbackFragment = new FallbackFragment();

        Bundle args = new Bundle();
        // The type is stored as a Serializable enum and read back in onCreateView under the same
        // resource-based key.
        args.putSerializable(ContextManager.getInstance().getContext().getString(R.string.fragment_fallback_type), type);
        args.putBoolean(ContextManager.getInstance().getContext().getString(R.string.fragment_fallback_autoreloaded), isAutoReloaded);
        fallbackFragment.setArguments(args);
        return fallbackFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_fallback_layout, container, false);

        // ImageView
        fallbackImageView = (ImageView) view.findViewById(R.id.fallback_image);

        fallbackTitle = (TextView) view.findViewById(R.id.fallback_title);
        fallbackSubtitle = (TextView) view.findViewById(R.id.fallback_subtitle);

        FontHelper.applyFont(fallbackTitle, FontHelper.ZeensTypeFont.REGULAR);

        FontHelper.applyFont(fallbackSubtitle, FontHelper.ZeensTypeFont.REGULAR);

        // Arguments are expected from newInstance; they are dereferenced here and below without a
        // null check.
        Bundle arguments = getArguments();
        typeFallback = (TypeFallback) arguments.getSerializable(getString(R.string.fragment_fallback_type));

        buildViewFromType(typeFallback);

        setHasOptionsMenu(false);

        // Read here because onViewCreated, which runs after onCreateView, unboxes this value to
        // decide whether to schedule a retry.
        isAutoReloaded = getArguments().getBoolean(getString(R.string.fragment_fallback_autoreloaded));

        return view;
    }

    @Override
    public Drawable getIconActionBar() {
        return getResources().getDrawable(R.drawable.ic_refresh_white);
    }

    @Override
    public Boolean isActionBarVisible() {
        return true;
    }

    @Override
    public String getTitleActionBar() {
        // The favorites variant takes the favorites screen title and also hides the refresh icon;
        // every other type uses the base title.
        if (typeFallback == TypeFallback.TypeFallbackFavorite) {
            return getString(R.string.fragment_favorite_title);
        }
        return super.getTitleActionBar();
    }

    @Override
    public Boolean isActionBarIconVisible()  {
        if (typeFallback == TypeFallback.TypeFallbackFavorite) {
            return false;
        }
        return true;
    }

    @Override
    public void onActionBarIconClick() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.fragment_fallback_try_again_message, Toast.LENGTH_SHORT).show();
        }
        // Same retry path as the auto-reload. getActivity is checked only for the toast, which
        // needs a context; the broadcast is sent regardless.
        BroadcastHelper.broadcast(10);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isAutoReloaded) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null){
                        Toast.makeText(getActivity(), R.string.fragment_fallback_try_again_message, Toast.LENGTH_SHORT).show();
                    }
                    BroadcastHelper.broadcast(10);
                }
            };
            // Retries once after 10000 ms. It is scheduled only here, so a fragment that is paused
            // and resumed without recreating its view does not retry automatically again.
            handler.postDelayed(runnable, 10000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message on this handler, which cancels
        // an auto-retry that has not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    private void buildViewFromType(TypeFallback type) {
        switch (type) {

            // The alerts variant keeps whatever the layout defines; no image or text is set.
            case TypeFallbackAlertes:
                break;

            case TypeFallbackFavorite:
                fallbackImageView.setImageDrawable(getResources().getDrawable(R.drawable.fallback_favoris));
                fallbackTitle.setText(R.string.fragment_fallback_favorite_title);
                fallbackSubtitle.setText(R.string.fragment_fallback_favorite_subtitle);
                break;

            case TypeFallbackGeoloc:
                fallbackImageView.setImageDrawable(getResources().getDrawable(R.drawable.fallback_localisation));
                fallbackTitle.setText(R.string.fragment_fallback_geoloc_title);
                fallbackSubtitle.setText(R.string.fragment_fallback_geoloc_subtitle);
                break;

            case TypeFallbackInternet:
                fallbackImageView.setImageDrawable(getResources().getDrawable(R.drawable.fallback_nointernet));
                fallbackTitle.setText(R.string.fragment_fallback_internet_title);
                fallbackSubtitle.setText(R.string.fragment_fallback_internet_subtitle);
                break;

            case TypeFallbackServer:
                fallbackImageView.setImageDrawable(getResources().getDrawable(R.drawable.fallback_serveurerreur));
                fallbackTitle.setText(R.string.fragment_fallback_server_error_title);
                fallbackSubtitle.setText(R.string.fragment_fallback_server_error_subtitle);
                break;

            case TypeFallbackDefault:
            // TintColor and the default type share this branch, which sets only the texts and
            // leaves the image as the layout defines it.
            default:
                fallbackTitle.setText(R.string.fragment_fallback_default_title);
                fallbackSubtitle.setText(R.string.fragment_fallback_default_subtitle);
                break;
        }
    }
}
