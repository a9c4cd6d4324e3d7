/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package obvenor.tagking;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="obvenor.tagking.permission.C2D_MESSAGE";
  }
}
