/*
 * Builds the rows of a dialog's action list from MenuItems. Each row shows the item's title
 * through CommonCode.getTextWithSpan, with a phrase chosen by the item's menuAction, in a text
 * color read once from the "config" preferences. Like-action rows instead show a heart whose look
 * depends on the favorite state, which for store items comes from the StoreServerItem given to the
 * third constructor. getViewByPosition lets a caller get the row view for any position of a
 * ListView backed by this adapter, and it reuses the on-screen row when there is one.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.model.abst.MenuItems;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.utils.CommonCode;

import java.util.ArrayList;

public class CustomListItemsAdapterDialog extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<MenuItems> listData;
	/**
	 * Tint color from the "tintColorValue" preference, falling back to the app bar color resource;
	 * every constructor sets it the same way.
	 */
	int color = 0;
	Context mContext;
	Publication publication;
	/**
	 * Only the store constructor sets this; like rows whose source is Store read it, so those rows
	 * need that constructor or they fail on null.
	 */
	StoreServerItem mStore;

	static class ViewHolder {
		TextView item;
	}

	public CustomListItemsAdapterDialog(Context aContext, ArrayList<MenuItems> listData) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(aContext);
		color = aContext.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", aContext.getResources().getColor(R.color.ab_background_color_pelrilin));
		mContext=aContext;
	}

	public CustomListItemsAdapterDialog(Context aContext, ArrayList<MenuItems> listData, Publication pub) {
		this.listData = listData;
		publication=pub;
		layoutInflater = LayoutInflater.from(aContext);
		color = aContext.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", aContext.getResources().getColor(R.color.ab_background_color_pelrilin));
		mContext=aContext;
	}

	public CustomListItemsAdapterDialog(Context aContext, ArrayList<MenuItems> listData, StoreServerItem store) {
		this.listData = listData;
		mStore =store;
		layoutInflater = LayoutInflater.from(aContext);
		color = aContext.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", aContext.getResources().getColor(R.color.ab_background_color_pelrilin));
		mContext=aContext;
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
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call, so the values set below only have to override the
		// layout's own defaults.
		View row = layoutInflater.inflate(R.layout.item_adapter_list_row_dialog, null);
		TextView name = (TextView) row.findViewById(R.id.item_adapter_dialog);
		TextView count = (TextView) row.findViewById(R.id.item_adapter_dialog_notifications);
		name.setTextColor(color);
		ImageView iconeHeart = (ImageView) row.findViewById(R.id.imageView_item_adapter_dialog);
		MenuItems menuItems = listData.get(position);
		iconeHeart.setVisibility(View.GONE);
		name.setVisibility(View.VISIBLE);

		// The chain picks a phrase for each action; an action not listed leaves the name as the
		// layout gives it.
		if (menuItems.menuAction==MenuItems.MenuAction.MenuProposeOffer)
		{
			// The count is shown only for a positive badge; zero or less leaves the count view as
			// the layout sets it.
			if(menuItems.menuBadge>0) {
				count.setText(menuItems.menuBadge+"");
				count.setVisibility(View.VISIBLE);
			}
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"offre 50 %"));
		}
		else if (menuItems.menuAction==MenuItems.MenuAction.MenuProposeCover)
		{
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"couverture"));
		}
		else if (menuItems.menuAction==MenuItems.MenuAction.MenuVisitTrader)
		{
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"Se rendre chez le marchand"));
		}
		else if(menuItems.menuAction==MenuItems.MenuAction.MenuShowTrick)
		{
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"astuces"));
		}
		else if (menuItems.menuAction==MenuItems.MenuAction.MenuShowSettings)
		{
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"réglages"));
		}
		else if (menuItems.menuAction==MenuItems.MenuAction.MenuChangeAdress)
		{
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"je veux changer l’adresse"));
		}
		else if (menuItems.menuAction==MenuItems.MenuAction.MenuAdressNotRappel)
		{
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"Ne plus me le rappeler"));
		}
		else if (menuItems.menuAction==MenuItems.MenuAction.MenuAdressAuto)
		{
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"je passe en automatique"));
		}
		else if (menuItems.menuAction==MenuItems.MenuAction.MenuPartager)
		{
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"Partager"));
		}else if (menuItems.menuAction==MenuItems.MenuAction.MenuLikeAction)
		{
			// Like rows swap the text for the heart icon.
			iconeHeart.setVisibility(View.VISIBLE);
			name.setVisibility(View.GONE);
			boolean isFavori=false;
			// Only a Store source can give true; PublicationDetails and any other source count as
			// not favorite.
			if(menuItems.menuSource== MenuItems.MenuSource.PublicationDetails)
				isFavori=false;
			else if(menuItems.menuSource== MenuItems.MenuSource.Store)
				isFavori=mStore.isFavorite();
			int couleur=mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tintColorValue", mContext.getResources().getColor(R.color.ab_background_color_pelrilin));
			// A favorite gets a white row with a tinted filled heart; otherwise the row takes the
			// tint color and shows the white heart.
			if(isFavori) {
				row.setBackgroundColor(Color.WHITE);
				iconeHeart.setImageResource(R.drawable.icone_heart);
				iconeHeart.setColorFilter(couleur);
			}
			else {
				row.setBackgroundColor(couleur);
				name.setTextColor(Color.WHITE);
				iconeHeart.setImageResource(R.drawable.icone_whiteheart);
			}
		}else if (menuItems.menuAction==MenuItems.MenuAction.MenuReportGeo)
		{
			// This action passes two phrases to getTextWithSpan instead of one.
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"le signalement","géolocalisation érronée"));

		}else if (menuItems.menuAction==MenuItems.MenuAction.MenuShareStore)
		{
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"Partager"));
		}else if (menuItems.menuAction==MenuItems.MenuAction.MenuShowMaps)
		{
			//Se rendre chez le marchand
			name.setText(CommonCode.getTextWithSpan(menuItems.menuTitle,"S\'y rendre"));
		}

		return row;
	}

	/**
	 * Returns the live child when pos is on screen, else asks the adapter for a new, unattached
	 * view. Example: first visible 5 with 4 children gives last 8; pos 7 maps to child index 2,
	 * and pos 10 builds a new view.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
}
