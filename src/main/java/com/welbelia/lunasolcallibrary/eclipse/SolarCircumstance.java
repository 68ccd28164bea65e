/*
 * Holds the working values for one solar eclipse event, one of C1 to C4, MID or PENUMBRAL_END, as
 * plain mutable fields. The event kind is fixed when the object is built. reset clears every other
 * field so the same instance can be reused, and clone gives a field-by-field copy.
 */
package com.welbelia.lunasolcallibrary.eclipse;

class SolarCircumstance implements Cloneable{

	enum EventType {
		C1, C2, MID, C3, C4, PENUMBRAL_END
	}

	enum Visibility {
		ABOVE_HORIZON, BELOW_HORIZON, SUNRISE, SUNSET, BELOW_HORIZON_DISREGARD
	}
        
        final EventType type;

        double t, x, y, d, sinD, cosD, mu,
                l1, l2, dx, dy, dd, dmu, dl1, dl2,
                h, sinH, cosH, xi, eta, zeta, dxi, deta, 
                u, v2, a, b, l1a, l2a, nSquare, p, alt,
                q, v, azi, m, magnitude, moon_div_sun;
        
        SolarEclipse.Type localEventType;
        Visibility visibility;
        
		/**
		 * Object.clone copies each field directly. All fields are primitives or enum references,
		 * so the copy shares no mutable state with the original.
		 */
		@Override
		protected SolarCircumstance clone() throws CloneNotSupportedException {			
			return (SolarCircumstance) super.clone();
		}

		SolarCircumstance(EventType type) {
			this.type = type;
		}
		
        /**
         * Leaves type untouched because it is final. The two enum fields go back to NONE and
         * ABOVE_HORIZON rather than to null.
         */
        protected void reset() {
        	t = 0.0;
        	x = 0.0;
        	y = 0.0;
        	d = 0.0;
        	sinD = 0.0;
        	cosD = 0.0; 
        	mu = 0.0;
        	l1 = 0.0;
        	l2 = 0.0;
        	
        	dx = 0.0;
        	dy = 0.0;
        	dd = 0.0;
        	dmu = 0.0;
        	dl1 = 0.0;
        	dl2 = 0.0;
        	
        	h = 0.0;
        	sinH = 0.0;
        	cosH = 0.0;
        
        	xi = 0.0;
        	eta = 0.0;
        	zeta = 0.0;
        	dxi = 0.0;
        	deta = 0.0; 
        
        	u = 0.0;
        	
        	v2 = 0.0;
        	a = 0.0;
        	b = 0.0;
        	l1a = 0.0;
        	l2a = 0.0;
        	nSquare = 0.0;
        	
        	p = 0.0;
        	alt = 0.0;
        	q = 0.0;
        	v = 0.0;
        	azi = 0.0;
        	m = 0.0;
        	magnitude = 0.0;
        	moon_div_sun = 0.0;
        	localEventType = SolarEclipse.Type.NONE;
        	visibility = Visibility.ABOVE_HORIZON;
        }
}
