package com.daltavel.citytaxisoftwareLite.Utils;

/**
 * Fixed settings of the app: the default organisation and the local database version.
 */
public class ccrSettings {

	public static final int ORG_ID = 1;

	public static final int LOCAL_DB_VERSION = 1;
}
