/*
 * Lists user notifications, one per row, showing the HTML label in a WebView above a date line.
 * setData swaps in a new list and redraws. getView shades odd rows, hides the date when it is the
 * same as the previous row's, and writes today, yesterday or a formatted day from the age of the
 * creation date.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.UserNotification;
import com.pelrilin.zeens.utils.CommonCode;

import java.util.ArrayList;
import java.util.Date;

public class VosNewsListAdapter extends BaseAdapter {
    private ArrayList<UserNotification> listData = new ArrayList<>();
    private LayoutInflater layoutInflater;
    Context mContext;

    public VosNewsListAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public VosNewsListAdapter(Context context, ArrayList<UserNotification> listData) {
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setData(ArrayList<UserNotification> datas) {
        this.listData = datas;
        this.notifyDataSetChanged();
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
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_adapter_list_vos_news, null);
            holder = new ViewHolder();
            holder.item = (WebView) view.findViewById(R.id.item_adapter_dialog);
            holder.itemDate = (TextView)view.findViewById(R.id.item_adapter_dialog_date);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Only odd positions get the gray background. From API 23, Context.getColor reads the
        // color resource, and older versions use a fixed color.
        if (position % 2 != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.item.setBackgroundColor(mContext.getColor(R.color.gray_10));
            } else {
                holder.item.setBackgroundColor(Color.parseColor("#e6e6e6"));
            }
        } else {
            holder.item.setBackgroundColor(Color.WHITE);
        }
        try {
            // The date is hidden when it equals the previous row's Date to the millisecond. Any
            // exception, such as a null date, is swallowed and the date stays shown.
            holder.itemDate.setVisibility(View.VISIBLE);
            if (position > 0 && listData.get(position).getCreationDate().equals(listData.get(position - 1).getCreationDate()))
                holder.itemDate.setVisibility(View.GONE);
        } catch (Exception e) {

        }
        String note = listData.get(position).getLabel();
        // JavaScript is off, and the label loads as UTF-8 HTML with no base URL.
        holder.item.getSettings().setJavaScriptEnabled(false);
        holder.item.loadDataWithBaseURL(null, note, "text/html", "utf-8", null);
        Date d1 = listData.get(position).getCreationDate();
        Date d2 = new Date();
        // Past dates give a negative difference, and dividing by the milliseconds in a day
        // truncates toward zero. Example: 30 h ago → -1 → 1 → yesterday, and 10 h ago → 0 → today.
        // A null date counts as today, and future dates fall through to the formatted day.
        long diff = d1 != null ? d1.getTime() - d2.getTime() : 0;
        long daysDiff = (diff / (1000*60*60*24)) * -1;
        if (daysDiff == 0)
            holder.itemDate.setText("Aujourd'hui".toUpperCase());
        else if (daysDiff == 1)
            holder.itemDate.setText("Hier".toUpperCase());
        else
            holder.itemDate.setText(CommonCode.getDateFormatterCompletDay(listData.get(position).getCreationDate()).toUpperCase());

        return view;
    }

    static class ViewHolder {
        WebView item;
        TextView itemDate;
    }
}
