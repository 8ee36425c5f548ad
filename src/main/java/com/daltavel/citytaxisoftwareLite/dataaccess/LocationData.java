/*
 * Keeps the GPS points recorded during a booking in the local periodicLocation table, and writes a
 * few trip values into the booking table. New points are inserted with isSync 0.
 * getJsonLocationLocal turns a booking's unsynced points into the Track array that
 * GetNotification.postData sends. After the server replies, markLocationAsSync flags the accepted
 * id range and stores the server distance on its last row, and the delete methods then prune
 * synced points. All methods share one database handle from the DatabaseHelper instance, which is
 * reopened when null. Nearly all failures are caught and reported only through the return value.
 */
package com.daltavel.citytaxisoftwareLite.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.LocationModel;
import com.daltavel.citytaxisoftwareLite.models.ResultModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most methods catch every exception and return a default (false, 0, -1, null or an empty
 * collection) instead of throwing.
 */
public class LocationData {

	private Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase ccrDB;
	private static final String TABLE_LOCATION = "periodicLocation";
	private LocationModel locationModel = null;

	/**
	 * Reassigned by each query method and closed within that same call; no cursor stays open
	 * between calls.
	 */
	private Cursor cursor;

	public LocationData(Context _context) {
		context = _context;
		// UserLocalDAO opens the same "ccrdb" database through the same helper, so both classes
		// work on one database file.
		dbHelper = DatabaseHelper.getInstance(context, "ccrdb");
		ccrDB = dbHelper.getDatabase();
		cursor = null;

	}

	/**
	 * Returns 1 when the row is inserted and -1 when the insert fails or any value access throws.
	 * The new row id itself is discarded.
	 */
	public int addLocation(LocationModel location) {
		long rowID = -1;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("lat", location.lat);
			contentValues.put("lng", location.lng);
			contentValues.put("distance", location.dist);
			contentValues.put("creationDate", location.creationDate);
			contentValues.put("apiDistance", 0);
			contentValues.put("speed",location.getSpeed());
			contentValues.put("accuracy",location.accuracy);
			contentValues.put("altitude",location.altitude);
			contentValues.put("bearing",location.bearing);			
			contentValues.put("getExtras",location.getExtra());
			contentValues.put("provider",location.getProvider());
			contentValues.put("Time",location.getTime());
			contentValues.put("journeystatus",location.getJourneyStatus());
			// New points start unsynced with apiDistance 0. markLocationAsSync later sets both
			// from the server reply.
			contentValues.put("isSync", "0");
			contentValues.put("bookingid",location.getBookingID());
			contentValues.put("startkm",location.getStartKM()	);
			
			// The handle may be null if the database could not be opened in the constructor, so
			// every method retries getDatabase before use.
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			rowID = ccrDB.insert(TABLE_LOCATION, null, contentValues);

		} catch (Exception ex) {
		}
		return (rowID == -1) ? -1 : 1;
	}

	/**
	 * Only lat, lng, distance and journey status are filled on each returned model. An empty
	 * journeystatus returns every point of the booking.
	 */
	public ArrayList<LocationModel> getLocationCompleted(String bookingId,String journeystatus) {
		ArrayList<LocationModel> responce = new ArrayList<LocationModel>();

		String sql;
		String[] args = null;
		
		if(!"".equals(journeystatus))
		{
			sql = "select  * from "
				+ TABLE_LOCATION + " where bookingid="+bookingId+" and journeystatus like ? order by id";
			// LIKE with surrounding wildcards matches substrings; for example, "3" matches the
			// stored statuses "3" and "13".
			args = new String[] { "%" + journeystatus + "%" };

		}
		else
		{
			 sql = "select  * from "
					+ TABLE_LOCATION + " where bookingid="+bookingId+" order by id";

		}

		System.out.println("sql " + sql);
		cursor = null;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			cursor = ccrDB.rawQuery(sql, args);

			if (cursor == null) {
				return responce;
			}

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// does not run and an empty list is returned.
			cursor.moveToFirst();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {

				LocationModel lm = new LocationModel();
				lm.setLat(cursor.getString(cursor.getColumnIndex("lat")));
				lm.setLng(cursor.getString(cursor.getColumnIndex("lng")));
				lm.setDist(cursor.getString(cursor.getColumnIndex("distance")));
				lm.setJourneyStatus(cursor.getString(cursor.getColumnIndex("journeystatus")));
				responce.add(lm);
				
				System.out.println("journeystatus "+ cursor.getString(cursor.getColumnIndex("journeystatus")));
				
			}

			cursor.close();

		} catch (Exception exception) {

		}

		return responce;
	}

	/**
	 * Returns only the booking's points with isSync 0, in id order, and an empty array when there
	 * are none or the query fails.
	 */
	public JSONArray getJsonLocationLocal(String bookingId) {
		
		JSONArray valuesarray = new JSONArray();


		
		String sql = "select  * from " + TABLE_LOCATION
				+ " where isSync=0 AND bookingid="+bookingId+" "
				+ "order by id   ";

		cursor = null;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			cursor = ccrDB.rawQuery(sql, null);

			if (cursor == null) {
				return valuesarray;
			}
			cursor.moveToFirst();

			for (; !cursor.isAfterLast(); cursor.moveToNext()) {

				// LinkedHashMap keeps the insertion order, so each JSON object's keys appear in
				// the order written below. Every value is read as a string, so numbers are sent as
				// JSON strings.
				Map<String, String> valuesJson = new LinkedHashMap<String, String>();

				valuesJson.put("Lng", cursor.getString(cursor.getColumnIndex("lng")));
				valuesJson.put("Spd", cursor.getString(cursor.getColumnIndex("speed")));
				valuesJson.put("Dis", cursor.getString(cursor.getColumnIndex("distance")));
				valuesJson.put("Brg", cursor.getString(cursor.getColumnIndex("bearing")));
				valuesJson.put("Time", cursor.getString(cursor.getColumnIndex("Time")));
				valuesJson.put("Alt", cursor.getString(cursor.getColumnIndex("altitude")));
				valuesJson.put("journeyStatus", cursor.getString(cursor.getColumnIndex("journeystatus")));
				valuesJson.put("Ext", cursor.getString(cursor.getColumnIndex("getExtras")));
				valuesJson.put("Pvd", cursor.getString(cursor.getColumnIndex("provider")));
				valuesJson.put("Acr", cursor.getString(cursor.getColumnIndex("accuracy")));
				valuesJson.put("Lat", cursor.getString(cursor.getColumnIndex("lat")));
				// Id is the local row id. The server echoes the accepted range back as MinRecords
				// and MaxRecords.
				valuesJson.put("Id", cursor.getString(cursor.getColumnIndex("id")));
				valuesJson.put("Crd", cursor.getString(cursor.getColumnIndex("creationDate")));
				
				JSONObject json = new JSONObject(valuesJson);

				valuesarray.put(json);
 
				}

			cursor.close();

			

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return valuesarray;

	}

	/**
	 * Reads the startkm column of the booking's most recent point (highest id), not a distance
	 * column. Returns null when the booking has no points.
	 */
	public String getFinalDistance(int bookingId) {
		String finalRead = null;

		String sql = "select  * from " + TABLE_LOCATION
				+ " where bookingid="+bookingId+" order by id desc LIMIT 1  ";

		cursor = null;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			cursor = ccrDB.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				finalRead =  cursor.getString(cursor.getColumnIndex("startkm"));
			}
			cursor.close();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		

		return finalRead;

	}

	/**
	 * Counts unsynced points across all bookings, not for a single booking.
	 */
	public int getRowCount() {
		int count = 0;

		String sql = "select * from " + TABLE_LOCATION + " where isSync=0  ";

		cursor = null;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			cursor = ccrDB.rawQuery(sql, null);

			count = cursor.getCount();
			cursor.close();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return count;

	}
	/**
	 * Changes the journey status of the newest row in the whole table (highest id), whatever
	 * booking it belongs to.
	 */
	public int setjourneystatus(String journeyStatus)
	{
		int count = 0;
		
		String sql = "update "+ TABLE_LOCATION + " set journeystatus= ? where id in (select id from "+ TABLE_LOCATION+"  order by id desc LIMIT 1) ";

		cursor = null;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			cursor = ccrDB.rawQuery(sql, new String[] { journeyStatus });

			count = cursor.getCount();
			cursor.close();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return count;
	}
	/**
	 * For example, with StartID 10 and EndID 15, rows 10 to 15 inclusive are flagged as synced,
	 * and row 15 alone receives the server's distance in apiDistance. Returns false for a null
	 * model, or when either statement throws.
	 */
	public boolean markLocationAsSync(ResultModel rm) {

		boolean status = false;

		if (rm == null)
			return status;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			String sql = "update " + TABLE_LOCATION + " set " + "isSync=1 "
					+ "where id " + "between ? "
					+ "and ?";

			String sql2 = " update " + TABLE_LOCATION + " set " + "apiDistance="
					+ "? " + "where id =  ?";

			// The range is flagged first and the distance is written second. If the second
			// statement fails, the rows stay flagged but the method still returns false.
			ccrDB.execSQL(sql, new Object[] { rm.getStartID().toString(),
					rm.getEndID().toString() });
			ccrDB.execSQL(sql2, new Object[] { rm.getDistance(),
					rm.getEndID().toString() });

			status = true;

		} catch (Exception e) {
		}

		return status;
	}

	/**
	 * Writes to the booking table, not the location table. A null startkm returns false without
	 * touching the database.
	 */
	public boolean updateStartKm(String startkm,String BookingId) {

		boolean status = false;

		if (startkm == null)
			return status;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();
			
			String sql = "update " + "booking" + " set " + "startkm= ? "
					+ "where BookingId=" + BookingId + " ";
			ccrDB.execSQL(sql, new Object[] { startkm });

			status = true;

		} catch (Exception e) {
		}

		return status;
	}

	/**
	 * Sets the booking's end reading and waiting time in one statement; a null endkm returns false
	 * without touching the database.
	 */
	public boolean updateEndKm(String endkm,String BookingId,String WaitingTime) {

		boolean status = false;

		if (endkm == null)
			return status;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();
			
			
			String sql = "update " + "booking" + " set " + "endkm=?, "
					+ "WaitingTime=? " + "where BookingId=" + BookingId;
			
			ccrDB.execSQL(sql, new Object[] { endkm, String.valueOf(WaitingTime) });
			
			BookingLocalDao bld=new BookingLocalDao(context);
			BookingDataModel bdm=bld.getBooking(Integer.parseInt(BookingId));

			status = true;

		} catch (Exception e) {
		}

		return status;
	}
	
	/**
	 * Sets SubmitStatus back to '0' for the booking. It has no null check and returns false only
	 * when the statement throws.
	 */
	public boolean updateBookingSubmitStatusOnResending(String BookingId) {

		boolean status = false;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			String sql = "update " + "booking" + " set " + "SubmitStatus='0' "+ "where BookingId=" + BookingId + " ";
			ccrDB.execSQL(sql);

			status = true;

		} catch (Exception e) {
		}

		return status;
	}
	
	/**
	 * A null waitingTime returns false without writing.
	 */
	public boolean updateWaitingTime(String BookingId,String waitingTime) {

		boolean status = false;

		if (waitingTime == null)
			return status;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			String sql = "update " + "booking" + " set " + "WaitingTime=? "+"where BookingId=" + BookingId;
			ccrDB.execSQL(sql, new Object[] { waitingTime });

			status = true;

		} catch (Exception e) {
		}

		return status;
	}
	public boolean updateNghtWaitingTime(String BookingId,String nightWaitingTime) {

		boolean status = false;

		if (nightWaitingTime == null)
			return status;

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			String sql = "update " + "booking" + " set " + "NghtWaitingTime=? "+"where BookingId=" + BookingId;
			ccrDB.execSQL(sql, new Object[] { nightWaitingTime });

			status = true;

		} catch (Exception e) {
		}

		return status;
	}
	
	/**
	 * Writes the day and night end readings together; if either is null, neither is written.
	 */
	public boolean updatDayNghtKM(String BookingId,String dayKm, String nghtKm) {

		boolean status = false;
		

		if (dayKm == null || nghtKm==null)
			return status;
		

		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			String sql = "update " + "booking" + " set " + "endkm=?,"+"nightEndKm=? "+"where BookingId=" + BookingId;
			
			ccrDB.execSQL(sql, new Object[] { dayKm, nghtKm });

			status = true;

		} catch (Exception e) {
		}

		return status;
	}

	/**
	 * Deletes only the booking's points that are already synced, keeping unsynced ones for the
	 * next upload. Returns the number of rows removed, or 0 on error.
	 */
	public int deleteBookingLocationOnResending(String bookingId) {

		int count = 0;

		cursor = null;
		
		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			count = ccrDB.delete(TABLE_LOCATION,
					"isSync= 1 and bookingId =?", new String[] { String.valueOf(bookingId) });

		} catch (Exception ex) {
		}

		return count;

	}
	
	/**
	 * Deletes every point of the booking, synced or not.
	 */
	public int deleteBookingLocationOnResendingComplete(String bookingId) {

		int count = 0;

		cursor = null;
		
		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			count = ccrDB.delete(TABLE_LOCATION,
					" bookingId =?", new String[] { String.valueOf(bookingId) });

		} catch (Exception ex) {
		}

		return count;

	}

	/**
	 * Deletes synced points up to and including the server's EndID, so points recorded after the
	 * reply stay. For example, EndID 15 removes synced rows with id 15 or lower. Call it after
	 * markLocationAsSync with the same ResultModel; otherwise the rows are not yet flagged.
	 */
	public int deleteBookingLocationOnSuccessfullTracking(String bookingId,
			ResultModel rm) {

		int count = 0;
		
		cursor = null;
		
		try {
			if (ccrDB == null)
				ccrDB = dbHelper.getDatabase();

			count = ccrDB.delete(TABLE_LOCATION,
					"isSync= 1 and bookingId =? " + "and id<=?",
					new String[] { String.valueOf(bookingId),
							rm.getEndID().toString() });

		} catch (Exception ex) {
		}

		return count;

	}

}
