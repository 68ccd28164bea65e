package com.welbelia.lunasolcallibrary.eclipse;

enum SolarCircumstance$Visibility {
	ABOVE_HORIZON, BELOW_HORIZON, SUNRISE, SUNSET, BELOW_HORIZON_DISREGARD
}
