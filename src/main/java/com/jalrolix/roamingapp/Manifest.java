/*
 * Holds permission name strings as constants grouped under a nested permission class, so code can
 * refer to them instead of repeating the literals.
 */
package com.jalrolix.roamingapp;

public final class Manifest {
  public static final class permission {
    public static final String ACTIVITY = "com.jalrolix.roaming.permission.ACTIVITY";
    public static final String C2D_MESSAGE = "com.jalrolix.roamingapp.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.google.maps.android.utils.permission.MAPS_RECEIVE";
    public static final String START_PUSH_NOTIFICATION = "com.jalrolix.roaming.permission.START_PUSH_NOTIFICATION";
  }
}
