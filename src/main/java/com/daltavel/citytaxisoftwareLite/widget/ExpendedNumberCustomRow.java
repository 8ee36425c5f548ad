package com.daltavel.citytaxisoftwareLite.widget;

import android.content.Context;

import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

import java.util.ArrayList;

/**
 * The open bookings of one pick-up location, each in a row of the given layout.
 */
public class ExpendedNumberCustomRow extends CustomAdapter {

	public ExpendedNumberCustomRow(Context context, int resource, ArrayList<BookingDataModel> listData) {
		super(context, resource, listData);
	}
}
