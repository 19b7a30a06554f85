package com.pelrilin.zeens.widget.adapters.abstr;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters: keeps the context and a layout inflater for the subclasses,
 * which supply the rows.
 */
public abstract class CustomBaseAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;

	public CustomBaseAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Adapters with no id of their own use the row position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
