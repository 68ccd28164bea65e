/*
 * Carries the result of one solar eclipse calculation: its type, and the times of the contacts and
 * the maximum as Calendar values. It also holds an altitude for each of those times, the azimuth
 * at maximum, and magnitude, obscuration and duration. Every value has a public getter. Most
 * setters are package-private, so only code in this package fills them, while setDate, setDuration
 * and setType are public. Values are stored as given with no checks. Calendar getters return the
 * stored object itself, so a caller who changes it changes this instance.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import java.util.Calendar;

public class SolarEclipse {
	/**
	 * Type of a solar eclipse.
	 *
	 */
	public enum Type {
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

	/**
	 * Each starts as null and stays null until its setter is called.
	 */
	private Calendar 
		date,
		partialBegin,
		totalBegin,
		maximumEclipse,
		totalEnd,
		partialEnd;
	
	/**
	 * Each starts at 0.0 until set, so an unset value cannot be told apart from a computed zero.
	 */
	private double obscuration, partialBeginAlt, totalBeginAlt, maximumEclipseAlt,
		totalEndAlt, partialEndAlt, duration, magnitude, maximumEclipseAzi;
	
	/**
	 * Starts as null, not NONE, until setType is called.
	 */
	private Type type;

	public Calendar getDate() {
		return date;
	}

	public double getDuration() {
		return duration;
	}
	
	public double getMagnitude() {
		return magnitude;
	}
	
	public Calendar getMaximumEclipse() {
		return maximumEclipse;
	}
	
	public double getMaximumEclipseAlt() {
		return maximumEclipseAlt;
	}
	
	public double getMaximumEclipseAzi() {
		return maximumEclipseAzi;
	}
	
	public double getObscuration() {
		return obscuration;
	}
	
	public Calendar getPartialBegin() {
		return partialBegin;
	}
	
	public double getPartialBeginAlt() {
		return partialBeginAlt;
	}
	
	public Calendar getPartialEnd() {
		return partialEnd;
	}
	
	public double getPartialEndAlt() {
		return partialEndAlt;
	}
	
	public Calendar getTotalBegin() {
		return totalBegin;
	}
	
	public double getTotalBeginAlt() {
		return totalBeginAlt;
	}
	
	public Calendar getTotalEnd() {
		return totalEnd;
	}
	
	public double getTotalEndAlt() {
		return totalEndAlt;
	}
	
	/**
	 * Get the type of eclipse.
	 * 
	 * @return the type of eclipse
	 */
	public Type getType() {
		return type;
	}
	
	/**
	 * Public, unlike most setters here, so code outside the package can replace the date.
	 */
	public void setDate(Calendar date) {
		this.date = date;
	}
	
	public void setDuration(final double duration) {
		this.duration = duration;
	}
	
	void setMagnitude(final double magnitude) {
		this.magnitude = magnitude;
	}
	
	/**
	 * Stores the caller's Calendar reference, so later changes to that object show through
	 * getMaximumEclipse.
	 */
	void setMaximumEclipse(Calendar maximumEclipse) {
		this.maximumEclipse = maximumEclipse;
	}
	
	void setMaximumEclipseAlt(final double alt) {
		maximumEclipseAlt = alt;
	}
	
	void setMaximumEclipseAzi(final double azi) {
		maximumEclipseAzi = azi;
	}
	
	void setObscuration(final double obscuration) {
		this.obscuration = obscuration;
	}
	
	void setPartialBegin(Calendar partialBegin) {
		this.partialBegin = partialBegin;
	}
	
	void setPartialBeginAlt(final double partialBeginAlt) {
		this.partialBeginAlt = partialBeginAlt;
	}
	
	void setPartialEnd(Calendar partialEnd) {
		this.partialEnd = partialEnd;
	}
	
	void setPartialEndAlt(final double partialEndAlt) {
		this.partialEndAlt = partialEndAlt;
	}
	
	void setTotalBegin(Calendar totalBegin) {
		this.totalBegin = totalBegin;
	}
	
	void setTotalBeginAlt(final double totalBeginAlt) {
		this.totalBeginAlt = totalBeginAlt;
	}
	
	void setTotalEnd(Calendar totalEnd) {
		this.totalEnd = totalEnd;
	}

	void setTotalEndAlt(final double totalEndAlt) {
		this.totalEndAlt = totalEndAlt;
	}

	/**
	 * Set the type of eclipse
	 * 
	 * @param type the type of eclipse
	 */
	public void setType(Type type) {
		this.type = type;
	}
}
