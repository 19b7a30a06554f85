package com.pelrilin.zeens.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilin.zeens.Device;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.widget.ui.CustomTabHost;
import com.pelrilin.zeens.widget.ui.PublicationCoverView;

/** What a user does to reach an issue's detail: Home, a tap on its cover. */
final class DetailScreen {

    private DetailScreen() {
    }

    /** Home, then (for offers) the offers link, then a tap on the cover; waits until the issue is shown. */
    static PublicationDetailsFragment open(Device device, String guid, boolean offers) throws Exception {
        MainActivity main = device.launchToHome();
        if (offers) main.findViewById(R.id.publication_view_rechercher).performClick();
        View[] cover = new View[1];
        device.until("cover of " + guid, 20000, () -> (cover[0] = cover(main.getWindow().getDecorView(), guid)) != null);
        cover[0].performClick();
        device.until("detail of " + guid, 20000, () -> tab(main) instanceof PublicationDetailsFragment
                && text(tab(main), R.id.publicationTitleTextView).length() > 0);
        return (PublicationDetailsFragment) tab(main);
    }

    static Fragment tab(Activity main) {
        return ((CustomTabHost) main.findViewById(android.R.id.tabhost)).getCurrentFragment();
    }

    static String text(Fragment fragment, int id) {
        return fragment.getView() == null ? "" : ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** The next intent with this action started outside the app (Device runs only the app's own), or null. */
    static Intent outside(Activity activity, String action) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).peekNextStartedActivityForResult()) != null && next.intent.getComponent() == null) {
            shadowOf(activity).getNextStartedActivityForResult();
            if (action.equals(next.intent.getAction())) return next.intent;
        }
        return null;
    }

    private static View cover(View v, String guid) {
        if (v instanceof PublicationCoverView && v.isShown() && String.valueOf(((PublicationCoverView) v).getUrlCover()).contains(guid)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cover(((ViewGroup) v).getChildAt(i), guid);
                if (found != null) return found;
            }
        }
        return null;
    }
}
