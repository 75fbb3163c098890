package vn.synevel.etrack;

/**
 * Wrapper class for the application's manifest constants.
 */
public final class Manifest {

  public static final class permission {

    /**
     * Name of the app's C2D_MESSAGE permission, kept as a constant.
     */
    public static final String C2D_MESSAGE = "vn.synevel.etrack.permission.C2D_MESSAGE";
  }
}
