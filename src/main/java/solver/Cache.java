package solver;

/**
 * Shared state of the rows of one system, handed to each {@link Row} when it is made.
 */
public class Cache {
}
