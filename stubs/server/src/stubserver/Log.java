// Stand-in for the app's backend: one-line log output to stdout.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes one line per event to stdout and flushes it at once, so a test reading the output of
 * the running process sees each request as soon as it is answered.
 */
final class Log {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private Log() {
    }

    static synchronized void line(String text) {
        System.out.println("[stub " + LocalDateTime.now().format(TIME) + "] " + text);
        System.out.flush();
    }
}
