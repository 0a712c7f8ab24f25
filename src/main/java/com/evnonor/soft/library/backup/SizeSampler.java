/*
 * A background thread that copies the size of the file a command writes into the shared
 * TransferMonitor every half second. It stops when the copy thread ends or this thread is
 * interrupted.
 */
package com.evnonor.soft.library.backup;

import java.io.File;

public final class SizeSampler extends Thread {
    final String command;
    final TransferMonitor monitor;


    public SizeSampler(TransferMonitor monitor, String command) {
        this.monitor = monitor;
        this.command = command;
    }

    @Override
    public final void run() {
        // Takes the second-to-last space-separated token; for BackupRunner's tar commands, that
        // token is the archive path.
        File file = new File(command.split(" ")[command.split(" ").length - 2]);
        try {
            while (monitor.copyThread.isAlive() && !interrupted()) {
                monitor.bytesCopied = file.length();
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    return;
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }
}
