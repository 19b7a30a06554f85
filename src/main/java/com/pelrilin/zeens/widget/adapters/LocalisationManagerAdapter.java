/*
 * Shows two choices for how the location is set, automatically or at a fixed address, and keeps
 * the choice as a boolean under "localisationIsAutomatique" in the "config" preferences. getView
 * draws each choice with a tinted check mark that isChecked alone shows or hides. A tap calls
 * setChecked, which broadcasts, reloads offers, saves the flag and redraws the list. The
 * preference is the only state, and no selection is held in memory.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.services.OffersService;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter for settings of location
 */
public class LocalisationManagerAdapter extends CustomBaseAdapter {
	private SharedPreferences sharedpreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Preference key; an absent value reads as automatic.
	 */
	private String notificationConfigLabel = "localisationIsAutomatique";
	private Button validateButton;
	private List<String> items = Arrays.asList("Automatiquement","À cette adresse");

	public LocalisationManagerAdapter(Context context) {
		super(context);
		sharedpreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder, tint and font are set up once for each new row. Text, check and click
		// listener are rebound on every call, since a reused row can hold another position.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_adapter_notification_sujet_brulant_item, null);
			ToSeeViewHolder holder = new ToSeeViewHolder();
			holder.titleNotification = (TextView) convertView.findViewById(R.id.title_notification_sujet_brulant);
			holder.checkNotification = (ImageView) convertView.findViewById(R.id.check_image_notification_sujet_brulant);

			int color = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin));
			holder.checkNotification.setColorFilter(color);

			holder.titleNotification.setTypeface(FontHelper.zeensFont(FontHelper.ZeensTypeFont.REGULAR));
			holder.titleNotification.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			convertView.setTag(holder);
		}

		ToSeeViewHolder holder = (ToSeeViewHolder) convertView.getTag();

		holder.titleNotification.setText((String) getItem(position));
		if(isChecked(position)){
			holder.checkNotification.setVisibility(View.VISIBLE);
		}
		else{
			holder.checkNotification.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setChecked(position);
			}
		});
		return convertView;
	}


	/**
	 * Position 0 is checked when automatic and 1 when not; any other position is never checked.
	 */
	public boolean isChecked(int position){
		boolean isAutomatic = sharedpreferences.getBoolean(notificationConfigLabel, true);

		if(isAutomatic && position == 0) return true;
		if(!isAutomatic && position == 1) return true;

		return false;
	}

	public void setChecked(int position){

		// Any position other than 1 counts as automatic.
		boolean isAutomatic = !(position == 1);

		// Sends code 15 through BroadcastHelper first and code 7 last, after the preference is
		// saved and the list refreshed.
		BroadcastHelper.broadcast(15);

		// Reload the offers for the current location
		OffersService.getOffersForCurrentLocation(null,context,null);
		// commit writes synchronously, so isChecked sees the new value when notifyDataSetChanged
		// redraws the rows.
		editor.putBoolean(notificationConfigLabel, isAutomatic);
		editor.commit();
		this.notifyDataSetChanged();
		BroadcastHelper.broadcast(7);

	}

	public static class ToSeeViewHolder {
		public TextView titleNotification;
		public ImageView checkNotification;
	}
}
