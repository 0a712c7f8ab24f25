package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.preference.Preference;
import android.widget.Toast;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The old install recovery screen's Install: looks the phone's board up on the old server, takes
 * the newest recovery image it lists and the md5 given with it, downloads the image to
 * /sdcard/TWRP/recovery.img and hands on to the screen's md5 check.
 */
final class InstallRecoveryListener implements Preference.OnPreferenceClickListener {
    final InstallRecovery activity;

    InstallRecoveryListener(InstallRecovery activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // The lookup URL is baseUrl followed by the board name, and the reply is JSON with a
            // "list" array.
            String lookup = EntityUtils.toString(new DefaultHttpClient()
                    .execute(new HttpGet(InstallRecovery.baseUrl + activity.device)).getEntity());
            // Entry 0 is taken as the newest. An empty list throws, and that ends in the toast.
            JSONObject newest = new JSONObject(lookup).getJSONArray("list").getJSONObject(0);
            // Both values are stored on the screen before the download, because its md5 check
            // reads them.
            InstallRecovery.downloadUrl = newest.getString("path");
            InstallRecovery.expectedMd5 = newest.getString("md5");
            File image = new File("/sdcard/TWRP/recovery.img");
            // The TWRP folder is created first so that opening the image for writing can succeed.
            image.getParentFile().mkdirs();
            InputStream in = new DefaultHttpClient().execute(new HttpGet(InstallRecovery.downloadUrl)).getEntity().getContent();
            OutputStream out = new FileOutputStream(image);
            // The image is copied in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            // The call passes request 0 with RESULT_OK, as if a download screen had returned,
            // which starts the md5 check.
            activity.onActivityResult(0, Activity.RESULT_OK, null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Could not download the recovery, please try again", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
