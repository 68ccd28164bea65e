package com.welbelia.lunasolcallibrary.eclipse;

/**
 * Type of a solar eclipse.
 *
 */
public enum SolarEclipse$Type {
	/** 
	 * Used if no eclipse is happening.
	 */
	NONE, 
	
	/**
	 * Eclipse indicator for a partial eclipse.
	 */
	PARTIAL, 
	
	/**
	 * Eclipse indicator for an annular eclipse.
	 */
	ANNULAR, 
	
	/**
	 * Eclipse indicator for a total eclipse.
	 */
	TOTAL};
