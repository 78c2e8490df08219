/*
 * Holds the app's own cloud-to-device messaging permission name as a string constant.
 */
package io.britera.android.patient;

public final class Manifest {
  public final static class permission {
    public static final String C2D_MESSAGE = "io.britera.android.patient.permission.C2D_MESSAGE";
  }
}
