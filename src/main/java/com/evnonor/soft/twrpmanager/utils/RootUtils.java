package com.evnonor.soft.twrpmanager.utils;

import com.evnonor.soft.library.shell.RootShell;

/**
 * Root checks of the screens, answered by the one root shell.
 */
public final class RootUtils {

    /**
     * True when su is on the PATH; says nothing about whether root was granted.
     */
    public static boolean isRootAvailable() {
        return RootShell.hasSu();
    }

    /**
     * Asks the root shell where the binary is, so a binary only root can see still counts.
     */
    public static boolean isBinaryAvailable(String binary) {
        String path = RootShell.getSession().execute("command -v " + binary);
        // No output means the shell found no such command.
        return path != null && !path.isEmpty();
    }

    /**
     * Runs a command through su, which makes a rooted phone ask the user to grant root.
     */
    public static boolean requestRoot() {
        return RootShell.isRootAccessible();
    }

    /**
     * Same as requestRoot().
     */
    public static boolean checkRoot() {
        return requestRoot();
    }
}
