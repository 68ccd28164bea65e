package com.welbelia.lunasolcallibrary.eclipse;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read only database of eclipse elements. The database is shipped as an asset
 * and copied into the databases of the application when it is missing there
 * or older than the version of the asset.
 */
class EclipseDatabase {
	private static final String TAG = "EclipseDatabase";
	private static final String PREFERENCES = "EclipseDatabase";

	private final Context context;
	private final String assetFile, databaseName, versionKey;
	private final int version;
	private SQLiteDatabase database;

	/**
	 * @param context needed for the assets, the databases and the preferences
	 * @param assetFile name of the database in the assets
	 * @param databaseName name of the installed database
	 * @param versionKey preference key of the installed version
	 * @param version version of the database in the assets
	 */
	EclipseDatabase(final Context context, final String assetFile, final String databaseName,
			final String versionKey, final int version) {
		this.context = context;
		this.assetFile = assetFile;
		this.databaseName = databaseName;
		this.versionKey = versionKey;
		this.version = version;
	}

	/**
	 * Installs the database if needed and opens it.
	 *
	 * @param force copy the database from the assets even if it is installed
	 * @return true if the database can be searched
	 */
	boolean init(final boolean force) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		File file = context.getDatabasePath(databaseName);
		try {
			if (force || !file.exists() || (preferences.getInt(versionKey, 0) < version)) {
				if (database != null) {
					database.close();
					database = null;
				}
				copy(file);
				preferences.edit().putInt(versionKey, version).apply();
			}
			if (database == null)
				database = SQLiteDatabase.openDatabase(file.getPath(), null,
						SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			return true;
		} catch (IOException | SQLException e) {
			Log.e(TAG, "Failed to open " + databaseName + ": " + e.getMessage());
			return false;
		}
	}

	private void copy(final File file) throws IOException {
		File dir = file.getParentFile();
		if ((dir != null) && !dir.exists() && !dir.mkdirs())
			throw new IOException("Cannot create " + dir);
		try (InputStream in = context.getAssets().open(assetFile);
			 OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
	}

	/**
	 * Searches the elements of the eclipses from a day on.
	 *
	 * @param julianDay julian day (noon) of the first day
	 * @return the rows of elements in ascending order, or null if the database is not open
	 */
	Cursor searchElements(final double julianDay) {
		if (database == null)
			return null;
		return database.rawQuery("SELECT * FROM elements WHERE jd >= ? ORDER BY jd",
				new String[] { String.valueOf(julianDay - 0.5) });
	}
}
