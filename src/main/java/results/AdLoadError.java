package results;

/**
 * Why an ad load failed.
 */
public class AdLoadError {
}
