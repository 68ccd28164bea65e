/*
 * Configures the EclipseDatabase base class with the lunar file names, a string key and 2.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import android.content.Context;

class LunarEclipseDatabase extends EclipseDatabase {

	LunarEclipseDatabase(final Context context) {
		super(context, "moonElementsDB.sqlite", "moonElements.db", "INST_LUNAR_DB_VERSION", 2);
	}
	
}
