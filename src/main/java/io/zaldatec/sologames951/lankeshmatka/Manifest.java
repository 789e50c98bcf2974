/*
 * Holds one permission name string constant, nested in permission, for code that refers to it.
 */
package io.zaldatec.sologames951.lankeshmatka;

public final class Manifest {

    /**
     * Permission related constants
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "io.zaldatec.sampleuser.sampleapp.permission.C2D_MESSAGE";
    }
}
