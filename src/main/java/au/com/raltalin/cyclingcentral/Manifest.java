package au.com.raltalin.cyclingcentral;

/**
 * Convenience class for accessing source-defined manifest entries.
 *
 */
public final class Manifest {
    /**
     * Manifest permissions
     */
    public static final class permission {
        /**
         * Permission definition to access Maps.
         */
        public static final String MAPS_RECEIVE = "au.com.raltalin.cyclingcentral.permission.MAPS_RECEIVE";
    }
}
