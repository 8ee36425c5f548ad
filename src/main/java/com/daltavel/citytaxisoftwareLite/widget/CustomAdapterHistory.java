package com.daltavel.citytaxisoftwareLite.widget;

import android.content.Context;

import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

import java.util.ArrayList;

/**
 * The booking rows of the booking hanger, shown as the booking list shows them.
 */
public class CustomAdapterHistory extends CustomAdapter {

	public CustomAdapterHistory(Context context, ArrayList<BookingDataModel> listData) {
		super(context, listData);
	}
}
