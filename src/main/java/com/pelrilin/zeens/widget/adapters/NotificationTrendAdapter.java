/*
 * Offers a single choice among four trend-notification frequencies, stored as the chosen index
 * under "trendsNotification" in the "config" preferences. getView shows each option with a check
 * mark visible only for the stored index. A tap calls setChecked, which saves the index, redraws
 * the list and sends an analytics event labeled for that frequency. The index is the only state,
 * so item order and the stored values must stay aligned.
 */
package com.pelrilin.zeens.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter for trend-notification options
 */
public class NotificationTrendAdapter extends CustomBaseAdapter {
	private SharedPreferences sharedpreferences;
	private SharedPreferences.Editor editor;
	private String notificationConfigLabel = "trendsNotification";
	private Button validateButton;
	/**
	 * Order matters: the stored integer is an index into this list and into the label switch in
	 * setChecked.
	 */
	private List<String> items = Arrays.asList("En temps réel", "Une fois toutes les 4 heures", "Une fois par jour","Jamais");
	Tracker mTracker;

	public NotificationTrendAdapter(Context context) {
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
		// The holder, tint and font are set up only for a new row; title, check visibility and
		// click listener are rebound on each call.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_adapter_notification_sujet_brulant_item, null);
			ToSeeViewHolder holder = new ToSeeViewHolder();
			holder.titleNotification = (TextView) convertView.findViewById(R.id.title_notification_sujet_brulant);
			holder.checkNotification = (ImageView) convertView.findViewById(R.id.check_image_notification_sujet_brulant);
			holder.checkNotification.setColorFilter(context.getResources().getColor(R.color.pelrilin_primary_light));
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


	public boolean isChecked(int position){
		// Default 1, so with nothing stored the second option, "Une fois toutes les 4 heures", is
		// checked.
		int time = sharedpreferences.getInt(notificationConfigLabel, 1);
		return position == time;
	}

	public void setChecked(int position){
		// Saved before the redraw so isChecked reads the new index.
		editor.putInt(notificationConfigLabel, position);
		editor.commit();
		this.notifyDataSetChanged();

		// The cast needs the adapter built with an Activity whose application is a
		// ZeensApplication; otherwise it throws.
		mTracker = ((ZeensApplication) ((Activity) context).getApplication()).getDefaultTracker();
		String label="AlertsFrequencyRealTime";
		// Maps the index to an event label; an index outside 0 to 3 keeps the real-time label.
		switch (position) {
			case 0:
				label="AlertsFrequencyRealTime";
				break;
			case 1:
				label="AlertsFrequencyEveryFourHours";
				break;
			case 2:
				label="AlertsFrequencyOncePerDay";
				break;
			case 3:
				label="AlertsFrequencyNever";
				break;

		}
		// Track the selected frequency.
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Alerts/Notifications/Alerts frequency")
				.setAction("Touch")
				.setLabel(label)
				.build());

	}

	public static class ToSeeViewHolder {
		public TextView titleNotification;
		public ImageView checkNotification;
	}
}
