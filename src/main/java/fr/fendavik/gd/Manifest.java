/*
 * Holds one custom permission name as a constant string.
 */
package fr.fendavik.gd;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "fr.fendavik.gd.permission.MAPS_RECEIVE";
    }
}
