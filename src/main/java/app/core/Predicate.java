package app.core;

/**
 * One-argument boolean function.
 * @param <T>
 */
public interface Predicate<T> {
	/**
	 * Evaluates this predicate on the given argument.
	 * @param t the general argument to evaluate
	 * @return {@code true} if the argument t conforms to this predicate,
	 *         {@code false} otherwise
	 */
	boolean test(T t);
}
