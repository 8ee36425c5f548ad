/*
 * Supplies list rows built from BookingDataModel objects: the list widget asks for the count, then
 * calls getView for each visible position. getView inflates booking_list_item or reuses a recycled
 * row, then writes three fields of the model at that position into the row's text views. The list
 * is held by reference, so later changes to it are seen by the next calls.
 */
package com.daltavel.citytaxisoftwareLite.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.R;

import java.util.ArrayList;

public class CustomBaseAdapter extends BaseAdapter {
	Context context;
	/**
	 * These text views are adapter fields, not per-row state, so each getView call reassigns them
	 * to the row it is filling before writing text.
	 */
	TextView txtName;
	TextView txtAddr;
	TextView txtTime;
	TextView txtDate;
	ArrayList<BookingDataModel> BookingDataModels;


	/**
	 * Stores the caller's list itself; getCount and getItem read it on every call.
	 */
	public CustomBaseAdapter(Context context,
			ArrayList<BookingDataModel> listData) {
		this.context = context;
		this.BookingDataModels = listData;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomBaseAdapter.ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// Inflated with a null parent, so the row is not attached here; the list widget
			// attaches the returned view.
			convertView = mInflater.inflate(R.layout.booking_list_item, null);
			
			txtTime= (TextView) convertView.findViewById(R.id.txt);
			txtDate= (TextView) convertView.findViewById(R.id.txtDate);
			
			
			txtAddr= (TextView) convertView.findViewById(R.id.txtAddress);
			convertView.setTag(holder);
		} else {
			holder = (CustomBaseAdapter.ViewHolder) convertView.getTag();
			// recycled row: find its own views by id
			txtTime= (TextView) convertView.findViewById(R.id.txt);
			txtDate= (TextView) convertView.findViewById(R.id.txtDate);
			txtAddr= (TextView) convertView.findViewById(R.id.txtAddress);
		}
		BookingDataModel model = (BookingDataModel) getItem(position);	
		
		// locationId goes to the view with id txt, noOfBooking to txtDate and locationName to
		// txtAddress.
		txtTime.setText(model.getLocationId());
			txtDate.setText(model.getNoOfBooking());
			txtAddr.setText(model.getLocationName());
		
		
		return convertView;

	}

	@Override
	public int getCount() {
		return BookingDataModels.size();
	}

	@Override
	public Object getItem(int position) {
		return BookingDataModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf compares with equals, which BookingDataModel does not override, so this finds
		// the first slot holding the same object and differs from position only if that object
		// also sits earlier in the list.
		return BookingDataModels.indexOf(getItem(position));
	}

	/*view holder class*/
	static class ViewHolder {
		ImageView next;
	}



}
