/*
 * Sends one ping with a one-second deadline and reports whether the command exited with status 0.
 */
package app.undo;

public class PingUtils {
    public static boolean ping(String ip) {
        final String cmd = "/system/bin/ping -c 1 -w 1 " + ip;
        return CommandUtils.runCommand(cmd);
    }
}
