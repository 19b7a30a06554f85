package com.pelrilin.zeens;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep the tabs to themselves and leave the
 * TabWidget empty. These shadows replace them with none of their methods, so TabHost runs its
 * real code, as on Android.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
