/*
 * Builds one ViewPager page per push zone, each an inflated cover image loaded from the zone's
 * image URL with a default drawable as placeholder. setData swaps the list, and because
 * getItemPosition answers POSITION_NONE for every page, all pages are rebuilt on the next refresh.
 * The first tap opens the zone's link through MainActivity, and later taps only log until
 * setClickable(true) is called again.
 */
package com.pelrilin.zeens.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.data.bean.PushZone;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.parallaxrecyclerview.ParallaxImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class PushZonePagerAdapter extends PagerAdapter {

    /**
     * Reassigned on each instantiateItem call, so the field holds the instance built for the most
     * recently created page.
     */
    Transformation transformation;
    private List<PushZone> mData = new ArrayList<>(0);
    private Context mContext;
    /**
     * Shared by all pages: the first tap on any page clears it, blocking redirects from every page
     * until setClickable resets it.
     */
    boolean isClickable = true;

    public PushZonePagerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<PushZone> data) {
        // Keeps the caller's list reference rather than copying it; a null list makes getCount
        // throw.
        mData = data;
        notifyDataSetChanged();
    }
    public void setClickable(boolean clickable) {
        this.isClickable = clickable;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (ParallaxImageView) object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_push_zone_coverflow, null);

        transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {

                int desiredWidth = mContext
                        .getResources().getDimensionPixelSize(
                                R.dimen.userCellWidth);
                // The height follows the source's aspect ratio: a 400x600 source with a desired
                // width of 200 gives 200x300.
                double aspectRatio = (double) source.getHeight()/source.getWidth();

                Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth,
                        (int) (desiredWidth * aspectRatio), false);

                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            /**
             * Returns a unique key for the transformation so it can be cached
             * by Picasso.
             */
            @Override
            public String key() {
                return "transformation" + " desiredWidth";
            }
        };

        final ParallaxImageView mImageViewCover = (ParallaxImageView) view.findViewById(R.id.pushZoneCoverContent);
        setImageProfile(mData.get(position).getImageUrl(), mImageViewCover, R.drawable.zeens_default_profile);

        mImageViewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isClickable) {
                    isClickable = false;
                    // mContext must be a MainActivity here, otherwise the cast throws.
                    CommonCode.redirectToURL(getItemAtPosition(position).getLink(), ((MainActivity) mContext));
                }
                Log.e("PushZOne",""+getItemAtPosition(position).getName());
            }
        });

        container.addView(view);
        // The tags carry the position, so a page or its cover can be found with findViewWithTag.
        view.setTag("myview" + position);
        mImageViewCover.setTag("mypushZoneCoverView" + position);
        return view;
    }

    /**
     * Forces the pager to recreate all pages when the data changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ParallaxImageView) object);
    }

    public PushZone getItemAtPosition(int position) {
        return mData.get(position);
    }

    private void setImageProfile(final String finalUrl, final ImageView mImageViewCover, final int defaultimage) {

        Log.e("imageURL :",finalUrl);

            // An empty URL leaves the cover as inflated, without even the default drawable.
            if (!finalUrl.equals("")) {
                mImageViewCover.post(new Runnable() {
                    @Override
                    public void run() {
                        // The default drawable is set before the load starts, so it shows while
                        // Picasso fetches the image.
                        setUnavailablePlaceholderImage(mImageViewCover, defaultimage);

                        // Picasso loads only on API 17 and later, where Activity.isDestroyed
                        // exists, and only while the activity is alive; older devices keep the
                        // placeholder. mContext must be an Activity or the cast throws.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && ((Activity) mContext) != null && !((Activity) mContext).isDestroyed()) {
                            Picasso.with(mContext)
                                    .load(finalUrl)
                                    .placeholder(defaultimage)
                                    .error(defaultimage)
                                    .into(mImageViewCover);

                        }
                    }
                });
            }
    }

    public void setUnavailablePlaceholderImage(ImageView imageView, int defaultimage) {
        if (imageView != null)
            imageView.setImageDrawable(mContext.getResources().getDrawable(defaultimage));
    }

}
