/*
 * Package-private holder of a time t, an altitude and a visibility.
 */
package com.welbelia.lunasolcallibrary.eclipse;

class LunarCircumstance {

	enum Visibility {
		ABOVE_HORIZON, BELOW_HORIZON, NO_EVENT
	}

	double t, altitude;

	Visibility visibility;
}
