/*
 * Runs a root backup and reports its progress on screen and in notification 0. onCreate reads the
 * shell command and options from the intent extras, builds the notification and starts BackupTask.
 * Its background step can estimate the archive size with busybox tar piped into wc -c;
 * onPostExecute then starts BackupThread, which runs the command in its own su process, can write
 * an MD5 for the output file and finishes with the caller's result code. When estimating, and for
 * partitions other than /boot and /recovery, ProgressThread polls the output file's length each
 * second against the estimate. Cancel kills su and busybox and deletes the partial output; all
 * threads share outputFile, sizeMb, backupThread and the notification builder.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.evnonor.soft.library.shell.FileSizer;
import com.evnonor.soft.library.shell.RootShell;
import com.evnonor.soft.twrpmanager.R;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;

@SuppressLint("NewApi")
public class LiveBackupProgress extends Activity {
    TextView backupTextView;

    /**
     * Handed back through setResult when the backup completes without Cancel; it comes from the
     * "code" extra.
     */
    private int resultCode;
    /**
     * Path being backed up; /boot and /recovery skip size estimation and the progress thread.
     */
    String partitionPath;
    /**
     * Full shell command run under su; BackupThread also splits it on spaces to find the output
     * path.
     */
    String backupArgument;
    /**
     * From the "estsize" preference (default false); it turns on the tar estimate, the empty
     * progress bar and ProgressThread.
     */
    private boolean estimateSize;
    private boolean compressEnabled;
    private boolean generateMd5;
    private boolean splitArchive;
    /**
     * Prefix used to spot the output path among backupArgument's words; when it is null or empty
     * no output file is found, so there is no progress, no MD5 and no removal on Cancel.
     */
    String backupDir = "";
    /**
     * Set by BackupThread before su starts, then read by ProgressThread and the cancel listener;
     * it stays null if no word matched.
     */
    File outputFile;
    NotificationManager notificationManager;
    /**
     * Shared by all threads; each update changes this builder and reposts it under id 0.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Estimate in whole MiB, truncated; it serves as the notification progress maximum and stays 0
     * when no estimate ran or the output was null.
     */
    long sizeMb;
    private BackupTask backupTask;
    Thread progressThread;
    /**
     * The cancel listener casts this to BackupThread; the button is only enabled from inside
     * BackupThread.run, so the field is already set by then.
     */
    Thread backupThread;
    private TextView fileTextView;
    long startTime;
    /**
     * Set only when an estimate ran; calculateBackupSize waits for it to end before going on.
     */
    private Thread sizeWatcher;
    Button cancelButton;

    /**
     * Back is ignored; the screen closes through Cancel, completion or a failed estimate.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Wraps a value in single quotes for sh and turns each embedded ' into '\'' (close, escaped
     * quote, reopen), so it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.livebackup_progress_layout);
        this.fileTextView = ((TextView) findViewById(R.id.txtFile));
        this.cancelButton = ((Button) findViewById(R.id.btnCancel));

        cancelButton.setOnClickListener(new CancelClickListener(this));
        SharedPreferences preferences = getSharedPreferences("com.evnonor.soft.twrpmanager_preferences", MODE_PRIVATE);
        estimateSize = preferences.getBoolean("estsize", false);
        // Cancel stays disabled until BackupThread has looked for the output file and is about to
        // start su.
        cancelButton.setEnabled(false);
        Bundle extraBundle = getIntent().getExtras();
        // Without extras, all options keep their defaults, and backupArgument and partitionPath
        // stay null.
        if (extraBundle != null) {
            backupArgument = extraBundle.getString("argument");
            partitionPath = extraBundle.getString("dir");
            generateMd5 = extraBundle.getBoolean("useMD");
            splitArchive = extraBundle.getBoolean("split");
            backupDir = extraBundle.getString("backupDir");
            compressEnabled = extraBundle.getBoolean("compress");
            resultCode = extraBundle.getInt("code");
        }
        backupTextView = (TextView) findViewById(R.id.txtBackup);
        // Theme 0 takes the light primary text colour and theme 1 the dark one; other themes keep
        // the layout's colour.
        switch (ThemeManager.getInstance().getCurrentTheme()) {
            case 0: {
                backupTextView.setTextColor(ContextCompat.getColor(this, R.color.abc_primary_text_material_light));
                break;
            }
            case 1: {
                backupTextView.setTextColor(ContextCompat.getColor(this, R.color.abc_primary_text_material_dark));
                break;
            }
            default:
                break;
        }
        setTitle(R.string.backup_title);
        setFinishOnTouchOutside(false);

        // Tapping the notification brings this activity back; SINGLE_TOP reuses an instance
        // already on top instead of stacking a new one.
        Intent intent = new Intent(this, LiveBackupProgress.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The four builders differ only in setCategory("service") on Lollipop and later, and in an
        // empty progress bar (max 0) when estimating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (estimateSize) {
                notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.backingup) + ": " + partitionPath)
                        .setContentIntent(contentIntent).setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.backup).setAutoCancel(false).setCategory("service").build();
            } else {
                notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setContentTitle(getString(R.string.app_name)).
                        setContentText(getString(R.string.backingup) + ": " + partitionPath)
                        .setContentIntent(contentIntent).setSmallIcon(R.drawable.backup)
                        .setAutoCancel(false).setCategory("service").build();
            }
        } else {
            if (estimateSize) {
                notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.backingup) + ": " + partitionPath)
                        .setContentIntent(contentIntent).setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.backup).setAutoCancel(false).build();
            } else {
                notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.backingup) + ": " + partitionPath)
                        .setContentIntent(contentIntent).setSmallIcon(R.drawable.backup)
                        .setAutoCancel(false).build();
            }
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 0 is reused by every later update, so each notify replaces this notification.
        notificationManager.notify(0, notificationBuilder.build());
        this.backupTask = new BackupTask();
        // The estimate runs off the main thread; the backup threads start only in onPostExecute.
        backupTask.execute(new String[]{backupArgument});
    }

    /**
     * Its background step is the size estimate, and its completion starts the backup threads on
     * the main thread.
     */
    final class BackupTask extends AsyncTask {
        /**
         * Raw output of tar | wc -c, expected to be a byte count; BackupSizeWatcher shows it and
         * calculateBackupSize parses it into sizeMb.
         */
        String sizeOutput;

        private BackupTask() {
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return calculateBackupSize();
        }

        @Override
        protected final void onPostExecute(Object ignored) {
            // A failed estimate has already called finish(), so no backup starts then.
            if (isFinishing()) {
                return;
            }
            // startBackupThread runs before ProgressThread is created, so backupThread is set
            // before the progress loop tests it.
            if (partitionPath.equals("/boot") || partitionPath.equals("/recovery")) {
                startBackupThread();
            } else {
                if (estimateSize) {
                    startBackupThread();
                    progressThread = new ProgressThread(this);
                    // Priorities 4 and 3 sit below Thread.NORM_PRIORITY, which is 5.
                    progressThread.setPriority(4);
                    progressThread.start();
                } else {
                    startBackupThread();
                }
            }
        }

        private void startBackupThread() {
            backupThread = new BackupThread(this);
            backupThread.setPriority(3);
            backupThread.start();
        }

        /**
         * Runs on the AsyncTask worker thread. It returns "Success", or "Failure" after finishing
         * with RESULT_FIRST_USER when parsing the wc output throws.
         */
        private String calculateBackupSize() {
            if (estimateSize) {
                // Boot and recovery get no estimate and go straight to the final step.
                if (partitionPath.equals("/boot") || partitionPath.equals("/recovery")) {
                } else {
                    // Notification and status text switch to the estimating message before the tar
                    // run blocks this thread.
                    notificationBuilder.setContentText(getString(R.string.lbl_estimating, partitionPath));
                    notificationManager.notify(0, notificationBuilder.build());
                    runOnUiThread(new EstimatingUiRunnable(this));
                    // Estimate the archive size by piping a tar of the partition into wc
                    String command = "cd " + shellQuote(partitionPath);
                    // /data leaves out ./media; with compression the command reads cd '/data' &&
                    // busybox tar --exclude ./media -czf - . | wc -c.
                    if (partitionPath.equals("/data")) {
                        command = command + " && busybox tar --exclude ./media ";
                    } else {
                        command = command + " && busybox tar ";
                    }
                    if (compressEnabled) {
                        command = command + "-czf ";
                    } else {
                        command = command + "-cf ";
                    }
                    command = command + "- . | wc -c";
                    // The call returns the command's output, so this worker thread waits while tar
                    // reads the whole partition.
                    sizeOutput = RootShell.getSession().execute(command);
                    sizeWatcher = new BackupSizeWatcher(this);
                    try {
                        sizeWatcher.setPriority(2);
                        sizeWatcher.setName("BackupSizeWatcher");
                        sizeWatcher.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (sizeOutput != null) {
                            // Integer division truncates: 1,610,612,736 bytes gives 1536 and
                            // 1,048,575 bytes gives 0.
                            sizeMb = Long.parseLong(sizeOutput) / 1024L / 1024L;
                        }
                    } catch (Exception e) {
                        Log.e("TWRP", "TWRP Manager", e);
                        e.printStackTrace();
                        Intent intent = new Intent();
                        setResult(RESULT_FIRST_USER, intent);
                        finish();
                        return "Failure";
                    }
                }
            }
            // Checked once per second until the watcher ends, so the estimate is posted before the
            // backup starts.
            if (sizeWatcher != null) {
                while (sizeWatcher.isAlive()) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Switches the notification and status text to the backing-up message on another
            // thread; BackupThread itself starts in onPostExecute.
            new Thread(new BackupRunnable(this)).start();
            return "Success";
        }
    }

    /**
     * Shows that the partition's size is being estimated.
     */
    final class EstimatingUiRunnable implements Runnable {
        final BackupTask task;

        EstimatingUiRunnable(BackupTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            backupTextView.setText(getString(R.string.lbl_estimating, partitionPath));
        }
    }

    /**
     * Shows the estimate (the task's tar | wc -c output, in bytes) under the status line.
     */
    final class BackupSizeWatcher extends Thread {
        final BackupTask task;

        BackupSizeWatcher(BackupTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fileTextView.setText("Estimated size: " + task.sizeOutput + " bytes");
                }
            });
        }
    }

    /**
     * Shows, on the screen and in the notification, that the backup itself has begun.
     */
    final class BackupRunnable implements Runnable {
        final BackupTask task;

        BackupRunnable(BackupTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            notificationBuilder.setContentText(getString(R.string.backingup) + ": " + partitionPath);
            notificationManager.notify(0, notificationBuilder.build());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backupTextView.setText(getString(R.string.backingup) + ": " + partitionPath);
                }
            });
        }
    }

    /**
     * Runs the backup argument in its own su, so that Cancel can use the root shell meanwhile; then
     * writes the MD5 when asked for and finishes with the result code, unless the screen is already
     * finishing (Cancel).
     */
    final class BackupThread extends Thread {
        final BackupTask task;
        Process process;

        BackupThread(BackupTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The output is the word naming a file under backupDir: tar's archive or dd's of=.
            for (String word : backupArgument.split(" ")) {
                // With backupDir /sdcard/bk, the word of=/sdcard/bk/boot.img gives outputFile
                // /sdcard/bk/boot.img; when several words match, the last one wins.
                if (backupDir != null && !backupDir.isEmpty() && word.replace("of=", "").startsWith(backupDir)) {
                    outputFile = new File(word.replace("of=", ""));
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelButton.setEnabled(true);
                }
            });
            try {
                // Checked so that a Cancel pressed after the button was enabled does not start su.
                if (!isFinishing()) {
                    process = Runtime.getRuntime().exec("su");
                    DataOutputStream su = new DataOutputStream(process.getOutputStream());
                    su.writeBytes(backupArgument + "\n");
                    // Closing su's input means it exits after the one command, so waitFor returns
                    // when the backup ends.
                    su.close();
                    process.waitFor();
                }
            } catch (Exception e) {
                // A failure to start or wait for su is only logged, and the completion step below
                // still runs.
                e.printStackTrace();
            }
            // Skipped after Cancel, which has already set RESULT_CANCELED and finished.
            if (!isFinishing()) {
                // The MD5 needs a known output file; without one, the option has no effect.
                if (generateMd5 && outputFile != null) {
                    new FileSizer(outputFile.getPath()).writeChecksum();
                }
                // setProgress(0, 0, false) removes the bar from the notification.
                notificationBuilder.setContentText(getString(R.string.backupcomplete) + ": " + partitionPath).setProgress(0, 0, false);
                notificationManager.notify(0, notificationBuilder.build());
                setResult(resultCode);
                finish();
            }
        }
    }

    /**
     * While the backup runs, shows the output's size against the estimate, on the screen and as
     * the notification's progress.
     */
    final class ProgressThread extends Thread {
        final BackupTask task;

        ProgressThread(BackupTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Ends when the backup thread dies, the activity is finishing or this thread is
            // interrupted.
            while (backupThread.isAlive() && !isFinishing()) {
                if (outputFile != null) {
                    // Truncated to whole MiB like sizeMb, so a 1,572,864-byte file shows as 1 MB.
                    final long doneMb = outputFile.length() / 1024 / 1024;
                    notificationBuilder.setProgress((int) sizeMb, (int) doneMb, false);
                    notificationManager.notify(0, notificationBuilder.build());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fileTextView.setText(doneMb + " MB / " + sizeMb + " MB");
                        }
                    });
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Cancel: leaves with RESULT_CANCELED, stops the backup's su and the busybox it runs, and
     * removes the unfinished output.
     */
    static final class CancelClickListener implements View.OnClickListener {
        final LiveBackupProgress activity;

        CancelClickListener(LiveBackupProgress activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.backupTextView.setText(R.string.aborted);
            activity.setResult(RESULT_CANCELED);
            activity.finish();
            // process is still null if su has not started, so only a started process is destroyed.
            Process process = ((BackupThread) activity.backupThread).process;
            if (process != null) {
                process.destroy();
            }
            // killall targets every process named busybox, which includes what the backup command
            // started even after its su is destroyed.
            RootShell.getSession().execute(RootShell.getBusyboxPath(activity) + " killall -9 busybox");
            if (activity.outputFile != null) {
                // shellQuote keeps a path with spaces or quotes as one argument to rm.
                RootShell.getSession().execute("rm -f " + shellQuote(activity.outputFile.getPath()));
            }
            // BackupThread skips its own completion update once finishing, so the aborted text and
            // cleared bar set here are what remain in notification 0.
            activity.notificationBuilder.setContentText(activity.getString(R.string.aborted)).setProgress(0, 0, false);
            activity.notificationManager.notify(0, activity.notificationBuilder.build());
        }
    }
}
