package landator.green.home.designs;

/**
 * Stand-in for the ad service's settings: where on a screen an ad goes.
 */
public class AdConfig {
    public enum AdPlacement {
        CONTENT
    }
}
