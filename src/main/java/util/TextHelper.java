/*
 * Plain concatenation: combine("ab", "cd") returns "abcd", and a null argument is written as
 * "null".
 */
package util;

public final class TextHelper {
    private TextHelper() {
    }

    /** The salt followed by the data: the text the token request's hash is taken of. */
    public static String combine(String salt, String data) {
        return salt + data;
    }
}
