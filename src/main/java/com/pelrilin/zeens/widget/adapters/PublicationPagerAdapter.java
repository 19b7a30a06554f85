/*
 * Pages through a list of publications two per page. Each page inflates a layout holding a
 * PublicationsOffersCoverView and loads it with the publications at indices 2p and 2p+1. setData
 * swaps the whole list, and since getItemPosition reports every page as gone, the pager rebuilds
 * all pages.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.utils.ViewContentMode;
import com.pelrilin.zeens.widget.ui.PublicationsOffersCoverView;

import java.util.ArrayList;

/**
 * Pager adapter showing the publications two per page
 */
    public class PublicationPagerAdapter extends PagerAdapter {

        private Context mContext;
        private ArrayList<Publication> mData = new ArrayList<Publication>(0);

        public PublicationPagerAdapter(Context context) {
            super();
            mContext = context;
        }

        /**
         * Keeps the given list itself, not a copy; later changes to it need another setData or
         * notify call.
         */
        public void setData(ArrayList<Publication> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
        /* Demi arrondi superieur*/
            int superieurSpinner = (int) Math.floor(mData.size() / 2 );
            // Rounds the page count up: 5 items give 5/2 = 2, and since 4 < 5 one more page is
            // added, 3 in all; an empty list gives 0.
            if ((superieurSpinner * 2 ) < mData.size()) {
                superieurSpinner += 1;
            }
            return superieurSpinner;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((PublicationsOffersCoverView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_2_publication_coverflow, null);
			PublicationsOffersCoverView currentCard = (PublicationsOffersCoverView) view.findViewById(R.id.publicationCoverContent);

			Publication pub1 = null;
			// Page p starts at index 2p. On the last page of an odd list the second index is past
			// the end and pub2 stays null: with 5 items, page 2 gives indices 4 and 5, so pub2 is
			// null.
			int indexPub1 = position * 2;
			if ( indexPub1 < mData.size()) {
				pub1 = mData.get(indexPub1);
			}

			Publication pub2 = null;
			int indexPub2 = indexPub1 + 1;
			if (indexPub2 < mData.size()) {
				pub2 = mData.get(indexPub2);
			}
            currentCard.loadPublicationCover(pub1,pub2, ViewContentMode.ViewContentModeBottomClipReverseAdjustToBundle,true);

        container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((PublicationsOffersCoverView) object));
        }

        /**
         * The index is into the flat publication list, not a page number.
         */
        public Publication getItemAtPosition(int index) {
            return mData.get(index);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, which is what lets setData refresh the visible pages.
            return POSITION_NONE;
        }
    }
