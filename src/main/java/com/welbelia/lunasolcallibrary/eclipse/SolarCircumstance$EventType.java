package com.welbelia.lunasolcallibrary.eclipse;

enum SolarCircumstance$EventType {
	C1, C2, MID, C3, C4, PENUMBRAL_END
}
