package advertising;

/**
 * Base of the typed callbacks that receive the result of an ad load.
 */
public abstract class AdLoadCallbackBase<T> {
}
