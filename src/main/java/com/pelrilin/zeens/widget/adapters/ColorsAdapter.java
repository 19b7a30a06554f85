/*
 * Shows one square cell per colour in the given array, filled with that colour. The cell whose
 * position equals the "selectedTintColor" index in the "config" preferences also gets a short
 * white bar in its centre. Cells are plain RelativeLayouts built in code, so reusing one only
 * means removing its children and building it again.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class ColorsAdapter extends BaseAdapter {

	
	private Context context;
	
	/**
	 * Colour ints, one per cell. getCount returns the array's length and getView indexes it by
	 * position.
	 */
	private int[] colorsValues;

	public ColorsAdapter(Context context, int[] colorsValues) {
		super();
		this.context = context;
		this.colorsValues = colorsValues;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        
        // Read on every call and applied to new and recycled rows alike.
        final int selectedPosition = prefs.getInt("selectedTintColor", 0);
        
		// Recycled rows are cleared and rebuilt with the current position's colour and marker.
		if(convertView == null){
			row = new RelativeLayout(context);
		}else{
			row = convertView;
			((RelativeLayout)row).removeAllViews();
		}
			
			((RelativeLayout)row).setGravity(Gravity.CENTER);
			
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			
			
			if(position == selectedPosition){
				
				// The marker is 30 by 2 dp, which is 60 by 4 px at density 2. The -1 passed with
				// CENTER_IN_PARENT is RelativeLayout's TRUE value, which turns that rule on.
				LayoutParams lp = new LayoutParams((int) (30 * metrics.density),(int) (2 * metrics.density));

				lp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
				
				View tv = new View(context);
				tv.setBackgroundColor(Color.WHITE);
				tv.setLayoutParams(lp);

				((RelativeLayout)row).addView(tv);
			}
			
			// Each cell is 50 dp square, 100 px at density 2. AbsListView params are used because
			// the cell is placed straight into the adapter view.
			AbsListView.LayoutParams parms = new AbsListView.LayoutParams((int) (50 * metrics.density),(int) (50 * metrics.density));
			((RelativeLayout)row).setLayoutParams(parms);
			((RelativeLayout)row).setBackgroundColor(colorsValues[position]);
			Log.e("POSITION IS : "+position, " densite 50 is" + (50* metrics.density));
		
		

		return row;
	}

	@Override
	public int getCount() {
		return colorsValues.length;
	}

	/**
	 * The position is the only handle on a cell; no item object or stable id is provided.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}




}
