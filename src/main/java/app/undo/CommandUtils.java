/*
 * Runs a shell command and blocks until it exits. It returns true only for exit status 0, and any
 * exception while starting or waiting gives false.
 */
package app.undo;

public class CommandUtils {
    public static boolean runCommand(String cmd) {
        int status = 0;
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            status = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status == 0;
    }
}
