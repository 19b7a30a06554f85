package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.utils.ViewContentMode;

/**
 * A cover image placed in its frame by a ViewContentMode. Subclasses say where the image comes
 * from through getUrlCover; the image goes through Universal Image Loader, whose caches the
 * services flush by the same cover URL.
 */
public class CoverView extends RelativeLayout {

	protected ResizableImageView coverImageView;
	private boolean coverEmpty = true;

	public CoverView(Context context) {
		super(context);
		init();
	}

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// view_cover is a merge layout, so the image is a direct child of this RelativeLayout, as
		// ResizableImageView expects.
		LayoutInflater.from(getContext()).inflate(R.layout.view_cover, this, true);
		coverImageView = (ResizableImageView) findViewById(R.id.view_cover_image);
	}

	/**
	 * Url of the image to show; the base view has none.
	 */
	public String getUrlCover() {
		return "";
	}

	/**
	 * Loads the image of getUrlCover into the cover. An empty URL clears the image.
	 */
	public void loadCover(ViewContentMode viewContentMode) {
		coverImageView.setViewContentMode(viewContentMode);
		coverEmpty = true;
		ImageLoader.getInstance().displayImage(getUrlCover(), coverImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				coverEmpty = loadedImage == null;
			}
		});
	}

	/**
	 * True until an image has been loaded by the last loadCover, and when that load failed.
	 */
	public boolean isCoverEmpty() {
		return coverEmpty;
	}
}
