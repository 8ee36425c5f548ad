package com.daltavel.citytaxisoftwareLite.widget;

import android.content.Context;

import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.CustomBaseAdapter;

import java.util.ArrayList;

/**
 * The location rows of the open bookings (name and number of bookings), bound by CustomBaseAdapter
 * in its own row layout.
 */
public class BaseAdapterClass extends CustomBaseAdapter {

	public BaseAdapterClass(Context context, int resource, ArrayList<BookingDataModel> listData) {
		super(context, listData);
	}
}
