/*
 * Runs a root-shell backup of device partitions as a started Android service and reports progress
 * in one notification that each update replaces. A start intent carries either a ready
 * BackupConfig or a schedule id; for an id, the database row is read and createBackup turns it
 * into a config. A background loop thread then handles the entries one at a time. For each one it
 * starts a BackupTask and polls every second until the task is no longer RUNNING. The task runs
 * the entry's command through su on its own worker thread and feeds a shared TransferMonitor. A
 * STOPBACKUP intent sets the shared aborted flag, ends the running processes and threads, and
 * deletes the backup directory when su is available.
 */
package com.evnonor.soft.library.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.evnonor.soft.library.R;
import com.evnonor.soft.library.backup.BackupRunner;
import com.evnonor.soft.library.backup.SizeSampler;
import com.evnonor.soft.library.backup.SpeedReporter;
import com.evnonor.soft.library.backup.TransferMonitor;
import com.evnonor.soft.library.model.BackupConfig;
import com.evnonor.soft.library.model.BackupEntry;
import com.evnonor.soft.library.model.ScheduleRow;
import com.evnonor.soft.library.shell.FileSizer;
import com.evnonor.soft.library.shell.RootShell;
import com.evnonor.soft.library.schedule.ScheduleStore;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class BackupService extends Service {
	/**
	 * Replaced on every non-stop start command; the abort path reads its path to know which
	 * directory to remove.
	 */
	BackupConfig backupConfig;
	private int backupId;
	private String busyboxPath;
	private PowerManager.WakeLock wakeLock;
	private Intent stopIntent;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private PendingIntent abortPendingIntent;
	private Thread workerThread;
	private String estimateCommand;
	/**
	 * The loop thread sets these three before starting each task, and BackupTask reads them
	 * instead of taking them as parameters.
	 */
	private String currentPath;
	private String currentName;
	private String currentType;
	private ArrayList<BackupEntry> backupEntries;
	private Context context;
	private TransferMonitor progressMonitor;
	/**
	 * Checked by the loop, the task and the worker; set by a STOPBACKUP intent or when su cannot
	 * be started.
	 */
	private boolean aborted = false;
	/**
	 * The su process for the current entry, so the abort path can destroy it.
	 */
	private Process process = null;
	private BackupTask backupTask;
	private Date startTime;
	private Date endTime;
	private boolean started;
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		context = this;
		// The Abort action sends this intent back to onStartCommand of this same service, which
		// recognises it by its action. FLAG_CANCEL_CURRENT replaces any earlier pending intent
		// with the same request code.
		stopIntent = new Intent(this, BackupService.class);
		stopIntent.setAction("STOPBACKUP");
		abortPendingIntent = PendingIntent.getService(this, 42, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Turns a schedule row into a BackupConfig. Letters the code does not recognise are ignored,
	 * and a repeated letter only sets its flag again. Entries always come out in the order System,
	 * Data, Boot, Cache, Recovery, whatever order the letters have. For example, options "z,c,s"
	 * give System then Cache, both as compressed tar commands. Directories are archived with tar
	 * and Boot and Recovery are copied as dd images.
	 */
	private static BackupConfig createBackup(ScheduleRow scheduleRow, Context context) {
		boolean system = false;
		boolean data = false;
		boolean cache = false;
		boolean boot = false;
		boolean recovery = false;
		boolean verify = false;
		boolean compress= false;
		ArrayList<BackupEntry> entries = new ArrayList<>();
		BackupConfig newBackup = new BackupConfig();
		// Options are comma-separated letters selecting partitions and backup flags
		String options[] = scheduleRow.options.split(",");
		for (String option:options) {
			if (option.equals("s"))
				system=true;
			if (option.equals("d"))
				data = true;
			if (option.equals("c"))
				cache = true;
			if (option.equals("r"))
				recovery = true;
			if (option.equals("b"))
				boot = true;
			if (option.equals("m"))
				verify = true;
			if (option.equals("z"))
				compress = true;
		}
		String name = scheduleRow.backupName;
		RootShell.getBusyboxPath(context);
		BackupRunner backupRunner = new BackupRunner(context, "Internal", compress, verify, name);
		if (system) {
			BackupEntry entry = new BackupEntry();
			entry.name = "System";
			entry.path = "/system";
			entry.command = backupRunner.buildTarCommand("/system");
			entry.type = "Dir";
			entries.add(entry);
		}
		if (data) {
			BackupEntry entry = new BackupEntry();
			entry.name = "Data";
			entry.path = "/data";
			entry.command = backupRunner.buildTarCommand("/data");
			entry.type = "Dir";
			entries.add(entry);
		}
		if (boot) {
			BackupEntry entry = new BackupEntry();
			entry.name = "Boot";
			entry.path = "/boot";
			entry.command = backupRunner.buildDdCommand("/boot");
			entry.type = "Image";
			entries.add(entry);
		}
		if (cache) {
			BackupEntry entry = new BackupEntry();
			entry.name = "Cache";
			entry.path = "/cache";
			entry.command = backupRunner.buildTarCommand("/cache");
			entry.type = "Dir";
			entries.add(entry);
		}
		if (recovery) {
			BackupEntry entry = new BackupEntry();
			entry.name = "Recovery";
			entry.path = "/recovery";
			entry.command = backupRunner.buildDdCommand("/recovery");
			entry.type = "Image";
			entries.add(entry);
		}
		// The config name is the schedule time; backupName goes only to BackupRunner, which
		// supplies the path.
		newBackup.name = scheduleRow.time;
		newBackup.entries = entries;
		newBackup.path = backupRunner.backupPath;
		newBackup.compressed = compress;
		newBackup.verify = verify;
		newBackup.twrp = backupRunner.isTwrp();
		return newBackup;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Abort path: it only tears down and returns, and never starts a backup.
		if (intent.getAction() != null && intent.getAction().equals("STOPBACKUP")) {
			aborted = true;
			if (process != null) {
				process.destroy();
			}
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

			notificationBuilder.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.aborted))
					.setSmallIcon(R.drawable.backup)
					.setAutoCancel(false)
					.setCategory(NotificationCompat.CATEGORY_SERVICE);

			notificationBuilder.mActions.clear();
			notificationManager.notify(8344, notificationBuilder.build());
			try {
				if (workerThread != null)
					workerThread.interrupt();
				if (progressMonitor.samplerThread != null)
					progressMonitor.samplerThread.interrupt();
				// Sends SIGKILL through the root session to every process named busybox.
				String command = busyboxPath + " killall -9 busybox";
				RootShell.getSession().execute(command);
				if (RootShell.hasSu()) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Each single quote in the path becomes '\'' so the path stays one
							// shell word. For example, a'b becomes 'a'\''b'. The delete runs on
							// its own thread so this handler does not block on the shell.
							String command = "rm -rf '" + backupConfig.path.replace("'", "'\\''") + "'";
							RootShell.getSession().execute(command);
						}
					});
					thread.start();
				}
				try {
					// The lock may already be released, for example by showError, and then release
					// throws; the catch absorbs that.
					wakeLock.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showError(null, ex.toString());
			}
			return START_NOT_STICKY;
		}
		busyboxPath = RootShell.getBusyboxPath(getApplication());
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Held from here until the backup completes, is aborted or hits an error.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LiveBackup");
		wakeLock.acquire();
		// A config passed in the intent wins; the schedule id is used only when no config is
		// present.
		backupConfig = (BackupConfig) intent.getSerializableExtra("LiveBackup");
		if (backupConfig == null) {
			backupId = intent.getIntExtra("backupID", 0);
			final ScheduleStore store = new ScheduleStore();
			ScheduleRow scheduleRow = new ScheduleRow();
			String command = "select * from livebackupschedule where _id = '" + backupId + "'";
			Cursor cursor = store.new ScheduleDbHelper(context).getReadableDatabase().rawQuery(command, null);
			// Columns 1 to 4 are read by position. If no row matches, an empty ScheduleRow goes to
			// createBackup.
			if (cursor.moveToFirst()) {
				scheduleRow = new ScheduleRow();
				scheduleRow.backupName = cursor.getString(1);
				scheduleRow.days = cursor.getString(2);
				scheduleRow.options = cursor.getString(3);
				scheduleRow.time = cursor.getString(4);
			}
			backupConfig = BackupService.createBackup(scheduleRow, context);
		}
		backupEntries = backupConfig.entries;
		progressMonitor = new TransferMonitor();
		// Runs the entries strictly in sequence. AsyncTask reports FINISHED only after the task's
		// completion step, so two tasks never overlap.
		Thread upperThread = new Thread(new Runnable() {
			@Override
			public void run() {
				started = true;
				startTime = new Date();
				for (BackupEntry backupEntry : backupEntries) {
					if (!aborted) {
						currentPath = backupEntry.path;
						currentName = backupEntry.name;
						currentType = backupEntry.type;
						// A fresh builder with an Abort action for each entry; the task and
						// onProgressUpdate then change this shared builder.
						notificationBuilder = new NotificationCompat.Builder(context);
						notificationBuilder.setContentTitle(getString(R.string.app_name))
								.setContentText("Preparing backup of " + currentName)
								.setSmallIcon(R.drawable.backup)
								.setAutoCancel(false)
								.setCategory(NotificationCompat.CATEGORY_SERVICE);

						notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
								getString(R.string.abort), abortPendingIntent);
						notificationManager.notify(8344, notificationBuilder.build());
						backupTask = new BackupTask();
						backupTask.execute(backupEntry.command);
						while (backupTask.getStatus() == AsyncTask.Status.RUNNING) {
							try {
								// Inside the Runnable, this is the Runnable, so wait(1000) works
								// as an interruptible one-second pause. An interrupt posts an
								// error but the polling continues.
								synchronized (this) {
									wait(1000);
								}
							} catch (InterruptedException ex) {
								ex.printStackTrace();
								showError(currentName, ex.toString());
							}
						}
					}
				}
				if (!aborted) {
					endTime = new Date();
					// With verify set, a checksum is written for each file listed under the backup
					// path. A failure on one file posts an error and moves on to the next.
					if (backupConfig.verify) {
						FileSizer fileSizer = new FileSizer(backupConfig.path);
						ArrayList<FileSizer> fileSizers = (ArrayList<FileSizer>) fileSizer.listFiles();
						if (backupConfig.twrp) {
							for (FileSizer sizer:fileSizers) {
								try {
									sizer.writeChecksum();
								} catch (Exception ex) {
									ex.printStackTrace();
									showError(sizer.toString(), ex.toString());
								}
							}
						} else {
							for (FileSizer sizer:fileSizers) {
								try {
									sizer.writeChecksum();
								} catch (Exception ex) {
									ex.printStackTrace();
									showError(sizer.toString(), ex.toString());
								}
							}
						}
					}
					notificationBuilder.setContentTitle(getString(R.string.app_name));
					notificationBuilder.setContentText(getString(R.string.backupcomplete));
					// Size is reported in kilobytes
					long size = new FileSizer(backupConfig.path).totalSize();
					String sizeText;
					// For example, 5000 K gives exp 1, so "5.0 MB"; 2500000 K gives log ratio
					// 2.13, so exp 2 and "2.5 GB".
					if (size < 1000) {
						sizeText = size + " K";
					} else {
						int exp = (int) (Math.log(size) / Math.log(1000));
						String unit = "" + "MGTPE".charAt(exp - 1);
						sizeText = String.format("%.1f %sB", size / Math.pow(1000, exp), unit);
					}
					// Minutes and seconds are each taken modulo 60, so 3725000 ms shows "2m:5s"
					// and whole hours are dropped.
					notificationBuilder.setContentInfo(getString(R.string.backed_up) + " " +
							sizeText +
							" " + getString(R.string.in) + " " +
							(endTime.getTime() - startTime.getTime()) / 60000 % 60 + "m:" +
							(endTime.getTime() - startTime.getTime()) / 1000 % 60 + "s");
					// Removes the Abort action added for the entry, since the backup is finished.
					notificationBuilder.mActions.clear();
					notificationManager.notify(8344, notificationBuilder.build());
					try {
						wakeLock.release();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		upperThread.start();
		return Service.START_NOT_STICKY;
	}

	/**
	 * Uses its own notification id, so the error does not replace the progress notification. A
	 * null name is appended as the text "null". It also releases the wake lock, and later release
	 * attempts catch the resulting exception.
	 */
	private void showError(String currentName, String localizedMessage) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(getString(R.string.errored) + currentName)
				.setContentText(localizedMessage)
				.setSmallIcon(R.drawable.backup)
				.setAutoCancel(false)
				.setCategory(NotificationCompat.CATEGORY_SERVICE);
		notificationManager.notify(666, builder.build());
		try {
			wakeLock.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Snapshot handed from the background loop to onProgressUpdate.
	 */
	private final class BackupProgress {
		long bytesDone;
		String speedText;
	}
	/**
	 * onPreExecute runs on the thread that calls execute, here the loop thread, so the size
	 * estimate blocks that thread. doInBackground starts the copy, the speed reporter and, for
	 * directories, the size sampler, then polls until the copy thread ends or the backup is
	 * aborted.
	 */
	private final class BackupTask extends AsyncTask<String, BackupProgress, Long> {
		String estimate;
		private long totalBytes;

		@Override
		protected Long doInBackground(final String... args) {
			if (!aborted) {
				// totalBytes stays 0 for Image entries, so their progress bar has no maximum.
				if (currentType.equals("Dir") && estimate != null)
					totalBytes = Long.parseLong(estimate);
				notificationBuilder.setContentText(getString(R.string.backingup) + ": " + currentName);
				// A zero maximum with determinate mode hides the progress bar until the first
				// update.
				notificationBuilder.setProgress(0, 0, false);
				notificationManager.notify(8344, notificationBuilder.build());
				workerThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							process = Runtime.getRuntime().exec("su");
							// The command is written to su's stdin and the stream is closed, so
							// the shell exits after that one command. waitFor keeps this thread
							// alive until then, which the polling loop relies on.
							DataOutputStream su = new DataOutputStream(process.getOutputStream());
							su.writeBytes(args[0] + "\n");
							su.flush();
							su.close();
							process.waitFor();
						} catch (IOException ex) {
							ex.printStackTrace();
							// No root shell to run the part in: the backup stops and is not
							// reported complete.
							aborted = true;
							showError(currentName, ex.toString());
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				});
				workerThread.start();
				progressMonitor.copyThread = workerThread;
				Thread speedReporter = new Thread(new SpeedReporter(progressMonitor));
				speedReporter.start();
				if (currentType.equals("Dir")) {
					// The sampler gets the same command and runs at lowest priority so it competes
					// less with the copy.
					progressMonitor.samplerThread = new SizeSampler(progressMonitor, args[0]);
					progressMonitor.samplerThread.setPriority(Thread.MIN_PRIORITY);
					progressMonitor.samplerThread.start();
				}
				try {
					// Directory entries publish a snapshot each second; Image entries only wait.
					while (workerThread.isAlive() && !aborted) {
						try {
							BackupProgress backupProgress = new BackupProgress();
							backupProgress.bytesDone = progressMonitor.bytesCopied;
							backupProgress.speedText = progressMonitor.speedText;
							if (currentType.equals("Dir"))
								publishProgress(backupProgress);
							synchronized (this) {
								wait(1000);
							}
						} catch (InterruptedException ex) {
							ex.printStackTrace();
							showError(currentName, ex.toString());
						}
					}
					// The final update sets bytesDone to the estimate so the bar ends full.
					if (!aborted) {
						BackupProgress backupProgress = new BackupProgress();
						backupProgress.bytesDone = totalBytes;
						publishProgress(backupProgress);
					}
				} catch (NullPointerException ex) {
					ex.printStackTrace();
					showError(currentName, ex.toString());
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (!aborted) {
				if (currentType.equals("Dir")) {
					// Estimate the archive size by piping tar output through wc
					estimateCommand = "cd " + currentPath;
					if (currentPath.equals("/data"))
						estimateCommand += " && " + busyboxPath + " tar --exclude='./media' ";
					else
						estimateCommand += " && " + busyboxPath + " tar ";
					if (backupConfig.compressed)
						estimateCommand += "-czf ";
					else
						estimateCommand += "-cf ";
					estimateCommand += "- . | wc -c";
					notificationBuilder.setContentText(getString(R.string.estimate) + currentName);
					notificationManager.notify(8344, notificationBuilder.build());
					estimate = RootShell.getSession().execute(estimateCommand);
				}
			}
		}

		@Override
		protected void onProgressUpdate(BackupProgress... progress) {
			long bytesCopied = progress[0].bytesDone;
			String speedText = progress[0].speedText;
			notificationBuilder.setContentTitle(getString(R.string.backingup) + ": " + currentName);
			notificationBuilder.setContentText(speedText);
			// In kilobytes, so a part over 2 GB still fits an int.
			notificationBuilder.setProgress((int)(totalBytes / 1024), (int)(bytesCopied / 1024), false);
			notificationManager.notify(8344, notificationBuilder.build());
		}
	}
}
