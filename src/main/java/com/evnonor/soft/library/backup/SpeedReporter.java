/*
 * Samples the TransferMonitor's byte count once a second while the copy thread lives, and turns
 * each one-second difference into a speed text in the same shared object.
 */
package com.evnonor.soft.library.backup;

import java.text.DecimalFormat;

public final class SpeedReporter implements Runnable {
    final TransferMonitor monitor;

    public SpeedReporter(TransferMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        while (monitor.copyThread.isAlive()) {
            long old = monitor.bytesCopied;
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long atm = monitor.bytesCopied;
            double speed = (atm - old);

            TransferMonitor transferMonitor = this.monitor;
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            // Units are binary: a 1536-byte step gives 1.5KB/s and 1048576 gives 1.0MB/s. Zero
            // means no growth that second. Any other value, including a negative one if the file
            // shrank, is shown in B/s.
            if (speed >= 1024 && speed < 1048576) {
                transferMonitor.speedText = decimalFormat.format(speed / 1024) + "KB/s";
            } else if (speed >= 1048576) {
                transferMonitor.speedText = decimalFormat.format(speed / 1048576) + "MB/s";
            } else if (speed == 0) {
                transferMonitor.speedText = "Stalled backup, please wait";
            } else {
                transferMonitor.speedText = decimalFormat.format(speed) + "B/s";
            }
        }

    }
}
