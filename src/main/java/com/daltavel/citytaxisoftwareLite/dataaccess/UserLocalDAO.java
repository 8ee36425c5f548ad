/*
 * Stores and reads the driver's profile in the local user table of the shared "ccrdb" database.
 * saveUser adds a profile row, getUserInfo reads one back into a DriverProfileModel, and
 * isRegistered counts the stored rows.
 */
package com.daltavel.citytaxisoftwareLite.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

public class UserLocalDAO {

	private Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase ccrDB;
	private static final String TABLE_USER = "user";

	private DriverProfileModel driverprofile = null;

	private Cursor cursor;

	public UserLocalDAO(Context _context) {
		context = _context;
		dbHelper = DatabaseHelper.getInstance(context, "ccrdb");
		ccrDB = dbHelper.getDatabase();
		cursor = null;

	}

	/**
	 * Each call inserts a new row, so saving twice leaves two profiles. Returns 1 on success and
	 * -1 when the insert fails.
	 */
	public int saveUser(String drivercode,String driverID, String name, String addr,String altmob,String mobile,
			String imno,String panno,String dlno,String dlexp,String imgurl
			) {
		long rowID = -1;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("drivercode", drivercode);
			contentValues.put("driverID", driverID);
			contentValues.put("name", name);
			contentValues.put("addr", addr);
			contentValues.put("altmob", altmob);
			contentValues.put("mobile", mobile);
			contentValues.put("imno", imno);
			contentValues.put("panno", panno);
			contentValues.put("dlno", dlno);
			contentValues.put("dlexpdate", dlexp);
			contentValues.put("imgurl", imgurl);
			
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			rowID = ccrDB.insert(TABLE_USER, null, contentValues);

		} catch (Exception ex) {
		}
		return (rowID == -1) ? -1 : 1;
	}

	/**
	 * Only name, mobile, image URL and driver id are filled. With several rows, each loop pass
	 * replaces the model, so the last row read is returned. Returns null when the table is empty
	 * or the query fails.
	 */
	public DriverProfileModel getUserInfo() {
		DriverProfileModel dpm = null;

		String sql = "select  * from " + TABLE_USER + " ";

		cursor = null;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			cursor = ccrDB.rawQuery(sql, null);

			if (cursor == null) {
				return dpm;
			}

			cursor.moveToFirst();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {

				dpm = new DriverProfileModel();

				dpm.setName(cursor.getString(cursor.getColumnIndex("name")));
				dpm.setMobileNo(cursor.getString(cursor.getColumnIndex("mobile")));
				dpm.setDriverImages(cursor.getString(cursor.getColumnIndex("imgurl")));
				dpm.setDriverID(cursor.getString(cursor.getColumnIndex("driverID")));
			}

			cursor.close();

		} catch (Exception exception) {

		}

		return dpm;
	}
	
	/**
	 * Returns the number of stored profile rows, and 0 when there are none or the query fails.
	 */
	public int isRegistered()
	{
		int count=0;
	String sql = "select * from " + TABLE_USER + "  ";

	cursor = null;

	try {
		if (ccrDB == null)
			ccrDB = dbHelper.getDatabase();

		cursor = ccrDB.rawQuery(sql, null);

		count = cursor.getCount();
		cursor.close();

	} catch (Exception exception) {
	}

	return count;
	}

}
