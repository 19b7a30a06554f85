package com.pelrilin.zeens.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.ArrayList;

/**
 * Plain text rows of the multi-choice dialog, drawn with the dialog row layout in the tint colour.
 */
public class CustomListAdapterDialog extends CustomBaseAdapter {
	private ArrayList<String> listData;
	private int color;

	public CustomListAdapterDialog(Activity activity, ArrayList<String> listData) {
		super(activity);
		this.listData = listData;
		color = activity.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", activity.getResources().getColor(R.color.ab_background_color_pelrilin));
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.item_adapter_list_row_dialog, null);
			// The row layout is shared with the menu dialog; its badge and heart stay hidden here.
			row.findViewById(R.id.item_adapter_dialog_notifications).setVisibility(View.GONE);
			row.findViewById(R.id.imageView_item_adapter_dialog).setVisibility(View.GONE);
		}
		TextView name = (TextView) row.findViewById(R.id.item_adapter_dialog);
		name.setTextColor(color);
		name.setText(listData.get(position));
		FontHelper.applyFont(name, FontHelper.ZeensTypeFont.REGULAR);
		return row;
	}
}
