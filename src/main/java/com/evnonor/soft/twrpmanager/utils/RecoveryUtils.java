/*
 * Wraps root shell commands for a recovery manager: appending lines to
 * /cache/recovery/openrecoveryscript, rebooting into system, recovery, bootloader or power-off,
 * copying the recovery partition to tell whether it was reflashed, and probing the device for
 * busybox, SELinux mode and the installed recovery. Most shell-running methods send their command
 * through the shared RootShell session only after a root check and otherwise do nothing. Script
 * lines accumulate in call order until removeRecoveryScript deletes the file. backupRecovery must
 * run before hasRecoveryChanged, and installRebootBinary before the reboot methods.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.evnonor.soft.library.shell.RootShell;
import com.evnonor.soft.twrpmanager.partition.PartitionResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

public final class RecoveryUtils {
    /**
     * Stays false until loadSelinuxStatus runs with root and reads exactly "Enforcing";
     * getSelinuxEnforcing only returns this cached value.
     */
    private static boolean selinuxEnforcing;

    /**
     * True whenever any active network is reported, without checking that it is actually
     * connected.
     */
    public static Boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * md5sum prints the hash, then whitespace and the path, so the first space-separated token is
     * the hash, e.g. "d41d8cd9...  /data/x.img" gives "d41d8cd9...". Returns null without root or
     * when the file is missing.
     */
    private static String getMd5(File img) {
        if (RootShell.isRootAccessible()) {
            if (img.exists()) {
                String cmd = "md5sum " + shellQuote(img.getAbsolutePath());
                return RootShell.getSession().execute(cmd).split(" ")[0];
            } else {
                System.out.println(img.getAbsoluteFile() + " does not exist");
            }
        }
        return null;
    }


    /**
     * Removes the external SD prefix (from the "storage" preferences, and only for paths
     * containing "external") and then the primary storage prefix, e.g.
     * "/storage/emulated/0/TWRP/BACKUPS" with primary "/storage/emulated/0" becomes
     * "/TWRP/BACKUPS".
     */
    public static String stripStoragePath(String path, Context ct) {
        String public_sd = Environment.getExternalStorageDirectory().toString();
        SharedPreferences prefs = ct.getSharedPreferences("storage", Context.MODE_PRIVATE);
        String extSD = prefs.getString("ExternalSD", "");
        if (prefs.contains("ExternalSD") && path.contains("external"))
            path = path.replace(extSD, "");
        if (path.toLowerCase(Locale.getDefault()).contains(public_sd.toLowerCase(Locale.getDefault())))
            path = path.replace(public_sd, "");
        return path;
    }

    public static void addRestoreCommand(String backupPath, String options) {
        if (RootShell.hasSu()) {
            // Backup path and options are joined with no separator, so the caller must supply any
            // spacing inside them.
            String cmd = "echo " + shellQuote("restore" + backupPath + options) + " >> /cache/recovery/openrecoveryscript";
            RootShell.getSession().execute(cmd);
        }
    }

    /**
     * Runs without a root check; any exception from the session leaves the result false.
     */
    public static boolean hasByNameDevices() {
        boolean ready = false;
        try {
            String cmdTemp = RootShell.getSession().execute("find /dev -name by-name");
            Log.v("xyz: ", "j" + cmdTemp + "j");
            // The output counts as a match only if it is non-empty, has no "No such file or
            // directory" message and is not the literal text "null".
            if (!cmdTemp.contains("No such file or directory") && !cmdTemp.isEmpty() && !cmdTemp.equals("null")) {
                ready = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ready;
    }

    /**
     * Every permission is checked with no early exit, and an empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        boolean has_permissions = true;
        for (int i = 0; i < perms.length; i++) {
            if (context.checkCallingOrSelfPermission(perms[i])
                    != PackageManager.PERMISSION_GRANTED) {
                has_permissions = false;
            }
        }
        return has_permissions;
    }

    public static boolean canWriteFile(String filePath) {
        File file = new File(filePath);
        // The check runs as the app process, not through the root shell.
        return (file.canWrite());
    }

    public static void loadSelinuxStatus() {
        if (RootShell.isRootAccessible()) {
            String getEnforce = RootShell.getSession().execute("getenforce");
            System.out.println("SELinux is showing as " + getEnforce);
            selinuxEnforcing = getEnforce.equals("Enforcing");
        }
    }

    /**
     * Stores the resolved recovery block device under "recoveryPath" in preferences named after
     * the package; apply writes asynchronously.
     */
    public static void saveRecoveryPath(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String recoveryPath = PartitionResolver.findDeviceLink("recovery");
        editor.putString("recoveryPath", recoveryPath);
        editor.apply();
    }

    public static void runShellCommand(String cmd) {
        if (RootShell.isRootAccessible()) {
            RootShell.getSession().execute(cmd);
        }
    }

    /**
     * Scans the last_log copy in the app files directory line by line and stops at the first line
     * that identifies a recovery. Returns "name version"; when nothing matches or the file is
     * absent both parts are null and the result is the text "null null".
     */
    public static String detectRecoveryVersion(Context context) {
        FileReader fr;
        BufferedReader br;
        String recovery = null;
        String version = null;
        String readLine;
        String filetoRead;

        filetoRead = context.getFilesDir().getPath() + "/last_log";
        File file = new File(filetoRead);

        if (file.exists()) {
            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                while ((readLine = br.readLine()) != null) {
                    // Checked before the generic TWRP match because a property line may also
                    // contain that word.
                    if (readLine.contains("ro.twrp.version")) {
                        recovery = "TWRP";
                        // A line such as "ro.twrp.version=3.2.1-0" yields version "3.2.1-0".
                        version = (readLine.split("=")[1]);
                        break;
                    } else if (readLine.contains("ClockworkMod")) {
                        try {
                            recovery = "CWM";
                            String[] parts = readLine.split(" ");
                            if (parts.length > 2) {
                                version = parts[2];
                            }
                            break;
                        } catch (Exception e) {
                            // ignore
                        }
                    } else if (readLine.contains("TWRP")) {
                        try {
                            recovery = "TWRP";
                            // For "Starting TWRP 3.0.2-0 on ..." the third word is "3.0.2-0"; a
                            // line with fewer words throws, which is swallowed, and the loop still
                            // stops here.
                            version = (readLine.split(" ")[2]);
                        } catch (Exception e) {
                            // ignore
                        }
                        break;
                    }
                }
                br.close();
                if (recovery != null)
                    System.out.println("Detected recovery and version: "
                            + recovery + " v" + version);
            } catch (Exception e) {
                // ignore
            }
        } else {
            System.out.println("Could not find: " + file);
        }
        return recovery + " " + version;
    }

    /**
     * Plain rm, so directories are not removed; the path is quoted so spaces and quotes survive.
     */
    public static void deleteFile(String filePath) {
        if (RootShell.isRootAccessible()) {
            String cmd = "rm " + shellQuote(filePath);
            RootShell.getSession().execute(cmd);
        }
    }

    public static boolean getSelinuxEnforcing() {
        return selinuxEnforcing;
    }

    /**
     * Runs busybox with no arguments and looks for its usage banner; if the binary is absent, exec
     * throws and the result stays false.
     */
    public static Boolean hasBusybox() {
        Boolean has_busybox = false;

        try {
            Process p = Runtime.getRuntime().exec("busybox");
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String s;
            while ((s = stdInput.readLine()) != null) {
                if (s.contains("multi-call binary")) {
                    has_busybox = true;
                    break;
                }
            }
            stdInput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has_busybox;
    }

    /**
     * Dumps the current recovery partition to newrecovery.img and compares its MD5 with
     * oldrecovery.img from backupRecovery. Both images are deleted afterwards, so each comparison
     * needs a fresh backup. If either hash is null, equals throws, the catch leaves the result
     * false.
     */
    public static Boolean hasRecoveryChanged(Context context) {
        Boolean hasChanged = false;
        String cmd;
        String own;
        String recoveryPath;

        if (RootShell.hasSu()) {
            recoveryPath = PartitionResolver.findDeviceLink("recovery");
            cmd = "dd if=" + recoveryPath + " of="
                    + context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/newrecovery.img";
            RootShell.getSession().execute(cmd);
            cmd = "chmod 0777 " + context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/newrecovery.img";
            RootShell.getSession().execute(cmd);
        }

        try {
            // The chown steps run even when su was not found, using the app uid so the app can
            // later delete both images itself.
            own = getAppUid(context);
            cmd = "chown " + own + ":" + own + " "
                    + context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/newrecovery.img";
            RootShell.getSession().execute(cmd);
            cmd = "chown " + own + ":" + own + " "
                    + context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/oldrecovery.img";
            RootShell.getSession().execute(cmd);
            File newRecovery = new File(context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/newrecovery.img");
            File oldRecovery = new File(context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/oldrecovery.img");
            String md5new;
            String md5old;
            md5new = getMd5(newRecovery);
            // The one-second pauses separate consecutive md5sum calls on the shared session.
            Thread.sleep(1000);
            md5old = getMd5(oldRecovery);
            Thread.sleep(1000);
            newRecovery.delete();
            oldRecovery.delete();
            if (md5old.equals(md5new)) {
                hasChanged = false;
            } else {
                hasChanged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasChanged;
    }

    /**
     * The whole script line is single-quoted, so its content is appended verbatim as one line.
     */
    public static void addScriptCommand(String script) {
        if (RootShell.hasSu()) {
            String cmd = "echo " + shellQuote(script) + " >> /cache/recovery/openrecoveryscript";
            RootShell.getSession().execute(cmd);
        }
    }

    public static void addWipeCacheCommand() {
        if (RootShell.isRootAccessible()) {
            String cmd = "echo wipe cache >> /cache/recovery/openrecoveryscript";
            RootShell.getSession().execute(cmd);
        }
    }

    /**
     * Produces the reference image hasRecoveryChanged compares against; recovery.img is only
     * chmod-ed here, not created.
     */
    public static void backupRecovery(Context context) {
        String cmd;
        String recoveryPath;
        if (RootShell.isRootAccessible()) {
            recoveryPath = PartitionResolver.findDeviceLink("recovery");
            cmd = "dd if=" + recoveryPath + " of="
                    + context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/oldrecovery.img";
            RootShell.getSession().execute(cmd);
            cmd = "chmod 0777 " + context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/oldrecovery.img";
            RootShell.getSession().execute(cmd);
            cmd = "chmod 0777 " + context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/recovery.img";
            RootShell.getSession().execute(cmd);
        }
    }

    /**
     * Appends "install <path>" as one quoted line.
     */
    public static void addInstallCommand(String file_path) {
        if (RootShell.hasSu()) {
            String cmd = "echo " + shellQuote("install " + file_path) + " >> /cache/recovery/openrecoveryscript";
            RootShell.getSession().execute(cmd);
        }
    }

    public static void addWipeDataCommand() {
        if (RootShell.isRootAccessible()) {
            String cmd = "echo wipe data >> /cache/recovery/openrecoveryscript";
            RootShell.getSession().execute(cmd);
        }
    }

    /**
     * Tries the bundled reboot binary first, then always also asks su to run the system reboot,
     * whether or not root was reported.
     */
    public static void rebootDevice(Context context) {
        String filesDir = context.getFilesDir().getPath();
        if (RootShell.isRootAccessible()) {
            String cmd = filesDir + "/reboot";
            RootShell.getSession().execute(cmd);
        }
        runAsSu("/system/bin/reboot");
    }

    /**
     * Starts su and writes the command to its standard input with no trailing newline; closing the
     * stream ends su's input so it runs the command, then the method blocks until su exits.
     */
    static void runAsSu(String cmd) {
        OutputStreamWriter osw = null;
        StringBuilder output = new StringBuilder();
        StringBuilder error = new StringBuilder();
        Process suProcess = null;

        try {
            Runtime runtime = Runtime.getRuntime();
            suProcess = runtime.exec("su");
            osw = new OutputStreamWriter(suProcess.getOutputStream());
            osw.write(cmd);
            osw.flush();
            osw.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            if (suProcess != null) {
                suProcess.waitFor();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public static void addWipeDalvikCommand() {
        if (RootShell.isRootAccessible()) {
            String cmd = "echo wipe dalvik >> /cache/recovery/openrecoveryscript";
            RootShell.getSession().execute(cmd);
        }
    }

    /**
     * Same two-step attempt as rebootDevice, passing "recovery" so the queued openrecoveryscript
     * is executed on boot.
     */
    public static void rebootRecovery(Context context) {
        String filesDir = context.getFilesDir().getPath();
        if (RootShell.isRootAccessible()) {
            String cmd = filesDir + "/reboot recovery";
            RootShell.getSession().execute(cmd);
        }
        runAsSu("/system/bin/reboot recovery");
    }

    public static void removeRecoveryScript() {
        if (RootShell.isRootAccessible()) {
            String cmd = "rm /cache/recovery/openrecoveryscript";
            RootShell.getSession().execute(cmd);
        }
    }

    public static void rebootBootloader(Context context) {
        String filesDir = context.getFilesDir().getPath();
        if (RootShell.isRootAccessible()) {
            String cmd = filesDir + "/reboot bootloader";
            RootShell.getSession().execute(cmd);
        }
        runAsSu("/system/bin/reboot bootloader");
    }

    /**
     * Creates /cache/recovery world-writable only when it does not yet exist, so later echo
     * appends can succeed.
     */
    public static void createRecoveryDir() {
        boolean isAccessible;
        File recoveryDir = new File("/cache/recovery");
        isAccessible = recoveryDir.exists();

        // hasSu is used here, unlike the isRootAccessible checks elsewhere.
        if (!isAccessible && RootShell.hasSu()) {
            String mkdir_shell = "mkdir /cache/recovery";
            RootShell.getSession().execute(mkdir_shell);
            String chmod_shell = "chmod 0777 /cache/recovery";
            RootShell.getSession().execute(chmod_shell);
        }
    }

    /**
     * "-p" asks the reboot binary to power off instead of restarting.
     */
    public static void powerOff(Context context) {
        String filesDir = context.getFilesDir().getPath();
        String cmd;
        if (RootShell.isRootAccessible()) {
            cmd = filesDir + "/reboot -p";
            RootShell.getSession().execute(cmd);
        }
        runAsSu("/system/bin/reboot -p");
    }

    /**
     * Copies the "reboot" asset byte by byte into the files directory only when no file exists
     * there yet. On an IOException the partial file is deleted. chmod 755 runs on every call with
     * su, even when the copy was skipped.
     */
    public static void installRebootBinary(Context context) {
        String filesDir = context.getFilesDir().getPath();
        File masterReboot = new File(filesDir + "/reboot");
        FileOutputStream fileOut = null;
        InputStream assetIn;
        int read;

        try {
            if (!masterReboot.exists()) {
                masterReboot.createNewFile();
                fileOut = new FileOutputStream(masterReboot);
                BufferedOutputStream out = new BufferedOutputStream(fileOut);
                assetIn = context.getAssets().open("reboot");
                BufferedInputStream in = new BufferedInputStream(assetIn);

                while ((read = in.read()) != -1) {
                    out.write(read);
                }
                out.flush();
                out.close();
                in.close();
            }
        } catch (IOException ignored) {
            masterReboot.delete();
        }
        if (RootShell.hasSu()) {
            String cmd = "/system/bin/chmod 755 " + filesDir + "/reboot";
            RootShell.getSession().execute(cmd);
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it as one literal word, e.g. it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Returns the app's numeric uid as text, or null when the package lookup fails.
     */
    private static String getAppUid(Context context) {
        String uid = null;
        try {
            int u = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0).uid;
            uid = String.valueOf(u);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return uid;
    }
}
