package com.evnonor.soft.library.backup;

import com.evnonor.soft.library.shell.RootShell;

/**
 * What the recovery's own log says about the recovery itself.
 */
public final class RecoveryInfo {

    /**
     * The device of the /recovery line in /cache/recovery/last_log (TWRP: "/recovery | device | ..."),
     * read as root since the app cannot read /cache/recovery; "" when there is none.
     */
    public static String getRecoveryDevice() {
        // The shell's output is null when the log cannot be read, and then the method returns "".
        String log = RootShell.getSession().execute("cat /cache/recovery/last_log");
        if (log != null) {
            for (String line : log.split("\\r?\\n")) {
                // Splitting "/recovery | X | Y" on whitespace gives "/recovery", "|", "X", so
                // fields[2] is the value after the first bar.
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 2 && fields[0].equals("/recovery")) {
                    // The first /recovery line wins, and lines with fewer than three fields are
                    // skipped.
                    return fields[2];
                }
            }
        }
        return "";
    }
}
