package com.welbelia.sunalarm.model;

/**
 * Listener interface for state transitions from free to pro and vice versa
 */
public interface IProStateChangeListener {
    /**
     * Callback method called when the user has upgraded to pro or downgraded to free version.
     * @param isProVersion <b>true</b> for pro version or <b>false</b> for free version.
     */
    public void onProStateChanged(boolean isProVersion);

}
