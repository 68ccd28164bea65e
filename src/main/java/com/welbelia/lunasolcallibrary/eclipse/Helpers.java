package com.welbelia.lunasolcallibrary.eclipse;

import java.util.Calendar;

class Helpers {

	/**
	 * Converts a julian date into a calendar in UTC.
	 *
	 * @param jd the julian date
	 * @return the calendar (UTC) of the julian date
	 */
	static Calendar JD2Calendar(double jd) {
		return LunarEclipseCalculator.jd2Calendar(jd);
	}
}
