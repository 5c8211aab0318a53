/*
 * Builds a StringJoiner from a delimiter, prefix and suffix through one static call.
 */
package okhttp3.internal.platform;

import java.util.StringJoiner;

public final class Android10Platform$$ExternalSyntheticApiModelOutline0 {
    /**
     * StringJoiner rejects null arguments.
     */
    public static StringJoiner m(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        // Each call returns a new, empty joiner, so callers share no state.
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
