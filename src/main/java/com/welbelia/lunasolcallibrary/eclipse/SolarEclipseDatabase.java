/*
 * Configures the EclipseDatabase base class with the solar file names, a string key and 2.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import android.content.Context;

class SolarEclipseDatabase extends EclipseDatabase {

	SolarEclipseDatabase(final Context context) {
		super(context, "sunElementsDB.sqlite", "sunElements.db", "INST_SOLAR_DB_VERSION", 2);
	}
	
}
