/*
 * Lists three server choices, an automatic entry and two fixed ones, and stores the chosen index
 * and its host string in the "config" shared preferences. getItem builds each item's text from the
 * label plus the host returned by getHost, with the label in bold and the host smaller. Tapping a
 * row calls setChecked, which writes the index and the host, refreshes the list so the check mark
 * moves, and then asks OffersService for offers at the current location. isChecked compares each
 * position with the stored index, which defaults to the automatic entry.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.helpers.FontHelper.ZeensTypeFont;
import com.pelrilin.zeens.services.OffersService;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;

import java.util.Arrays;
import java.util.List;

public class BetaSettingAdapter extends CustomBaseAdapter {

    private List<String> items = null;

    private SharedPreferences sharedpreferences = null;

    private Editor editor = null;

    /**
     * Key of the selected index in the "config" preferences. When it is unset, the default is 0,
     * the automatic entry.
     */
    private String hostLable = "hostActive";

    /**
     * Key under which setChecked stores the host string of the selected entry.
     */
    private String hostLocalLabel = "host";

    private Button validateButton = null;

    public BetaSettingAdapter(Context context) {
        super(context);
        // The order matters: getHost maps indexes 0, 1 and 2 to these labels, and the stored
        // selection is an index into this list.
        items = Arrays.asList(new String[] { "Automatique", "Prod", "Preprod" });
        sharedpreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns a SpannableString, which getView casts to Spannable. The span bounds come from
     * indexOf on the joined text. For example, with the label "Prod" and a one-character line
     * separator, the bold span covers 0 to 5 and the smaller span starts at 5 and runs to the end
     * of the host.
     */
    @Override
    public Object getItem(final int position) {

        // Creation de l'ITEM
        String temp = items.get(position) + System.getProperty("line.separator");
        String temp2 = getHost(position);
        SpannableString text = new SpannableString(temp + temp2);

        RelativeSizeSpan size = new RelativeSizeSpan(0.8f);
        text.setSpan(new StyleSpan(Typeface.BOLD), (temp + temp2).indexOf(temp),
            (temp + temp2).indexOf(temp) + temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(size, (temp + temp2).indexOf(temp2), (temp + temp2).indexOf(temp2)
                + temp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ToSeeViewHolder holder;

        // Creation de la vue si elle n'existe pas
        if (row == null) {

            // inflater and context are inherited from CustomBaseAdapter.
            row = inflater.inflate(R.layout.item_adapter_notification_sujet_brulant_item, null);

            holder = new ToSeeViewHolder();

            holder.titleNotification = (TextView) row
                .findViewById(R.id.title_notification_sujet_brulant);
            holder.checkNotification = (ImageView) row
                .findViewById(R.id.check_image_notification_sujet_brulant);

            // Sizes are in dp and converted with the display density. On a density-2 screen the
            // title is 100 px high, and the check is 40 px square with a 20 px top margin and a 40
            // px right margin.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * metrics.density));
            holder.titleNotification.setLayoutParams(lp);

            lp = new LayoutParams((int) (20 * metrics.density), (int) (20 * metrics.density));
            lp.setMargins(0, (int) (10 * metrics.density), (int) (20 * metrics.density), 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.checkNotification.setLayoutParams(lp);

            holder.checkNotification.setColorFilter(context.getResources().getColor(
                R.color.pelrilin_primary_light));

            // Uses the stored "tintColorValue", falling back to the app colour resource when none
            // is saved. This is the last setColorFilter call, so it is the tint that shows.
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            int tint = prefs.getInt("tintColorValue", context.getResources()
                .getColor(R.color.ab_background_color_pelrilin));
            holder.checkNotification.setColorFilter(tint);

            holder.titleNotification.setTypeface(FontHelper.zeensFont(ZeensTypeFont.REGULAR));
            holder.titleNotification.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTag(holder);
        }

        // Read back on both paths, because the branch above only sets the tag.
        holder = (ToSeeViewHolder) row.getTag();

        holder.titleNotification.setText((Spannable) this.getItem(position));

        // on affiche le check
        if (isChecked(position)) {
            holder.checkNotification.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkNotification.setVisibility(View.GONE);
        }

        // on regle le onclick
        row.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                setChecked(position);

            }

        });

        return row;

    }

    public boolean isChecked(int position) {
        return (position == sharedpreferences.getInt(hostLable, 0));
    }

    /**
     * The index is committed before the refresh, so isChecked, which reads the preferences
     * directly, already sees the new value when rows are rebound.
     */
    public void setChecked(int position) {
        editor.putInt(hostLable, position);
        editor.commit();
        notifyDataSetChanged();

        String hostStr = getHost(position);
        editor.putString(hostLocalLabel, hostStr);
        editor.commit();

        // Runs only after both the index and the host are committed.
        OffersService.getOffersForCurrentLocation(null, context, null);
    }

    /**
     * Position 0 returns the saved "hostServeur" value, or a fixed default when none is saved.
     * Positions 1 and 2 return fixed hosts. Any other position keeps the value set before the
     * switch, the same as position 0.
     */
    public String getHost(int position) {

        String hostStr = sharedpreferences.getString(
            "hostServeur",
            "http://preprod.service.example");

        switch (position) {
            case 0:// auto
                hostStr = sharedpreferences.getString(
                    "hostServeur",
                    "http://preprod.service.example");
                break;

            case 1:// prod
                hostStr = "http://prod.service.example";
                break;

            case 2:// preprod
                hostStr = "http://preprod.service.example";
                break;

            default:
                break;
        }

        return hostStr;
    }

    public static class ToSeeViewHolder {

        public TextView titleNotification;
        public ImageView checkNotification;

    }

}
