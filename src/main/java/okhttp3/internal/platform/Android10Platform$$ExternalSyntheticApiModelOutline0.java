package okhttp3.internal.platform;

import java.util.StringJoiner;

public final class Android10Platform$$ExternalSyntheticApiModelOutline0 {
    /**
     * Arguments pass straight through as delimiter, prefix, suffix; StringJoiner rejects null.
     */
    public static StringJoiner m(CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3) {
        return new StringJoiner(charSequence, charSequence2, charSequence3);
    }
}
