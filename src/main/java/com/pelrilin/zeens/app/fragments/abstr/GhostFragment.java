/*
 * Empty support-library Fragment that adds nothing to the Fragment base class.
 */
package com.pelrilin.zeens.app.fragments.abstr;

import android.support.v4.app.Fragment;

public class GhostFragment extends Fragment {
}
