/*
 * Measures an image view to fit its drawable inside the size the parent offers. When the view is
 * not in explorer mode, viewContentMode pins the view to the parent's top or bottom.
 * fitImageToSize then picks the measured size and sets padding that clips the overflowing part,
 * and a faint lighten filter is applied. In explorer mode, the view takes the parent's height and
 * a width derived from that height, written into its layout params. The layout params must be
 * RelativeLayout.LayoutParams in both branches.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrilin.zeens.helpers.CoverViewHelper;
import com.pelrilin.zeens.utils.Size;
import com.pelrilin.zeens.utils.ViewContentMode;

public class ResizableImageView extends ImageView {

	public Boolean isInHome = false;
	public Boolean isInExplorer = false;
	private ViewContentMode viewContentMode;


	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Top is the mode used until setViewContentMode is called.
		viewContentMode = ViewContentMode.ViewContentModeTop;
		
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		
		final Drawable drawable = getDrawable();
		Size imageSize  = null;
		Size parentSize = null;
		if (drawable != null) {
			imageSize  = new Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			parentSize = new Size(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}

		// A measure spec equals its size only in UNSPECIFIED mode, whose mode bits are zero. So
		// default measuring happens when there is no drawable or either dimension is
		// unconstrained.
		if (drawable == null || parentSize.width == widthMeasureSpec || parentSize.height == heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			float density = dm.density;

			// FIT_XY stretches the drawable to the view bounds, so the size chosen below sets the
			// displayed aspect ratio.
			setScaleType(ScaleType.FIT_XY);
			setAdjustViewBounds(true);

			Size imageViewSize = new Size();

			if (!isInExplorer) 
			{
				Size chosenSize = new Size();
				
				RelativeLayout.LayoutParams relativLayoutParam = ((RelativeLayout.LayoutParams) this.getLayoutParams());
				
			
				if(viewContentMode == ViewContentMode.ViewContentModeBottom || viewContentMode == ViewContentMode.ViewContentModeBottomClipReverse || viewContentMode == ViewContentMode.ViewContentModeBottomAdjustToBundle || viewContentMode == ViewContentMode.ViewContentModeBottomClipReverseAdjustToBundle)
				{
					// Passing 0 removes the opposite alignment rule, so the view is never aligned
					// to both top and bottom.
					relativLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
					relativLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				else if(viewContentMode == ViewContentMode.ViewContentModeTop || viewContentMode == ViewContentMode.ViewContentModeTopAdjustToBundle || viewContentMode == ViewContentMode.ViewContentModeTopClipReverse || viewContentMode == ViewContentMode.ViewContentModeTopClipReverseAdjustToBundle)
				{
					relativLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					relativLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				
				// The flags are clipReverse for the ClipReverse modes, adjustToBundle for the
				// AdjustToBundle modes, and topMode for the Top modes. For example,
				// ViewContentModeTopClipReverse passes true, false, true.
				switch (viewContentMode) 
				{
					case ViewContentModeBottom:
					{
						fitImageToSize(imageSize, parentSize, chosenSize, false, false, false);
					}
					break;
					
					case ViewContentModeBottomClipReverse:
					{
						fitImageToSize(imageSize, parentSize, chosenSize, true, false, false);
					}
					break;
					case ViewContentModeBottomClipReverseAdjustToBundle:
					{
						fitImageToSize(imageSize, parentSize, chosenSize, true, true, false);
					}
					break;
					case ViewContentModeTop:
					{
						fitImageToSize(imageSize, parentSize, chosenSize, false, false, true);
					}
					break;
					case ViewContentModeTopClipReverse:
					{
						fitImageToSize(imageSize, parentSize, chosenSize, true, false, true);
					}
					break;
					case ViewContentModeTopClipReverseAdjustToBundle:
					{
						fitImageToSize(imageSize, parentSize, chosenSize, true, true, true);
					}
					break;
					case ViewContentModeBottomAdjustToBundle:
					{
						fitImageToSize(imageSize, parentSize, chosenSize, false, true, false);
					}
					break;
					case ViewContentModeTopAdjustToBundle:
					{
						fitImageToSize(imageSize, parentSize, chosenSize, false, true, true);
					}
					break;
					
				}
				
								
				// set the calculated size of the chosen size
				
				setMeasuredDimension(chosenSize.width,chosenSize.height);
				
				// Alpha 10 out of 255 makes this filter color almost transparent; it is applied
				// with LIGHTEN.
				int alpha = 10;  
				float[] shades = {
					    1.1f, 1.3f, 1.0f
					};        
			
				int color = Color.HSVToColor(alpha, shades);
				setColorFilter(color, PorterDuff.Mode.LIGHTEN);
			

			} else {
				// The height is locked to the parent's height and the width comes from
				// CoverViewHelper for that height. The layout params are overwritten to match.
				int heightInHome = parentSize.height;

				int widthInHome = CoverViewHelper.calculateFitImageWidthForHeight(imageSize, heightInHome);

				imageViewSize.height = parentSize.height;
				imageViewSize.width = widthInHome;
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.getLayoutParams();
				param.width = widthInHome;
				param.height = parentSize.height;
				setLayoutParams(param);
				setMeasuredDimension(param.width, param.height);
			}
		}
	}

	
	
	
	/**
	 * The result is written into imageViewSize, which the caller uses as the measured size.
	 */
	private void fitImageToSize(Size imageSize, Size parentSize, Size imageViewSize , boolean clipReverse, boolean adjustToBundle, boolean topMode) 
	{
		// landscape image: fit to the parent height
		if(adjustToBundle && imageSize.width > imageSize.height) 
		{
			int width = CoverViewHelper.calculateFitImageWidthForHeight(imageSize, parentSize.height);
			
			// The negative left padding shifts the content left by the excess width. For example,
			// a width of 600 in a parent 400 wide gives a padding of -200.
			setPadding(-(width - parentSize.width), 0, 0, 0);
			
			imageViewSize.width  = width;
			imageViewSize.height = parentSize.height;
		} 
		else 
		{
			// The height here is computed for the parent's width. A positive difference means it
			// overflows the parent's height.
			int bestHeight = CoverViewHelper.calculateFitImageHeightForWidth(imageSize, parentSize.width);

			int difference = bestHeight - parentSize.height;
			
			// With an overflow of 100 (bestHeight 500, parent 400), the padding is -200 on the top
			// edge in top mode, otherwise on the bottom edge.
			if(clipReverse && difference > 0)
			{
				if(topMode)
				{
					setPadding(0,-(difference *2),0,0);
				}
				else {
					setPadding(0, 0,0, -(difference *2));
				}
				
			}
			else {
				// Padding is reset here so that clipping from an earlier measure pass does not
				// linger.
				setPadding(0, 0, 0, 0);
			}
						
			// The height may exceed the parent's height; the parent then decides how much of it
			// shows.
			imageViewSize.width  = parentSize.width;
			imageViewSize.height = bestHeight;
		}		
	}
	
	
	
	public ViewContentMode getViewContentMode() {
		return viewContentMode;
	}

	public void setViewContentMode(ViewContentMode viewContentMode) {
		this.viewContentMode = viewContentMode;
	}
	
}
