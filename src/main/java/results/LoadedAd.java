package results;

/**
 * An ad that finished loading.
 */
public class LoadedAd {
}
