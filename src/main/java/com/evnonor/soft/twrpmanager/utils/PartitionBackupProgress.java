/*
 * Shows progress for a partition backup that runs as a root shell command. onCreate reads the
 * command, expected size in MB, output file and partition name from the intent extras, posts a
 * notification with id 0 and starts BackupTask. The task runs the command on commandThread.
 * backupThread then polls ps until no dd process is listed and commandThread has ended, and
 * finishes with RESULT_OK, or with RESULT_FIRST_USER on an exception. When a size is known,
 * monitorThread also turns the output file's length into notification progress. Cancel stops these
 * threads, kills dd and deletes the partial file.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.evnonor.soft.library.shell.RootShell;
import com.evnonor.soft.twrpmanager.R;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@SuppressLint("NewApi")
public class PartitionBackupProgress extends Activity {

	private Button cancelButton;
	private TextView fileNameText;
	TextView backupStatusText;
	BackupTask backupTask;
	String commandLine;
	File backupFile;
	/**
	 * Expected backup size in MB from the backupSize extra. It is 0 when absent, which leaves out
	 * both the monitor thread and the progress bar.
	 */
	double totalSizeMb;
	/**
	 * Size of backupFile so far in whole MB after integer division, written only by monitorThread.
	 */
	long currentSizeMb;
	/**
	 * commandThread runs the shell command, backupThread waits for dd to end, and monitorThread
	 * reports progress. Cancel interrupts only the last two.
	 */
	Thread backupThread,monitorThread,commandThread;
	String backupName;
	
	// Notification items
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.livebackup_progress_layout);
		fileNameText = (TextView) findViewById(R.id.txtFile);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try {
					backupStatusText.setText(getString(R.string.lbl_aborting));

					//Set result and directly finish the activity
					Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED, returnIntent);

					//Interrupt the threads
					if(monitorThread!=null) { synchronized (monitorThread) {monitorThread.interrupt();} }
					if(backupThread!=null) { synchronized (backupThread) {backupThread.interrupt();} }

					//Let the threads die
			        if(monitorThread!=null) {
			        	// Waits in 100 ms slices on this activity's monitor until each thread has
			        	// ended. This runs on the UI thread, so the screen does not respond until
			        	// both threads have stopped.
			        	while (monitorThread.isAlive()) {
							try {synchronized(PartitionBackupProgress.this) {PartitionBackupProgress.this.wait(100);}} catch (InterruptedException e) {	Log.e("TWRP", e.getMessage()); }
			        	}
			        }
			        if(backupThread!=null) {
			        	while (backupThread.isAlive()) {
			        		try {synchronized(PartitionBackupProgress.this) {PartitionBackupProgress.this.wait(100);}} catch (InterruptedException e) {	Log.e("TWRP", e.getMessage()); }
			        	}        	
			        }
			        
			        //Kill  process and delete file, ignore result; the copy holds the root shell until dd ends, so dd is killed from a su of its own
			        RecoveryUtils.runAsSu("killall -9 dd");
					// The partial output file is removed only when a root shell can be opened.
					// Otherwise it is left on disk.
					if(RootShell.isRootAccessible()) {
						RootShell.getSession().execute("rm -rf " + backupFile.toString());
					}
					
					//Exit, taking the backing-up notification with it
					notificationManager.cancel(0);
					finish();	
			}catch(Exception ex){	ex.printStackTrace();	}
        }});
		// Enabled from backupThread the first time it sees dd in ps, so cancel can only be pressed
		// once a copy process exists.
		cancelButton.setEnabled(false);
		
		// Without extras every field stays null or 0. A null commandLine then makes monitorThread
		// return right after setting the status text.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			commandLine = bundle.getString("argument");
			totalSizeMb = bundle.getDouble("backupSize", 0);
			backupFile = new File(bundle.getString("backupFile"));
			System.out.println("Backup File is: "+ backupFile.getAbsolutePath());
			backupName = bundle.getString("partName");
		}
		
		backupStatusText = (TextView) findViewById(R.id.txtBackup);
		ThemeManager thememanage = ThemeManager.getInstance();
		// Theme index 0 selects the light and 1 the dark primary text colour. Any other index
		// keeps the colour from the layout.
		switch(thememanage.getCurrentTheme()){
			case 0:
				backupStatusText.setTextColor(ContextCompat.getColor(this, R.color.abc_primary_text_material_light));
				break;
			case 1:
				backupStatusText.setTextColor(ContextCompat.getColor(this, R.color.abc_primary_text_material_dark));
				break;
		}	
		setTitle(R.string.backup_title);
		// Together with onBackPressed doing nothing, this leaves cancel and the backup threads'
		// finish as the only ways to close the screen.
		setFinishOnTouchOutside(false);
		
		//Create notification
		Intent newIntent = new Intent(this,PartitionBackupProgress.class);
		// Tapping the notification brings this activity back. SINGLE_TOP reuses it when it is
		// already on top instead of stacking a new copy.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,newIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		// The four branches differ in two ways only: the service category is set on Lollipop and
		// later, and setProgress(0, 0, false) is added when a size is known. The build() results
		// here are discarded; the builder itself is kept and rebuilt on each notify.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			if(totalSizeMb>0){
				notificationBuilder =  new NotificationCompat.Builder(this);
				notificationBuilder.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.backingup) + ": " + backupName)
				.setContentIntent(contentIntent).setProgress(0, 0, false)
				.setSmallIcon(R.drawable.backup)
				.setAutoCancel(false).setCategory("service").build();
			}else {
				notificationBuilder =  new NotificationCompat.Builder(this);
				notificationBuilder.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.backingup) + ": " + backupName)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.backup)
				.setAutoCancel(false).setCategory("service").build();
			}
		} else {
			if(totalSizeMb>0){
				notificationBuilder =  new NotificationCompat.Builder(this);
				notificationBuilder.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.backingup) + ": " + backupName)
				.setContentIntent(contentIntent).setProgress(0, 0, false)
				.setSmallIcon(R.drawable.backup)
				.setAutoCancel(false).build();
			}else {
				notificationBuilder =  new NotificationCompat.Builder(this);
				notificationBuilder.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.backingup) + ": " + backupName)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.backup)
				.setAutoCancel(false).build();
			}
		}
		
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 is shared by the monitor updates and both cancel calls, so they all replace or
		// remove this one notification.
		notificationManager.notify(0, notificationBuilder.build());

		//Start backup
		backupTask = new BackupTask();
		// The array arrives as the task's params, but doInBackground reads the commandLine field
		// instead.
		backupTask.execute(new String[] { commandLine });
	}
	
	/**
	 * doInBackground only starts commandThread and returns, so onPostExecute runs on the UI thread
	 * almost at once and starts the watcher threads while the command is still running.
	 */
	final class BackupTask extends AsyncTask<Object, String, Object> {
		
		@Override
		protected void onPreExecute() {}

		protected Object doInBackground(Object... params) {
			//Runs the command on its own thread so this task can return at once
			commandThread = new Thread(new Runnable() {
		        public void run() {
					// commandThread stays alive as long as this call runs, and backupThread keeps
					// polling ps while it does.
					RootShell.getSession().execute(commandLine);
				  }	
			});
			commandThread.start();
			return "Success";
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			//Start monitor thread to monitor progress
			if(totalSizeMb>0){
				startBackupThread();
				monitorThread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								backupStatusText.setText(getString(R.string.lbl_backing_up,backupName));
							}
						});
						if(commandLine==null || commandLine.isEmpty() || commandLine.equals("")) return;
						try {
							// Polls every 100 ms while backupThread is alive, so updates stop when
							// the dd wait ends or when cancel interrupts this thread.
							while (backupThread.isAlive() && ! interrupted()) {
								// Example: a file of 1,610,612,736 bytes becomes 1536 MB after the
								// two integer divisions.
								currentSizeMb = backupFile.length()/1024/1024;
								// Once the file reaches or passes the expected size, the maximum
								// becomes the current size so the bar shows full. For example,
								// 2100 MB written against an expected 2048 shows 2100 of 2100.
								if(currentSizeMb<totalSizeMb) {
									notificationBuilder.setProgress((int)totalSizeMb, (int)currentSizeMb, false);
								}else {
									notificationBuilder.setProgress((int)currentSizeMb, (int)currentSizeMb, false);
								}
								notificationManager.notify(0, notificationBuilder.build());								
								try {
									synchronized (this) {
										wait(100);
									}
								} catch (InterruptedException e) {
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				};
			monitorThread.setPriority(Thread.NORM_PRIORITY - 1);
			monitorThread.start();
			}else{
				startBackupThread();
			}
		}

		
		private void startBackupThread() {
			backupThread = new Thread() {
				@Override
				public void run() {
					try {
						//Set the text
						runOnUiThread(new Runnable() {
							public void run() {
								backupStatusText.setText(getString(R.string.lbl_backing_up,backupName));
							}
						});
						notificationBuilder.setContentText(getString(R.string.lbl_backing_up,backupName));
						notificationManager.notify(0, notificationBuilder.build());
						
						boolean foundDD = true; //So the first loop will execute
						while (foundDD || commandThread.isAlive()) { //dd may not be listed yet, or no more, while its command runs
							if (interrupted()){ //This is necessary as we will stay stuck in the while loop if the user cancels the operation, thus preventing the activity from ending
								return;
							}
							// Each pass lists processes with ps. A line counts as dd when its last
							// space-separated field is exactly dd.
							Process p = Runtime.getRuntime().exec("ps");
							BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
							String s;
							foundDD = false; //reset foundDD to false

							while ((s = stdInput.readLine()) != null) {
								String[] tmp = s.split(" ");
								if (tmp[tmp.length - 1].equals("dd")) {
									foundDD = true;
									try {
										synchronized (this) {
											// After each sighting of dd the loop pauses 100 ms.
											// When dd is not listed but commandThread still lives,
											// ps runs again with no pause.
											wait(100);
										}
									} catch (InterruptedException e) {
										return; //Cancel interrupted the wait
									}
									
									//Post a runnable to the main thread to enable the cancel button
									Handler mainHandler = new Handler(Looper.getMainLooper());
									// View changes must happen on the main thread, hence the post.
									// It is posted on every sighting, and enabling an already
									// enabled button changes nothing.
									mainHandler.post(new Runnable() {
									    @Override
									    public void run() {
									    	cancelButton.setEnabled(true);
									    }
									});
									break;
								}
							}
							// The reader is closed and the ps process destroyed on every pass, so
							// no ps child is kept from one iteration to the next.
							stdInput.close();
							p.destroy();
						}

						// Reached once dd is no longer listed and commandThread has ended. This
						// path leaves the notification in place.
						System.out.println(getString(R.string.lbl_finishing,backupName));
						Intent returnIntent = new Intent();
						setResult(RESULT_OK, returnIntent);
						finish();
					} catch (Exception ex) {
						// Any exception in the loop, such as ps failing to start, sets
						// RESULT_FIRST_USER and removes the notification before closing.
						Log.e("TWRP", "TWRP Manager", ex);
						Intent returnIntent = new Intent();
						setResult(RESULT_FIRST_USER, returnIntent);
						notificationManager.cancel(0);
						finish();
					}
				}
			};
			backupThread.setPriority(Thread.NORM_PRIORITY - 2);
			backupThread.start();
		}
	}
	
    @Override
    public void onBackPressed() {
    	// Do nothing
	   }
}
