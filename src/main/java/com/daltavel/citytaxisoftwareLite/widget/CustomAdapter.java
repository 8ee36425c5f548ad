/*
 * Binds BookingDataModel items to list rows: CustomBaseAdapter holds the list and supplies
 * getItem. getView inflates the row layout when no recycled view is given and fills three
 * TextViews with pick-up time, date and address.
 */
package com.daltavel.citytaxisoftwareLite.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.CustomBaseAdapter;

import java.util.ArrayList;

/**
 * One row per booking: pick-up time, pick-up date and pick-up address.
 */
public class CustomAdapter extends CustomBaseAdapter {

	private Context context;
	/**
	 * booking_list_item by default; subclasses may pass another layout, which must contain txt,
	 * txtDate and txtAddress.
	 */
	private int resource;

	public CustomAdapter(Context context, ArrayList<BookingDataModel> listData) {
		this(context, R.layout.booking_list_item, listData);
	}

	CustomAdapter(Context context, int resource, ArrayList<BookingDataModel> listData) {
		super(context, listData);
		this.context = context;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		BookingDataModel model = (BookingDataModel) getItem(position);
		((TextView) convertView.findViewById(R.id.txt)).setText(model.getPickUpTime());
		((TextView) convertView.findViewById(R.id.txtDate)).setText(model.getPickDate());
		((TextView) convertView.findViewById(R.id.txtAddress)).setText(model.getPickupAdd());
		return convertView;
	}
}
