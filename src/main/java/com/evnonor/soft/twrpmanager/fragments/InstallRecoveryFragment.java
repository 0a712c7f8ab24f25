/*
 * Lets the user pick a device and a recovery image, downloads the image into the app's files
 * directory, checks its MD5 against the value the server sent, and writes it to the recovery
 * partition with a dd command. Preference clicks open picker activities for results, and
 * onActivityResult stores the choices or starts DownloadTask with the returned link. The install
 * click fetches server JSON on a worker thread, fills expectedMd5 and installCommand, and opens
 * the download page. A final progress of 100 in DownloadTask triggers the MD5 check, and a
 * confirmed dialog starts FlashTask, which fills #FILE# into installCommand, runs it and reports
 * whether the recovery changed.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.Webview;
import com.evnonor.soft.twrpmanager.utils.BaseFragment;
import com.evnonor.soft.twrpmanager.utils.CancelListener;
import com.evnonor.soft.twrpmanager.utils.DialogHelper;
import com.evnonor.soft.twrpmanager.utils.DismissListener;
import com.evnonor.soft.twrpmanager.utils.JsonFetcher;
import com.evnonor.soft.twrpmanager.utils.Md5Utils;
import com.evnonor.soft.twrpmanager.utils.RebootActivityListener;
import com.evnonor.soft.twrpmanager.utils.RebootConfirmListener;
import com.evnonor.soft.twrpmanager.utils.RecoveryDialog;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;
import com.evnonor.soft.twrpmanager.utils.RootUtils;
import com.evnonor.soft.twrpmanager.utils.VersionDialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.TextView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install recovery fragment
 * 
 */
public final class InstallRecoveryFragment extends BaseFragment implements
        Preference.OnPreferenceClickListener {
    /**
     * Shell command that writes the image. It is either a server template with the #FILE#
     * placeholder and a quoted target, or a full dd line built from a saved recoveryPath. The
     * install click sets it and FlashTask reads it.
     */
    String installCommand;
    /**
     * The device the user has selected
     */
    static String device;
    /**
     * Static like device, so both survive a new fragment instance. It is sent to the version
     * picker and built into the JSON and download URLs.
     */
    static String codename;
    /**
     * The install preference object
     */
    Preference installPref, devicePref, versionPref, installedPref;
    /**
     * The private "install" store. Its "filename" entry holds the version chosen in the picker and
     * is read again by the install click.
     */
    SharedPreferences preferences;
    Context context;
    /**
     * Second space-separated word of the detected recovery text. It is null when nothing was
     * detected or when SELinux blocked the check, and it is compared with fileVersion before
     * installing.
     */
    String detectedVersion;
    String recoveryInfo;
    ProgressDialog progressDialog;
    /**
     * Third dash-separated part of the chosen file name; for example, "a-b-c-d" gives "c".
     */
    String fileVersion;
    String savedFileName;
    /**
     * MD5 from the server answer; onProgressUpdate compares the downloaded file against it.
     */
    String expectedMd5;
    String fileName;
    /**
     * installCommand with #FILE# replaced by the image path; it is used for the log line and the
     * shell run.
     */
    String flashCommand;

    /**
     * Wraps a value in single quotes so the shell passes it on as one word
     */
    private static String shellQuote(String value) {
        // Each inner quote closes the quoting, adds an escaped quote and reopens it: it's becomes
        // 'it'\''s', which the shell reads back as it's.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Show no device selected error
     */
    public void showDeviceError() {
        // Does nothing, so pressing OK only closes the warning.
        Runnable r = new Runnable(){
            @Override
            public void run() { 
            }
        };
        DialogHelper.showWarningDialog(getActivity(), "OK", R.string.message_deviceerror, r);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || data.hasExtra(null)) {
        } else {
            // Request 1 is the device picker; the string "null" in result marks that no device was
            // chosen.
            if (requestCode == 1) {
                if(data.hasExtra("result")){
                    device = data.getStringExtra("result");
                    codename = data.getStringExtra("codename");
                    if (!device.equals("null")) {
                        final ProgressDialog pd = ProgressDialog.show(getActivity(),
                                "Please wait", "Loading please wait..", true);
                        pd.setCancelable(false);
                        // The worker thread posts the summary and the enabling of the version row
                        // to the UI thread, since views may only change there, and then closes the
                        // wait dialog.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        devicePref.setSummary(device);
                                        versionPref.setEnabled(true);
                                    }
                                });
                                pd.dismiss();
                            }
                        }).start();
                    } else {
                        // Without a device, neither a version nor an install can be chosen, so
                        // both rows are disabled and their summaries cleared.
                        versionPref.setEnabled(false);
                        installPref.setEnabled(false);
                        devicePref.setSummary("");
                        versionPref.setSummary("");
                        if(data.hasExtra("needsupport")){
                        boolean needsSupport = data.getBooleanExtra("needsupport",
                                false);
                            // When the picker reports that the device needs support, the support
                            // screen replaces this one with a scale animation. It is put on the
                            // back stack, so Back returns here.
                            if (needsSupport) {
                                SupportFragment supportFragment = new SupportFragment();
                                FragmentTransaction transaction = getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction();
                                transaction.setCustomAnimations(R.anim.anim_scale_in,
                                        R.anim.anim_scale_out);
                                transaction.replace(R.id.content_frame,
                                        supportFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        }
                    }
                } else {
                   // A result without the result extra also leaves version and install disabled.
                   versionPref.setEnabled(false);
                   installPref.setEnabled(false);
                }
            }
            // Request 2 is the download page, and its result is the file URL. That URL goes to
            // DownloadTask with a 0 to 100 horizontal progress dialog, which onPreExecute shows.
            if (requestCode == 2) {
                String results = data.getStringExtra("result");

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Downloading Recovery");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                new DownloadTask().execute(results);
            }
            // Request 3 is the version picker; a chosen name is saved for the install click and
            // enables install.
            if (requestCode == 3) {
                String filename = data.getStringExtra("filename");
                if (!filename.equals("null")) {
                    preferences.edit().putString("filename", filename).apply();
                    versionPref.setSummary(filename);
                    installPref.setEnabled(true);
                    // The name needs at least three dash-separated parts, or reading tmp[2]
                    // throws.
                    String tmp[] = filename.split("-");
                    fileVersion = tmp[2];
                } else {
                    versionPref.setSummary("");
                    installPref.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences come from the XML resource and must exist before the keys below are
        // looked up; each clickable row routes to onPreferenceClick.
        addPreferencesFromResource(R.xml.fragment_installrecovery);
        installPref = findPreference("install_recovery");
        installPref.setOnPreferenceClickListener(this);
        versionPref = findPreference("version_install");
        versionPref.setOnPreferenceClickListener(this);
        devicePref = findPreference("device_name");
        devicePref.setOnPreferenceClickListener(this);
        installedPref = findPreference("version_installed");
        preferences = getActivity().getSharedPreferences("install", Context.MODE_PRIVATE);
        device = preferences.getString("device", "");
        codename = preferences.getString("codename", "");
        savedFileName = preferences.getString("filename", "");
        // An empty stored device means none has been chosen yet, so version and install start
        // disabled.
        if (device.isEmpty()) {
            devicePref.setSummary(getString(R.string.lbl_choose_device));
            installPref.setEnabled(false);
            versionPref.setEnabled(false);
        } else {
            devicePref.setSummary(device);
        }
        if (!savedFileName.isEmpty()) {
            versionPref.setSummary(savedFileName);
            // Same parse as for request 3, so the stored name must also have at least three
            // dash-separated parts.
            String tmp[] = savedFileName.split("-");
            fileVersion = tmp[2];
        }
        if (getActivity() != null) {
            context = getActivity();
        } else {
            System.out
                    .println("There is no context to work from");
        }
        // Before Android M the SELinux state is taken as not enforcing. When it is enforcing, root
        // is not requested and detection is skipped, which leaves detectedVersion null.
        boolean selinuxEnforcing = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? false
                : RecoveryUtils.getSelinuxEnforcing();
        if (selinuxEnforcing) {
            installedPref.setSummary(getString(R.string.lbl_set_selinux));
        } else {
            RootUtils.requestRoot();

            recoveryInfo = RecoveryUtils
                    .detectRecoveryVersion(getActivity());
            // Text starting with "null" means no recovery was found. Otherwise its second word is
            // kept; for example, "X 3.1 y" gives "3.1".
            if (recoveryInfo.startsWith("null")) {
                installedPref.setSummary(getString(R.string.lbl_not_detected));
                detectedVersion = null;
            } else {
                installedPref.setSummary(recoveryInfo);
                detectedVersion = recoveryInfo.split(" ")[1];
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        
        // Both views belong to the activity layout, so they are found through the activity rather
        // than through this fragment's view.
        final FrameLayout content = ((FrameLayout)getActivity().findViewById(R.id.content_frame));
        final FloatingActionsMenu menu = (FloatingActionsMenu) getActivity().findViewById(R.id.menu);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
        
        // The rule change is posted to the content frame, so it runs after the current layout
        // pass. It pins the action menu to the bottom with a 16 pixel margin.
        content.post(new Runnable() {
            @Override
            public void run() {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);    
                params.bottomMargin = 16;
                menu.setLayoutParams(params);
            }
        });
        container.invalidate();
        return super.onCreateView(inflater, container, savedInstanceState);
    } 
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every row needs the network, so without it the click only shows a toast.
        boolean networkUp = RecoveryUtils.isNetworkAvailable(getActivity());
        if (networkUp) {
            if (preference.getKey().equals("device_name")) {
                Intent intent = new Intent(getActivity(), RecoveryDialog.class);
                startActivityForResult(intent, 1);
            }
            if (preference.getKey().equals("version_install")) {
                Intent intent = new Intent(getActivity(), VersionDialog.class);
                // The version picker gets the codename, not the display name.
                intent.putExtra("device", codename);
                startActivityForResult(intent, 3);
            }            
            if (preference.getKey().equals("install_recovery")) {
                // Install goes ahead when no version was detected or when it differs from the
                // chosen one. For example, detected 3.1 with file version 3.1 only shows the
                // same-version toast.
                boolean flag = true;
                if (detectedVersion != null) {
                    flag = !detectedVersion.equals(fileVersion);
                }
                if (flag) {
                    // The network fetch and parsing run on a worker thread, and UI changes go back
                    // through runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String recoveryPath;
                            JsonFetcher jp = new JsonFetcher();
                            JSONObject json = JsonFetcher
                                    .fetchJson("http://download.appserver.example/json.php?file="
                                            + codename + "/"
                                            + preferences.getString("filename", "")
                                            + "&dev=" + codename);
                            // No answer from the server: nothing to install, as with an answer
                            // that holds no md5.
                            if (json == null) {
                                return;
                            }
                            try {
                                // Both md5 and dev_info must be present; a missing key throws
                                // JSONException, which ends this install attempt with a stack
                                // trace. expectedMd5 is kept for the check after the download.
                                expectedMd5 = json.getString("md5");
                                json.getJSONArray("dev_info");
                                fileName = preferences.getString("filename", "");
                                SharedPreferences pref;
                                // The app's own preferences may hold a recoveryPath; the string
                                // "false" marks that none is stored, and then the server's install
                                // command is used.
                                pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                recoveryPath = pref.getString("recoveryPath",
                                        "false");
                                if (recoveryPath.equals("false")) {
                                    String status;
                                    installCommand = json
                                            .getString("install");
                                    // The server command is accepted only if it starts with the
                                    // exact 16 characters "dd if=#FILE# of=". Shorter commands,
                                    // other commands and a file name of "false" all show the
                                    // device error instead.
                                    if (installCommand.length() > 2) {
                                        status = installCommand.substring(0, 2);
                                        boolean flag;
                                        flag = !fileName.equals("false")
                                                && status.equals("dd")
                                                && installCommand.startsWith("dd if=#FILE# of=");
                                        if (flag) {
                                            // The target after those 16 characters is
                                            // shell-quoted, so "dd if=#FILE# of=/x y" becomes "dd
                                            // if=#FILE# of='/x y'". #FILE# stays for FlashTask to
                                            // fill.
                                            installCommand = "dd if=#FILE# of="
                                                    + shellQuote(installCommand.substring(16));
                                            Intent i = new Intent(getActivity(),
                                                    Webview.class);
                                            i.putExtra(
                                                    "link",
                                                    "http://download.appserver.example/download.php?file="
                                                            + codename + "/"
                                                            + fileName);
                                            // The download page returns the file URL as request 2,
                                            // which starts DownloadTask.
                                            startActivityForResult(i, 2);
                                        } else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    showDeviceError();
                                                }
                                            });
                                        }
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                showDeviceError();
                                            }
                                        });
                                    }

                                } else {
                                    // With a stored path the command already names the image file,
                                    // so FlashTask's #FILE# replace leaves it unchanged.
                                    installCommand = "dd if="
                                        + 
                                        getActivity()
                                                .getApplicationContext()
                                                .getFilesDir()
                                                .getAbsolutePath()
                                                + "/recovery.img of="
                                                + recoveryPath;
                                        Intent i = new Intent(getActivity(),
                                                Webview.class);
                                        i.putExtra(
                                                "link",
                                                "http://download.appserver.example/download.php?file="
                                                        + codename + "/"
                                                        + fileName);
                                        startActivityForResult(i, 2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(getActivity(),
                            "You are attempting to install the same version of recovery.",
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getActivity(),
                    "Please connect to internet and try again",
                    Toast.LENGTH_LONG).show();
        }
        // Returning false leaves the click unhandled, so any default preference behaviour still
        // runs.
        return false;
    }

    /**
     * Downloads the URL into recovery.img in the files directory. It returns null on success or
     * the exception text on failure, which onPostExecute reports.
     */
    final class DownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... url) {
            try {
                URL realUrl = new URL(url[0]);
                URLConnection conn = realUrl.openConnection();
                conn.connect();
                int lengthOfFile = conn.getContentLength();
                InputStream input = new BufferedInputStream(realUrl.openStream());
                OutputStream output = new FileOutputStream(getActivity().getApplicationContext().getFilesDir()
                                .getAbsolutePath() + "/recovery.img");

                byte data[] = new byte[1024];
                long total = 0;

                int count;
                // Each read of up to 1 KB adds to total; for example, 1024 of 4096 bytes publishes
                // 25. Because total is a long, total * 100 cannot overflow for large files.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress.... (100, which starts the md5 check, only once
                    // the file is written and closed; none while the length is not known)
                    if (total < lengthOfFile) {
                        publishProgress((int) (total * 100 / lengthOfFile));
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                publishProgress(100);
            } catch (Exception e) {
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            // On failure the partial image is deleted and a toast is shown. On success nothing
            // happens here, because the flow continues from onProgressUpdate, which runs first.
            if (error != null) {
                progressDialog.dismiss();
                new DeleteImageRunnable(InstallRecoveryFragment.this).run();
                Toast.makeText(getActivity(), "Could not download the recovery, please try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
            // This runs on the UI thread, and at 100 it hashes the whole file there. A match
            // closes the dialog and asks whether to flash: YES starts FlashTask and NO deletes the
            // image. A mismatch deletes the image and shows a toast.
            if(progress[0] == 100){
                String actualMd5 = Md5Utils.computeMd5(getActivity().getApplicationContext().getFilesDir()
                                .getAbsolutePath() + "/recovery.img");
                if (expectedMd5.equals(actualMd5)) {
                    progressDialog.dismiss();
                    Runnable r = new StartFlashRunnable(InstallRecoveryFragment.this);
                    Runnable cancel = new DeleteImageRunnable(InstallRecoveryFragment.this);
                    DialogHelper.showConfirmDialog(getActivity(), "YES", "NO", getString(R.string.flashmessage), r, cancel);
                } else {
                    progressDialog.dismiss();
                    new DeleteImageRunnable(InstallRecoveryFragment.this).run();
                    Toast.makeText(getActivity(), "MD5 Check failed.  Please try to download again", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Shows a non-cancelable progress dialog. Then, on a worker thread, it backs up the current
     * recovery, runs the flash command and checks whether the recovery changed, reporting the
     * result through a dialog on the UI thread.
     */
    public final class FlashTask extends AsyncTask<Object, Object, Object> {

        /**
         * Built when the task is created, so the activity must exist at that point. onPreExecute
         * fills and shows it, and the try below cancels it when the check finishes or throws.
         */
        SimpleDialog dialog = new SimpleDialog(getActivity(),
                R.style.SimpleDialogLight);

        @Override
        protected Object doInBackground(Object... params) {

            String fileName = installCommand.substring(16);
            // The backup is taken before the image is written.
            RecoveryUtils.backupRecovery(getActivity());
            flashCommand = installCommand.replace(
                    "#FILE#",
                    getActivity()
                            .getApplicationContext()
                            .getFilesDir()
                            .getAbsolutePath() + "/recovery.img");
            System.out.println("Flashing recovery using command: "
                    + flashCommand);
            RecoveryUtils.runShellCommand(flashCommand);
            boolean isSuccess = false;
            try {
                // Looper.prepare gives this worker thread a message queue, which Handler-based
                // calls need; the check avoids the exception prepare throws when a queue already
                // exists.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                installCommand.substring(16);
                // A changed recovery is taken as success.
                isSuccess = RecoveryUtils.hasRecoveryChanged(getActivity());
                if (isSuccess) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            FragmentActivity activity = getActivity();
                            // Theme index 0 picks the light dialog style; any other index picks
                            // the default one.
                            SimpleDialog resultDialog = new SimpleDialog(activity,(ThemeManager.getInstance().getCurrentTheme() == 0) ? R.style.SimpleDialogLight : R.style.SimpleDialog);
                            // YES tries a reboot to recovery, and NO just closes the dialog.
                            RebootConfirmListener rl = new RebootConfirmListener(
                                    activity);
                            DismissListener dl = new DismissListener(resultDialog);
                            resultDialog.message(
                                    "Flashing recovery was successful.  Would you like to attempt rebooting to recovery now?")
                                    .title("Success!").negativeAction("NO")
                                    .positiveAction("YES")
                                    .positiveActionClickListener(rl)
                                    .negativeActionClickListener(dl).show();
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            FragmentActivity activity = getActivity();
                            SimpleDialog resultDialog = new SimpleDialog(activity,(ThemeManager.getInstance().getCurrentTheme() == 0) ? R.style.SimpleDialogLight : R.style.SimpleDialog);
                            // Even on failure, the user may still reboot to recovery or cancel.
                            RebootActivityListener rl = new RebootActivityListener(activity);
                            CancelListener cl = new CancelListener(resultDialog);
                            resultDialog.message(
                                    "Flashing recovery was unsuccessful.  Either you already have this recovery installed or another error has occurred.  Would you like to attempt rebooting to recovery now?")
                                    .title("Something went wrong")
                                    .negativeAction(R.string.cancel_label)
                                    .positiveAction(R.string.reboot_label)
                                    .positiveActionClickListener(rl)
                                    .negativeActionClickListener(cl).show();
                        }
                    });
                }
                // The progress dialog is closed after either result dialog is queued.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.cancel();
                    }
                });

            } catch (Exception e) {
                // Any exception from the check still closes the progress dialog, and a toast
                // suggests rebooting into recovery to verify.
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.cancel();
                        Toast.makeText(
                                getActivity(),
                                "Could not determine if flashing recovery was successful. This could be a permissions issue with the verification. Please reboot into recovery to verify.",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The layout is inflated against the screen view for its layout params without being
            // attached. The dialog then shows it with the flashing label.
            final ViewGroup rootLayout = (ViewGroup) getActivity()
                    .findViewById(R.id.screen);
            final View progress = getActivity().getLayoutInflater().inflate(
                    R.layout.indeterminate_progress, rootLayout, false);
            TextView tv = (TextView) progress.findViewById(R.id.textView);
            tv.setText(getString(R.string.lbl_flashing));

            dialog.cancelable(false);
            dialog.contentView(progress);
            dialog.show();

        }
    }

}
