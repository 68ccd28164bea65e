/*
 * Result object for one lunar eclipse: its type, date and the instants of each contact, each
 * paired with an altitude. Public getters let any code read it, but the setters are
 * package-private, so only code in this eclipse package fills it in. A Calendar getter returns
 * null until its setter has been called, and an unset altitude reads 0.0.
 */
package com.welbelia.lunasolcallibrary.eclipse;

import java.util.Calendar;

public class LunarEclipse {
	/**
	 * Type of a lunar eclipse.
	 *
	 */
	public enum Type {
		/**
		 * Eclipse indicator for a total eclipse.
		 */
		TOTAL,

		/**
		 * Eclipse indicator for a partial eclipse.
		 */
		PARTIAL,

		/**
		 * Eclipse indicator for a penumbral eclipse.
		 */
		PENUMBRAL
	}

	/**
	 * The contacts run from penumbral begin through mid to penumbral end; which are set depends on
	 * the code filling the object.
	 */
	private Calendar
		date,
		penumbralBegin,
		partialBegin,
		totalBegin,
		mid,
		totalEnd,
		partialEnd,
		penumbralEnd;

	/**
	 * One altitude per contact, set separately from its time.
	 */
	private double penumbralBeginAlt, partialBeginAlt, totalBeginAlt, midAlt,
		totalEndAlt, partialEndAlt, penumbralEndAlt;

	private Type type;

	/**
	 * Getters hand out the stored Calendar itself, so changing it changes this eclipse.
	 */
	public Calendar getDate() {
		return date;
	}

	public Calendar getPenumbralBegin() {
		return penumbralBegin;
	}

	public double getPenumbralBeginAlt() {
		return penumbralBeginAlt;
	}

	public Calendar getPartialBegin() {
		return partialBegin;
	}

	public double getPartialBeginAlt() {
		return partialBeginAlt;
	}

	public Calendar getTotalBegin() {
		return totalBegin;
	}

	public double getTotalBeginAlt() {
		return totalBeginAlt;
	}

	public Calendar getMid() {
		return mid;
	}

	public double getMidAlt() {
		return midAlt;
	}

	public Calendar getTotalEnd() {
		return totalEnd;
	}

	public double getTotalEndAlt() {
		return totalEndAlt;
	}

	public Calendar getPartialEnd() {
		return partialEnd;
	}

	public double getPartialEndAlt() {
		return partialEndAlt;
	}

	public Calendar getPenumbralEnd() {
		return penumbralEnd;
	}

	public double getPenumbralEndAlt() {
		return penumbralEndAlt;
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
	 * Setters keep the passed Calendar, not a copy, and accept null.
	 */
	void setDate(Calendar date) {
		this.date = date;
	}

	void setPenumbralBegin(Calendar penumbralBegin) {
		this.penumbralBegin = penumbralBegin;
	}

	void setPenumbralBeginAlt(final double penumbralBeginAlt) {
		this.penumbralBeginAlt = penumbralBeginAlt;
	}

	void setPartialBegin(Calendar partialBegin) {
		this.partialBegin = partialBegin;
	}

	void setPartialBeginAlt(final double partialBeginAlt) {
		this.partialBeginAlt = partialBeginAlt;
	}

	void setTotalBegin(Calendar totalBegin) {
		this.totalBegin = totalBegin;
	}

	void setTotalBeginAlt(final double totalBeginAlt) {
		this.totalBeginAlt = totalBeginAlt;
	}

	void setMid(Calendar mid) {
		this.mid = mid;
	}

	void setMidAlt(final double midAlt) {
		this.midAlt = midAlt;
	}

	void setTotalEnd(Calendar totalEnd) {
		this.totalEnd = totalEnd;
	}

	void setTotalEndAlt(final double totalEndAlt) {
		this.totalEndAlt = totalEndAlt;
	}

	void setPartialEnd(Calendar partialEnd) {
		this.partialEnd = partialEnd;
	}

	void setPartialEndAlt(final double partialEndAlt) {
		this.partialEndAlt = partialEndAlt;
	}

	void setPenumbralEnd(Calendar penumbralEnd) {
		this.penumbralEnd = penumbralEnd;
	}

	void setPenumbralEndAlt(final double penumbralEndAlt) {
		this.penumbralEndAlt = penumbralEndAlt;
	}

	void setType(Type type) {
		this.type = type;
	}
}
