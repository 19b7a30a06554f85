/*
 * Lists four notification types as switches whose on/off state is stored in the "config"
 * preferences, each under its own display label as the key. getView binds a recycled row's
 * CustomSwitch to a label and sets its state from isChecked. It also attaches a listener that
 * writes changes through setChecked and re-tints the switch. Thumbs take the stored tint color
 * when on and light grey when off, and tracks are always light grey.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.ui.CustomSwitch;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter for notification options
 */
public class NotificationManagerAdapter extends CustomBaseAdapter {
	private SharedPreferences sharedpreferences;
	private SharedPreferences.Editor editor;
	private Button validateButton;
	/**
	 * These labels are also the preference keys, so renaming one drops its saved state.
	 */
	private List<String> items = Arrays.asList("Offre exclusive", "Parution de vos favoris", "Parution concernant vos alertes","Parution des nouveautés" );

	public NotificationManagerAdapter(Context context) {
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
		// The switch, font and text size are set once for each new row; label, state and listener
		// are rebound on each call because a reused row can hold another position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_adapter_notification_manager_item, null);
			ToSeeViewHolder holder = new ToSeeViewHolder();
			holder.aSwitch = (CustomSwitch) convertView.findViewById(R.id.row_to_see_switch);
			holder.aSwitch.setTypeface(FontHelper.zeensFont(FontHelper.ZeensTypeFont.REGULAR));
			holder.aSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			convertView.setTag(holder);
		}

		ToSeeViewHolder holder = (ToSeeViewHolder) convertView.getTag();
		final CustomSwitch aSwitch = holder.aSwitch;
		aSwitch.setText((String) getItem(position));
		// Keys never written read as on, so every type starts enabled.
		if (isChecked(position)) {
			aSwitch.setCheckedProgrammatically(true);
		} else {
			aSwitch.setCheckedProgrammatically(false);
		}

		aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener is replaced on each call, so it writes to the position this row
				// currently shows.
				if (buttonView.equals(aSwitch)) {
					setChecked(position, isChecked);
				}

				// getThumbDrawable and getTrackDrawable exist from Jelly Bean on; MULTIPLY scales
				// the drawable's colors by the filter color.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					int color = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin));
					/* thumb takes the tint color when checked, grey otherwise */
					aSwitch.getThumbDrawable().setColorFilter(isChecked ? color : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
					aSwitch.getTrackDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
				}
			}
		});

		// From Lollipop on, the drawables are replaced by those of a new platform Switch; this
		// must come before the tint below, or the tint would land on the discarded drawables.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			/* use the default system switch drawables */
			aSwitch.setThumbDrawable(new Switch(context).getThumbDrawable());
			aSwitch.setTrackDrawable(new Switch(context).getTrackDrawable());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Reads the state just set so the first tint matches it.
			boolean checked = aSwitch.isChecked();
			int color = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin));
			/* thumb takes the tint color when checked, grey otherwise */

			aSwitch.getThumbDrawable().setColorFilter(checked ? color : Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
			aSwitch.getTrackDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
		}
		return convertView;
	}


	public boolean isChecked(int position) {
		// Looks up the boolean stored under this row's label.
		return  sharedpreferences.getBoolean((String)getItem(position), true);
	}

	public void setChecked(int position,boolean isChecked ) {
		 sharedpreferences.getBoolean((String)getItem(position), false);
		// commit writes synchronously, so a later isChecked sees the new value.
		editor.putBoolean((String)getItem(position), isChecked);
		editor.commit();
	}

	public static class ToSeeViewHolder {
		public CustomSwitch aSwitch;
	}
}
