/*
 * Supplies reader page fragments to a pager from parallel lists of page image URLs and local PDF
 * URIs. In portrait each of the mCount entries becomes one page. In landscape page 0 shows entry 0
 * alone and each later page i pairs entries 2i-1 and 2i, with the last page single when mCount is
 * even.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.SparseArray;

import com.pelrilin.zeens.app.fragments.ReaderFragment;
import com.pelrilin.zeens.data.bean.UrlImagePublication;
import com.pelrilin.zeens.data.bean.UrlPdfPublication;
import com.pelrilin.zeens.widget.ui.CustomViewPager;

import java.util.ArrayList;

public class ReaderAdapter extends FragmentPagerAdapter {

    private Context mContext;
    /**
     * Entry count for both lists; each list must hold at least this many entries, or getItem
     * throws.
     */
    private int mCount = 0;
    private ArrayList<UrlImagePublication> imagesList = null;
    private ArrayList<UrlPdfPublication> pdfsList = null;
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Leaves the lists null and the count 0, so getCount reports no pages in the default portrait
     * mode.
     */
    public ReaderAdapter(FragmentManager fm) {
        super(fm);
    }

    public ReaderAdapter(Context c, FragmentManager fm, ArrayList<UrlImagePublication> list, ArrayList<UrlPdfPublication> listPdf, int count,int mOrientation) {
        super(fm);
        mContext = c;
        imagesList = list;
        pdfsList = listPdf;
        mCount = count;
        this.mOrientation = mOrientation;
    }

    @Override
    public Fragment getItem(int index) {
        // create a new fragment and give it an int so it knows which number it is
        Fragment mFragment;
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            String UrlPdfPublicationLeft = null;
            String PublicationImageLeft = null;
            String UrlPdfPublicationRight = null;
            String PublicationImageRight = null;
            // Index 0 takes entry 0 of both lists, passing the PDF URI in the right slot and the
            // image URL in the left slot.
            if(index == 0){
                Log.e("ORIENTATION_LANDSCAPE","position1:"+ index);
                UrlPdfPublicationRight = this.pdfsList.get(0).getUriLocal();
                PublicationImageLeft = this.imagesList.get(0).getUrl();
                UrlPdfPublicationLeft = null;
                PublicationImageRight = null;
            } else if((index * 2) == mCount){//last pair
                Log.e("ORIENTATION_LANDSCAPE","position2:"+ index);
                UrlPdfPublicationLeft = this.pdfsList.get((index * 2) -1).getUriLocal();
                PublicationImageLeft = this.imagesList.get((index * 2) -1).getUrl();
                UrlPdfPublicationRight = null;
                PublicationImageRight = null;
            }
            else{
                Log.e("ORIENTATION_LANDSCAPE","position3:"+ index);
                UrlPdfPublicationLeft = this.pdfsList.get((index * 2) -1).getUriLocal();
                PublicationImageLeft = this.imagesList.get((index * 2) -1).getUrl();
                UrlPdfPublicationRight = this.pdfsList.get(index * 2).getUriLocal();
                PublicationImageRight = this.imagesList.get(index * 2).getUrl();
            }
            mFragment = ReaderFragment.newInstance(index, UrlPdfPublicationLeft, PublicationImageLeft, UrlPdfPublicationRight, PublicationImageRight, Configuration.ORIENTATION_LANDSCAPE);
        }
        else{
            // Portrait maps the index straight to the same entry in both lists.
            mFragment = ReaderFragment.newInstance(index, this.pdfsList.get(index).getUriLocal(), this.imagesList.get(index).getUrl(), Configuration.ORIENTATION_PORTRAIT);
        }
        return mFragment;
    }

    /**
     * Will return the total number of elements. use this to get count
     * @return TotalCount
     */
    @Override
    public int getCount() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return this.mCount;
        } else { //ORIENTATION_LANDSCAPE: first page alone, then pairs
            // One page for entry 0 plus one for each later pair: mCount 6 gives 4 pages, and
            // mCount 5 gives 3.
            return mCount == 0 ? 0 : ( mCount / 2 ) + 1;
        }
    }

    /**
     * Instantiates pages from one before the current item through the current item: current 3 runs
     * 2 and 3, and current 0 runs only 0. Each getItem check builds a new fragment, and any
     * exception is logged instead of ending the loop.
     */
    public void destroyAllItem(CustomViewPager mCustomViewPager) {
        int currentIndex = mCustomViewPager.getCurrentItem();
        int VisibleIndex = currentIndex + 1;
        if(this.getCount()>0 && currentIndex < this.getCount()) {
            if(currentIndex > 0) {
                currentIndex--;
            }
            for (int j = currentIndex; j < VisibleIndex; j++) {
                try{
                    if(getItem(j)!=null)
                    instantiateItem(mCustomViewPager, j);
                } catch (Exception e){
                    Log.i("ReaderAdapter", "no more Fragment in FragmentPagerAdapter");
                }
            }
        }
    }
}
