/*
 * Progress state shared across threads; volatile publishes the latest byte count and speed text.
 */
package com.evnonor.soft.library.backup;

public final class TransferMonitor {

    public Thread copyThread;
    public volatile long bytesCopied;
    public volatile String speedText;
    public Thread samplerThread;
}
