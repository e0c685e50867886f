/*
 * Static helpers that cannot be instantiated; the only one starts a StringBuilder with some
 * initial text.
 */
package text;

/** String helpers. */
public final class StringSupport {
    private StringSupport() {
    }

    /** A new builder that starts with {@code start} ("null" for null, as append writes it). */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }
}
