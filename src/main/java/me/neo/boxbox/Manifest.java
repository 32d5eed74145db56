/*
 * Holds the custom permission name string for receiving maps.
 */
package me.neo.boxbox;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="me.neo.boxbox.permission.MAPS_RECEIVE";
    }
}
