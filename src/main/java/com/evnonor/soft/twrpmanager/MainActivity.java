/*
 * Hosts one content frame and swaps fragments into it from a floating action menu, the toolbar
 * menu and a saved start-screen preference. On creation it sets up the toolbar and theme, stores
 * "TWRP" as the recovery preference, and runs StartupTask. That task shows a blocking progress
 * dialog, does root-dependent setup off the UI thread (reboot binary, recovery folder, storage
 * preferences, recovery log copy, busybox check), then loads the start fragment. Fragments can
 * take over Back through setBackHandler. A dimming shadow view tracks whether the floating menu is
 * open, and the toolbar colours follow ThemeManager's current theme.
 */
package com.evnonor.soft.twrpmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evnonor.soft.library.backup.MountUtils;
import com.evnonor.soft.library.shell.RootShell;
import com.evnonor.soft.twrpmanager.fragments.AboutFragment;
import com.evnonor.soft.twrpmanager.fragments.BackupTabsFragment;
import com.evnonor.soft.twrpmanager.fragments.InstallFragment;
import com.evnonor.soft.twrpmanager.fragments.InstallRecoveryFragment;
import com.evnonor.soft.twrpmanager.fragments.PartitionFragment;
import com.evnonor.soft.twrpmanager.fragments.RebootFragment;
import com.evnonor.soft.twrpmanager.fragments.RestoreFragment;
import com.evnonor.soft.twrpmanager.fragments.SettingsFragment;
import com.evnonor.soft.twrpmanager.fragments.SupportFragment;
import com.evnonor.soft.twrpmanager.utils.DialogHelper;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;
import com.evnonor.soft.twrpmanager.RestorePurchasedActivity;
import com.evnonor.soft.twrpmanager.utils.RootUtils;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.app.ToolbarManager;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Implements the toolbar group listener so that ToolbarManager group changes refresh the
 * navigation state.
 */
public class MainActivity extends AppCompatActivity implements  ToolbarManager.OnToolbarGroupChangedListener{

    // Define a menu variable for the options menu
    public static Menu optionsMenu;
    /**
     * Reassigned in three places: the settings item is found again on menu creation and
     * preparation, and onOptionsItemSelected replaces it with whatever item was tapped.
     */
    public static MenuItem settingsMenuItem;

    // Define Booleans to hold recovery and busybox installation state
    private Boolean recoveryReady=false;
    private Boolean busyboxInstalled=false;


    // Floating action menu and partition menu item
    FloatingActionsMenu floatingMenu;
    /**
     * Kept as a field because it is removed from the menu when no by-name partitions exist.
     */
    FloatingActionButton partitionButton;

    // Toolbar for setting subtitle for our fragment
    private Toolbar toolbar;

    // Activity for requesting permissions from
    private Activity activity;

    // Back handler interface declaration
    protected BackHandler backHandler;

    /**
     * Builds the toolbar menu and must be told about every menu preparation and group change.
     */
    private ToolbarManager toolbarManager;

    /**
     * Covers the content while the floating menu is open; its alpha and colour are set per theme
     * in applyToolbarTheme.
     */
    private View shadowView;


    /**
     * OnCreate method, called when activity is first created
     * @param savedInstanceState - Persisted data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        shadowView = findViewById(R.id.shadowView);
        // Kept so the click listeners below can pass the activity to the permission helpers.
        activity=this;

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // The toolbar must be found and installed as the action bar before the manager wraps it.
        toolbarManager = new ToolbarManager(getDelegate(), toolbar, R.id.tb_group_main, R.style.ToolbarRippleStyle, R.anim.abc_fade_in, R.anim.abc_fade_out);

        ViewUtil.setBackground(toolbar, new ThemeDrawable(R.array.bg_toolbar));

        // Must run before applyToolbarTheme and before StartupTask is constructed, because both
        // read ThemeManager.getInstance().getCurrentTheme().
        ThemeManager.init(this, 2, 0, null);

        // Needs toolbar and shadowView already found above; calling it earlier would dereference
        // null fields.
        applyToolbarTheme();

        SharedPreferences.Editor myEditor = PreferenceManager.getDefaultSharedPreferences(getApplication()).edit();
        // Written with commit, which is synchronous, on every creation, so the value is already
        // stored before the startup task begins.
        myEditor.putString("recovery", "TWRP"); myEditor.commit();

        // Run background startup tasks in an AsyncTask thread
        new StartupTask().execute();

        // Installs the crash-screen handler from the CustomActivityOnCrash library for this app.
        cat.ereza.customactivityoncrash.CustomActivityOnCrash.install(this);


        // Initialises the Mobile Ads SDK with the application context and the app id shown.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");



        // Show the shadow view while the floating action menu is expanded
        floatingMenu = (FloatingActionsMenu) findViewById(R.id.menu);
        // Keeps the shadow view in step with the menu: visible while it is expanded, gone once it
        // collapses.
        floatingMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                shadowView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                shadowView.setVisibility(View.GONE);
            }
        });

        // Look up the buttons of the floating menu
        FloatingActionButton installButton = (FloatingActionButton) findViewById(R.id.installfrag);
        FloatingActionButton backupButton = (FloatingActionButton) findViewById(R.id.backupfrag);
        FloatingActionButton restoreButton = (FloatingActionButton) findViewById(R.id.restorefrag);
        FloatingActionButton installrecDialogButton = (FloatingActionButton) findViewById(R.id.installrecfrag);
        FloatingActionButton rebootButton = (FloatingActionButton) findViewById(R.id.rebootfrag);

        partitionButton = (FloatingActionButton) findViewById(R.id.partitionFrag);

        // Remove the partition menu item when by-name partitions are not available
        if(!RecoveryUtils.hasByNameDevices()){
            FloatingActionsMenu menu = (FloatingActionsMenu) findViewById(R.id.menu);

            menu.removeButton(partitionButton);
        }

        // Hookup fragment launch controls for each of the menu item
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display checkpermission prompt
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // requestPermissions is asynchronous, so the fragment below is shown whether
                    // or not the user grants it; the answer arrives in onRequestPermissionsResult
                    // with code 112.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                    }
                }
                InstallFragment installFragment = new InstallFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out);
                fragmentTransaction.replace(R.id.content_frame, installFragment);
                // Not added to the back stack, so Back does not return to the fragment that was
                // replaced.
                fragmentTransaction.commit();
                // Update the toolbar subtitle accordingly
                toolbar.setSubtitle("Install");
                // Unhide the floating action menu
                floatingMenu.setVisibility(View.VISIBLE);
                floatingMenu.collapse();
            }
        });

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupTabsFragment backupFragment = new BackupTabsFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out);
                fragmentTransaction.replace(R.id.content_frame, backupFragment);
                fragmentTransaction.commit();
                toolbar.setSubtitle("Backup");
                floatingMenu.setVisibility(View.VISIBLE);
                floatingMenu.collapse();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display checkpermission prompt
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // Same storage request as the Install button, also answered under code 112.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                    }
                }
                RestoreFragment restoreFragment = new RestoreFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out);
                fragmentTransaction.replace(R.id.content_frame, restoreFragment);
                fragmentTransaction.commit();
                toolbar.setSubtitle("Restore");
                floatingMenu.setVisibility(View.VISIBLE);
                floatingMenu.collapse();
            }
        });

        installrecDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InstallRecoveryFragment installRecoveryDialog = new InstallRecoveryFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out);
                fragmentTransaction.replace(R.id.content_frame, installRecoveryDialog);
                fragmentTransaction.commit();
                toolbar.setSubtitle("Install TWRP");
                floatingMenu.setVisibility(View.VISIBLE);
                floatingMenu.collapse();
            }
        });

        rebootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RebootFragment rebootDialog = new RebootFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out);
                fragmentTransaction.replace(R.id.content_frame, rebootDialog);
                fragmentTransaction.commit();
                toolbar.setSubtitle("Reboot");
                floatingMenu.setVisibility(View.VISIBLE);
                floatingMenu.collapse();
            }
        });

        if(RecoveryUtils.hasByNameDevices()) {
            partitionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PartitionFragment partitionDialog = new PartitionFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out);
                    fragmentTransaction.replace(R.id.content_frame, partitionDialog);
                    fragmentTransaction.commit();
                    toolbar.setSubtitle("Partitions");
                    floatingMenu.setVisibility(View.VISIBLE);
                    floatingMenu.collapse();
                }
            });
        }
    }

    /**
     * Create and setup options menu (toolbar) for MainActivity
     * @param menu
     * @return boolean value
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        toolbarManager.createMenu(R.menu.menu_main);

        // Saves the menu in the static field so it outlives this call.
        this.optionsMenu=menu;
        settingsMenuItem = menu.findItem(R.id.action_settings);
        settingsMenuItem.setVisible(true);
        return true;
    }

    public final void setBackHandler(BackHandler handler) {
        backHandler = handler;
    }

    /**
     * Handle a user option selection from the MainActivity option menu
     * @param item
     * @return super class implementation
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Overwrites the static field with whichever item was tapped, not only the settings item.
        settingsMenuItem = item;

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            SettingsFragment dialog = new SettingsFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out);
            // The "SETTINGS" tag lets the fragment be found by tag; addToBackStack lets Back
            // return to the previous screen.
            fragmentTransaction.replace(R.id.content_frame, dialog, "SETTINGS");
            fragmentTransaction.addToBackStack(null);
            // The settings item is disabled while Settings is open, so it cannot be pushed again
            // from the menu.
            item.setEnabled(false);
            fragmentTransaction.commit();
            // Settings and Support hide the floating menu; any floating-menu screen makes it
            // visible again.
            floatingMenu.setVisibility(View.GONE);
            toolbar.setSubtitle("Settings");
        } else if (id == R.id.action_support) {

            SupportFragment supportDialog = new SupportFragment();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out);
            fragmentTransaction.replace(R.id.content_frame, supportDialog);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            floatingMenu.setVisibility(View.GONE);
            toolbar.setSubtitle("Support");
        }else if(id == R.id.action_theme) {
            // Cycles to the next theme and wraps around: with a count of 2, theme 1 becomes (1 +
            // 1) % 2 = 0.
            ThemeManager.getInstance().setCurrentTheme((ThemeManager.getInstance().getCurrentTheme() + 1) % ThemeManager.getInstance().getThemeCount());
            // Only themes 0 and 1 have a case in applyToolbarTheme; any other index leaves the
            // toolbar colours unchanged.
            applyToolbarTheme();
        }

        // Always returns the superclass result, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Class for performing startup tasks in a background thread
     */
    public final class StartupTask extends AsyncTask {
        // Define a simple dialog progressDialog variable
        SimpleDialog progressDialog;
        /**
         * Read once, when the task is constructed, so the dialog style matches the theme at
         * startup; theme 0 picks the light style.
         */
        boolean lightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        StartupTask() {
            // Built in the constructor on the UI thread so that onPreExecute only has to fill and
            // show it.
            progressDialog = new SimpleDialog(MainActivity.this, lightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog);

        }
        /**
         * Shows the progress dialog before the checks start
         */
        @Override
        protected final void onPreExecute() {

            // Custom layout for the progressDialog
            View view=getLayoutInflater().inflate(R.layout.indeterminate_progress,
                    (ViewGroup)findViewById(R.id.content_frame), false);
            TextView contentTextView = (TextView) view.findViewById(R.id.textView);
            contentTextView.setText(R.string.lbl_checking);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.cancelable(false);
            progressDialog.contentView(view);

            progressDialog.show();
        }

        /**
         * Implementation method to perform busybox check and other startup checks in the background thread
         * @param params
         * @return null
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on the worker thread; any UI work from here is posted with runOnUiThread.
            Context context = MainActivity.this;

            // Every startup check, including the root check, runs with or without a network; only
            // the purchases restore below waits for one.
                if (RootUtils.isRootAvailable()) {
                    // One try covers every setup step through the purchase check, so an exception
                    // skips the steps after it. The busybox steps below run in their own try
                    // blocks and still happen.
                    try {
                        // The recovery folder is created before any old recovery script in it is
                        // removed.
                        RecoveryUtils.installRebootBinary(context);

                        RecoveryUtils.createRecoveryDir();
                        RecoveryUtils.removeRecoveryScript();

                        // Initialize MountUtils instance
                        new MountUtils();
                        // Get the application data path
                        String filePath = context.getFilesDir().getParent();

                        // Check if external SD storage setting exists
                        File storageFile = new File(filePath + "/shared_prefs/storage.xml");
                        // The prefs file on disk is a marker: the storage preferences are written
                        // only the first time, when storage.xml does not yet exist.
                        if (!storageFile.exists()) {
                            Set<String> mounts = MountUtils.listMountedVolumes();
                            SharedPreferences pref = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();

                            Boolean hasExternal = false;

                            // Each mounted volume overwrites "ExternalSD", so with two mounts the
                            // key holds whichever the set yields last. With an empty set the key
                            // is never written and hasExternal stays false.
                            for (String mount : mounts) {
                                editor.putString("ExternalSD", mount);
                                hasExternal = true;
                            }
                            editor.putBoolean("hasExternal", hasExternal);

                            // apply writes to disk asynchronously, while the in-memory preferences
                            // update at once.
                            editor.apply();
                        }

                        MainActivity.this.getApplication();

                        // Copies the recovery's last log into the app's files folder through the
                        // root shell. The chmod then lets the app read the copy.
                        RootShell.getSession().execute("cp /cache/recovery/last_log " + context.getFilesDir().getPath() + "/last_log");
                        RootShell.getSession().execute("chmod 0777 " + context.getFilesDir().getPath() + "/last_log");

                        // SELinux status and the recovery path are loaded through root, after the
                        // setup above.
                        RecoveryUtils.loadSelinuxStatus();
                        RecoveryUtils.saveRecoveryPath(context);

                        //Checks on restore purchases
                        final Context mContext = getApplicationContext();
                        // The purchase restore activity starts only when a network is available
                        // and Play Services reports SUCCESS.
                        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                        if (RecoveryUtils.isNetworkAvailable(context) && result == ConnectionResult.SUCCESS) {
                            Intent i = new Intent(getApplicationContext(), RestorePurchasedActivity.class);
                            // Started only with a network and when Google Play Services reports
                            // SUCCESS. Request code 69 identifies this launch.
                            startActivityForResult(i, 69);
                        }
                    } catch (Exception e) {
                        // Failures are only printed; the busybox steps below still run.
                        e.printStackTrace();
                    }

                    try {
                        // Kept in its own try so that a failed setup above does not stop the
                        // busybox install attempt.
                        RootShell.installBusybox(getApplication());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Either a busybox or a toybox binary counts as found.
                    Boolean busyboxFound = false;
                    if (RootUtils.isBinaryAvailable("busybox")) {
                        busyboxFound = true;
                    } else if (RootUtils.isBinaryAvailable("toybox")) {
                        busyboxFound = true;
                    }

                    if (busyboxFound) {
                        busyboxInstalled = true;
                        try {
                            // If hasBusybox throws, recoveryReady keeps its earlier value, which
                            // starts as false.
                            recoveryReady = RecoveryUtils.hasBusybox();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        busyboxInstalled = false;
                    }

                    // Check to see if busybox installation prompt has to be displayed.
                    if(!busyboxInstalled || !recoveryReady) {
                        // The prompt is built on the UI thread because dialogs cannot be shown
                        // from the worker thread. It is skipped once "dontshowbusybox" has been
                        // saved in the package-named preferences.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                final SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                                Boolean dontShowDialog = settings.getBoolean("dontshowbusybox", false);
                                if (!dontShowDialog) {
                                    final Runnable installBinaryDialogClick = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Opens the store listing through the market scheme.
                                                // If no app handles that scheme, the
                                                // ActivityNotFoundException path opens the web store
                                                // page instead.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=stericson.busybox")));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=stericson.busybox")));
                                            }
                                        }
                                    };
                                    Runnable cancelClick = new Runnable() {
                                        @Override
                                        public void run() {
                                            SharedPreferences.Editor editor = settings.edit();
                                            // Stores the flag permanently, so the prompt never
                                            // appears again on later starts.
                                            editor.putBoolean("dontshowbusybox", true);
                                            editor.apply();
                                        }
                                    };
                                    DialogHelper.showConfirmDialog(MainActivity.this, "OK", "Don't Show Again", getString(R.string.busyprompt), installBinaryDialogClick, cancelClick);
                                }
                            }

                        });
                    }

                } else {
                    // Without root, a warning dialog is shown whose action finishes the activity.
                    // doInBackground still returns normally, so onPostExecute runs as well.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Abort if device root access is missing
                            Runnable finishclick = new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.finish();
                                }
                            };
                            DialogHelper.showWarningDialog(MainActivity.this, "OK", R.string.rootreq, finishclick);
                        }
                    });
                }
            // The result is ignored by onPostExecute.
            return null;
        }

        /**
         * Dismisses the progress dialog and shows the saved start screen
         * @param result
         */
        @Override
        protected final void onPostExecute(Object result) {

            // Runs on the UI thread once doInBackground returns, in both the root and no-root
            // paths.
            progressDialog.dismiss();
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment;
                // Reads "startscreen" from the default preferences file. When it is unset the
                // value is 5, which opens About; a stored 3 opens Backup, and any value outside 0
                // to 5 falls back to Install Recovery.
                switch(getSharedPreferences("com.evnonor.soft.twrpmanager_preferences", Context.MODE_PRIVATE).getInt("startscreen", 5)){
                    case 0:
                        fragment = new InstallRecoveryFragment();
                        toolbar.setSubtitle("Install Recovery");
                        break;
                    case 1:
                        fragment = new InstallFragment();
                        toolbar.setSubtitle("Install");
                        break;
                    case 2:
                        fragment = new RestoreFragment();
                        toolbar.setSubtitle("Restore");
                        break;
                    case 3:
                        fragment = new BackupTabsFragment();
                        toolbar.setSubtitle("Backup");
                        break;
                    case 4:
                        fragment = new RebootFragment();
                        toolbar.setSubtitle("Reboot");
                        break;
                    case 5:
                        fragment = new AboutFragment();
                        toolbar.setSubtitle("About");
                        break;
                    default:
                        fragment = new InstallRecoveryFragment();
                        toolbar.setSubtitle("Install Recovery");
                        break;
                }
                // commitAllowingStateLoss keeps the commit from throwing if the activity's state
                // was already saved by the time the task finishes.
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * onPrepareOptionsMenu Override
     * @param menu
     * @return super class implementation
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // On every menu preparation the settings item is looked up again and made visible.
        toolbarManager.onPrepareMenu();
        this.optionsMenu=menu;
        settingsMenuItem = menu.findItem(R.id.action_settings);
        settingsMenuItem.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onToolbarGroupChanged(int previousGroupId, int currentGroupId) {
        // Lets ToolbarManager update its navigation icon when the toolbar group changes.
        toolbarManager.notifyNavigationStateChanged();
    }

    @Override
    public void onBackPressed() {
        // A registered handler takes Back completely, and super is not called. Passing null to
        // setBackHandler restores the default behaviour.
        if (backHandler != null) {
            backHandler.handleBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. A press outside the menu's visible rectangle collapses the
        // open menu and hides the shadow.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (floatingMenu.isExpanded()) {
                Rect outRect = new Rect();
                floatingMenu.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    floatingMenu.collapse();

                    shadowView.setVisibility(View.GONE);
                }
            }
        }
        // The event is always passed on, so a touch that collapses the menu still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Set through setBackHandler to replace the default Back action.
     */
    public interface BackHandler {
        void handleBack();
    }

    /**
     * Theme 0 uses the primary colour with white text and a white shadow at 60% alpha. Theme 1
     * uses the dark primary colour with black text and a dark shadow.
     */
    private void applyToolbarTheme(){
        switch (ThemeManager.getInstance().getCurrentTheme()) {
            case 0:
                toolbar.setBackgroundResource(R.color.colorPrimary);
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
                toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.white));
                shadowView.setAlpha(0.6f);
                shadowView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                shadowView.invalidate();

                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View v = toolbar.getChildAt(i);
                    if (null != v) {
                        // Matches the library TextView imported above, not
                        // android.widget.TextView, so only children of that class get the toolbar
                        // colour as their background.
                        if (v instanceof TextView) {
                            ((TextView) v).setBackgroundDrawable(new ColorDrawable(ContextCompat
                                    .getColor(this, R.color.colorPrimary)));
                        }
                    }
                }
                break;
            case 1:
                toolbar.setBackgroundResource(R.color.colorPrimaryDark);
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.material_black));
                toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.material_black));
                shadowView.setAlpha(0.6f);
                shadowView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_material_dark));
                shadowView.invalidate();

                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View v = toolbar.getChildAt(i);
                    if (null != v) {
                        if (v instanceof TextView) {
                            ((TextView) v).setBackgroundDrawable(new ColorDrawable(ContextCompat
                                    .getColor(this, R.color.colorPrimaryDark)));
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handle MainActivity storage and network permission requests
        switch (requestCode) {
            // 112 is the storage request sent by the Install and Restore buttons. If it is denied
            // or cancelled (empty results), a toast is shown and the app's screen closes.
            case 112: {
                // If storage request is cancelled, App cannot function, exit right away
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once write access is granted, read access is requested too under code 113,
                    // which this switch does not handle.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        113);
                            }
                        }
                    }

                }else{
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }

        // Runs for every request code, so each permission result checks network-state access again
        // and asks for it under code 114 if it is missing.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_NETWORK_STATE},114);
        }

    }


}
