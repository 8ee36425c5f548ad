/*
 * Provides one shared SQLite database that starts as a copy of a prebuilt file from the app's
 * assets. getInstance creates the helper on its first call, copying the asset of the same name
 * into the database directory when no file exists there yet. It then opens the database writable
 * and keeps both helper and database in static fields. Later calls return that same instance
 * whatever name they pass.
 */
package com.daltavel.citytaxisoftwareLite.dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daltavel.citytaxisoftwareLite.Utils.ccrSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
	
	private static final int DATABASE_VERSION = ccrSettings.LOCAL_DB_VERSION;

	private static final String TAG = "DatabaseHelper";
	private Context context;
	private static DatabaseHelper instance;
	private static SQLiteDatabase sqliteDb;

	private static String DB_PATH = "";
	private static String DB_PATH_PREFIX = "/data/data/";
	private static String DB_PATH_SUFFIX = "/databases/";

	public DatabaseHelper(Context aContext, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(aContext, name, factory, version);
		context = aContext;
		Log.i(TAG,"Create or Open Database : " + name);
	}


	
	private static void initialize(Context aContext, String databaseName)
	{
		// Only the first call does any work; a Context or databaseName passed later is ignored.
		if(instance == null)
		{
			// check database
			Boolean dbFileExists = checkDatabase(aContext, databaseName);
			// The existence check and the copy both use Context.getDatabasePath, the file that
			// SQLiteOpenHelper opens.
			if (dbFileExists == false) 
			{
				try 
				{
					copyDatabase(aContext, databaseName);

				} 
				catch (Exception e) 
				{
					// A failed copy is only logged and the helper is still created, so
					// getWritableDatabase then makes a new empty database, since onCreate adds no
					// tables.
					Log.e(TAG,"Database does not exists and there is no copy of database in asset directory");
				}
			}

			Log.i(TAG,"Creating database instance ....");	
			instance = new DatabaseHelper(aContext, databaseName, null, DATABASE_VERSION);
			// getWritableDatabase runs onCreate or onUpgrade against DATABASE_VERSION at this
			// point, and getDatabase later hands this same connection to every caller.
			sqliteDb = instance.getWritableDatabase();
			Log.i(TAG,"Database instance created!");
		}
	}
	
	public static final DatabaseHelper getInstance(Context aContext, String databaseName)
	{
		initialize(aContext, databaseName);
		return instance;
	}
	
	public SQLiteDatabase getDatabase()
	{
		return sqliteDb;
	}


	public void copyDatabase(String databaseName) throws IOException 
	{
		copyDatabase(context, databaseName);
	}
	private static void copyDatabase(Context aContext, String databaseName) throws IOException 
	{
		InputStream myInput = aContext.getAssets().open(databaseName);
		String outFileName = aContext.getDatabasePath(databaseName).getPath();
		File dbDir = aContext.getDatabasePath(databaseName).getParentFile();
		if(!dbDir.exists())
		{
			dbDir.mkdirs();
		}
		
		Log.i(TAG,"Copying local database into : " + outFileName);
		
		// FileOutputStream overwrites any existing file. The loop copies 1024 bytes at a time
		// until read returns -1 at the end of the asset.
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) 
		{
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
		
		Log.i(TAG,"Database (" + databaseName +") copied successfully!");
	}


	public boolean checkDatabase(String databaseName) 
	{
		return checkDatabase(context, databaseName);
	}
	private static boolean checkDatabase(Context aContext, String databaseName) 
	{
		File dbFile = aContext.getDatabasePath(databaseName);
		return dbFile.exists();


	}

	public String getDatabasePath(String databaseName) 
	{
		return getDatabasePath(context, databaseName);
	}
	private static String getDatabasePath(Context aContext, String databaseName) 
	{
		// Builds the path from fixed /data/data/<package>/databases/ text rather than from
		// Context.getDatabasePath, and stores it in the static DB_PATH on each call.
		DB_PATH = DB_PATH_PREFIX + aContext.getPackageName() + DB_PATH_SUFFIX + databaseName;
		return DB_PATH;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.i(TAG,"OnCreate :: Called ");

	}

	/**
	 * Only logs, so raising LOCAL_DB_VERSION changes no schema and does not recopy the asset.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.i(TAG,"OnCreate :: Upgrade ");
	}

}
