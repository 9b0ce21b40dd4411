package landator.green.home.designs;

/**
 * The type of the viewers' unused helper fields.
 */
public class ExtraHelper {
}
