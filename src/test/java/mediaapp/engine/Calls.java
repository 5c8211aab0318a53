package mediaapp.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the Java side handed to the engine in a test: each native call that a test shadow records,
 * as "name arg1 arg2 ...".
 */
public final class Calls {
    private static final List<String> sCalls = new ArrayList<>();

    private Calls() {
    }

    public static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            // An array argument is written with Arrays.toString, so it reads "name [a, b]"; any
            // other argument goes through String.valueOf.
            call.append(' ').append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
        }
        sCalls.add(call.toString());
    }

    public static synchronized List<String> all() {
        // A copy, so calls recorded later never change a list a test is holding.
        return new ArrayList<>(sCalls);
    }

    public static synchronized void clear() {
        sCalls.clear();
    }
}
