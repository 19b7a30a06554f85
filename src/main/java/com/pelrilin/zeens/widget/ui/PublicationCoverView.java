package com.pelrilin.zeens.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.utils.ViewContentMode;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Cover of a publication, with a "new" badge and, in the offers explorer, the price over the
 * bottom of the cover.
 */
public class PublicationCoverView extends CoverView {

	private Publication mPublication;
	private boolean nedToChangeUrl = false;
	private boolean priceExplorerActive = false;
	private View badgeView;
	private TextView priceTextView;

	public PublicationCoverView(Context context) {
		super(context);
		initPublicationViews();
	}

	public PublicationCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPublicationViews();
	}

	public PublicationCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPublicationViews();
	}

	private void initPublicationViews() {
		// Added after the image, so the badge and the price are drawn over it.
		LayoutInflater.from(getContext()).inflate(R.layout.view_publication_cover, this, true);
		badgeView = findViewById(R.id.view_cover_badge);
		priceTextView = (TextView) findViewById(R.id.view_cover_price);

		// The badge is a dot in the tint colour, like the other tinted parts of the app.
		int tintColorValue = getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(tintColorValue);
		badgeView.setBackgroundDrawable(dot);
		FontHelper.applyFont(priceTextView, FontHelper.ZeensTypeFont.REGULAR);
	}

	/**
	 * The cover URL of the publication; when the caller asked for it, the URL of the image sized
	 * for this device. Empty when there is no cover.
	 */
	@Override
	public String getUrlCover() {
		String urlCover = "";
		if (mPublication != null && mPublication.getCover() != null && mPublication.getCover().getCoverUrl() != null) {
			urlCover = mPublication.getCover().getCoverUrl();
			if (nedToChangeUrl) {
				urlCover = CommonCode.geturlImageToDeviceByHost((Activity) getContext(), urlCover);
			}
		}
		return urlCover;
	}

	public void loadPublicationCover(Publication publication, ViewContentMode viewContentMode, boolean needToChangeUrl) {
		// Set before loadCover, which reads the URL through getUrlCover.
		mPublication = publication;
		nedToChangeUrl = needToChangeUrl;
		updatePrice();
		super.loadCover(viewContentMode);
	}

	public void setBadge(boolean showBadge) {
		badgeView.setVisibility(showBadge ? View.VISIBLE : View.GONE);
	}

	/**
	 * In the explorer the image takes the frame height and its own width.
	 */
	public void setIsInExplorer(boolean isInExplorer) {
		coverImageView.isInExplorer = isInExplorer;
	}

	/**
	 * Gives the image the size, in pixels, that the caller gave this view.
	 */
	public void setSize(int width, int height) {
		ViewGroup.LayoutParams layoutParams = coverImageView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		coverImageView.setLayoutParams(layoutParams);
	}

	/**
	 * Shows the price over the cover (free publications show none).
	 */
	public void isPriceExplorerActive(boolean active) {
		priceExplorerActive = active;
		updatePrice();
	}

	private void updatePrice() {
		if (priceExplorerActive && mPublication != null && !mPublication.isFree()) {
			// Euros in French formatting, as in the publication lists.
			NumberFormat format = NumberFormat.getCurrencyInstance(Locale.FRANCE);
			format.setCurrency(Currency.getInstance("EUR"));
			priceTextView.setText(format.format(mPublication.getPrice()));
			priceTextView.setVisibility(View.VISIBLE);
		} else {
			priceTextView.setVisibility(View.GONE);
		}
	}
}
