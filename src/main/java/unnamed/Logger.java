/*
 * Static helpers that print log lines to standard output: plain, tagged as "tag: message", as
 * "name = value", or an exception with its trace.
 */
package unnamed;

/** Log lines to the console. */
public class Logger {
    public static void log(String message) {
        System.out.println(message);
    }

    public static void log(String tag, String message) {
        System.out.println(tag + ": " + message);
    }

    public static void log(Exception e) {
        System.out.println(e.toString());
        // The trace goes to standard error, so it can interleave out of order with the line
        // printed above.
        e.printStackTrace();
    }

    public static void logValue(String name, int value) {
        System.out.println(name + " = " + value);
    }
}
