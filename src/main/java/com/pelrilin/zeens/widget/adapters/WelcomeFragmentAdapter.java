/*
 * Supplies the pages of a welcome pager, each a WelcomeFragment built from matching title and
 * content entries and a drawable. getItem creates pages lazily and caches them in a SparseArray by
 * position, so the same position returns the same instance. getCount returns mCount, so the pager
 * only asks for positions 0 and 1.
 */
package com.pelrilin.zeens.widget.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.WelcomeFragment;

public class WelcomeFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The number of pages the pager shows. The text arrays hold more entries than this.
     */
    private int mCount = 2;
    private SparseArray<Fragment> fragments = new SparseArray<>();

    String[] images = new String[] {"o2", "o3", "o1", "o5", "o4"};
    /**
     * Titles and contents are read in parallel, by the same index.
     */
    String[] titlesArray = new String[] {"Ne manquez plus un num\u00e9ro\u00a0: " , "Gagnez du temps : "
    , "Si vous constatez des erreurs ", "", "", ""};
    String[] ContentArray = new String[] {"Trouverlapresse conna\u00eet les stocks des marchands\u00a0alors il vous "
            + "guide chez le marchand de journaux le plus proche."
            , " indiquez vos centres d\u2019int\u00e9r\u00eat et Trouverlapresse ira chercher les journaux qui en parlent. "
            , "de g\u00e9olocalisation de magasins, signalez-les et nous irons rectifier !", "", "", ""};

    public WelcomeFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Cached fragments are returned directly. The default branch serves position 0 and any
        // unlisted position, and always caches under key 0.
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            switch (position) {
                case 1:
                    fragment = WelcomeFragment.newInstance(titlesArray[1], ContentArray[1], R.drawable.o3);
                    fragments.put(1, fragment);
                    break;

                case 2:
                    fragment = WelcomeFragment.newInstance(titlesArray[2], ContentArray[2], R.drawable.o4);
                    fragments.put(2, fragment);
                    break;

                case 3:
                    fragment = WelcomeFragment.newInstance(titlesArray[3], ContentArray[3], R.drawable.o2);
                    fragments.put(3, fragment);
                    break;

                case 4:
                    fragment = WelcomeFragment.newInstance(titlesArray[4], ContentArray[4], R.drawable.o3);
                    fragments.put(4, fragment);
                    break;

                default:
                    fragment = WelcomeFragment.newInstance(titlesArray[0], ContentArray[0], R.drawable.o2);
                    fragments.put(0, fragment);
                    break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
