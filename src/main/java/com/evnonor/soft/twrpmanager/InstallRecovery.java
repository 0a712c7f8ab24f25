/*
 * Checks whether the device board, read from Build.DEVICE, is supported by the goo.im recovery
 * service and fetches its install command, then lets the user confirm a flash once the downloaded
 * image passes an MD5 check. onCreate lifts the StrictMode thread policy and makes both HTTP
 * requests on the main thread, reading each body line by line into a string. A first body
 * containing "false" disables the install preference; the second body is kept whole in the static
 * installCommand. onActivityResult later compares the MD5 of /sdcard/TWRP/recovery.img with the
 * static expectedMd5 and, on a match, shows a warning dialog built from installCommand.
 */
package com.evnonor.soft.twrpmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.evnonor.soft.library.shell.RootShell;
import com.evnonor.soft.twrpmanager.utils.Md5Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class InstallRecovery extends PreferenceActivity {

	String device = Build.DEVICE.toString();
	static String deviceName;
	/**
	 * Class-level statics, so values set here outlive any one instance of the activity and are
	 * shared between instances.
	 */
	static String expectedMd5;
	static String md5Url;
	static String downloadUrl;
	static String installCommand;
	/**
	 * The board name is appended to this URL to form the support query.
	 */
	static String baseUrl = "https://goo.im/json3&action=recovery&ro_board=";
	final Context context = this;

	/**
	 * Runs the command on the RootShell session; any exception is only printed, so callers get no
	 * sign of failure.
	 */
	public static void runShellCommand(String command) {
		try {
			RootShell.getSession().execute(command);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onActivityResult(int requestCode, int resultCode,
	        Intent intent) {
		try {
			// This runs for every returned result, whatever the request or result code, and always
			// hashes the image at this fixed path.
			String recoveryPath = "/sdcard/TWRP/recovery.img";

			String md5 = Md5Utils.computeMd5(recoveryPath);

			if (expectedMd5.equals(md5)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("WARNING");
				// The message ends with installCommand minus its first 16 characters; "Yes" goes
				// to FlashRecoveryListener and "No" to CancelFlashListener, and because the dialog
				// is not cancelable, one of the two must be chosen.
				builder.setMessage("Ensure the partition listed below is the correct one for your device.  "
				        + "If you do not verify this then you risk bricking \n"
				        + " On some devices it is impossible to flash recovery "
				        + "while in Android.  If flashing doesn't work for you "
				        + "then please flash recovery a different way.  \n"
				        + installCommand.substring(16))
				        .setCancelable(false)
				        .setPositiveButton("Yes", new FlashRecoveryListener(this))
				        .setNegativeButton("No", new CancelFlashListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				Toast.makeText(getApplicationContext(),
				        "MD5 Check failed.  Please try to download again",
				        Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			// Any exception while hashing or building the dialog ends in the generic error toast.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.somewrong), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.install_recovery_layout);
		// Enable internet access from this activity
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		        .permitAll().build();
		// Lets the network calls below run on the UI thread without StrictMode stopping them.
		StrictMode.setThreadPolicy(policy);

		HttpClient client = new DefaultHttpClient();
		HttpResponse response = null;
		HttpGet get = new HttpGet(baseUrl + device);
		try {
			response = client.execute(get);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed request leaves response null; the activity then shows an error and closes
		// before any preference is touched.
		if (response == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.somewrong), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		HttpEntity entity = response.getEntity();
		InputStream stream = null;
		try {
			stream = entity.getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		BufferedReader reader = null;
		try {
			// Reads through an 8-character buffer, decoding as ISO-8859-1; each line is re-joined
			// with "\n", so a non-empty body always ends in a newline.
			reader = new BufferedReader(new InputStreamReader(stream,
			        "iso-8859-1"), 8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String returned = sb.toString();

		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any occurrence of "false" anywhere in the body counts as unsupported: the install option
		// is disabled and the device name is labelled not supported.
		if (returned.contains("false")) {
			Preference enableInstall = findPreference("install_recovery");
			enableInstall.setEnabled(false);
			Preference device_name = findPreference("device_name");
			if (device_name instanceof Preference) {
				device_name.setSummary(device + "--NOT SUPPORTED");
			}
		} else {
			Preference device_name = findPreference("device_name");
			if (device_name instanceof Preference) {
				device_name.setSummary(device);
			}
		}

		client = new DefaultHttpClient();
		response = null;
		// Second request for the same board, asking for its install command.
		get = new HttpGet(
		        "https://goo.im/json3&action=get_install_command&ro_board="
		                + device);
		try {
			response = client.execute(get);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (response == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.somewrong), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		entity = response.getEntity();
		stream = null;
		try {
			stream = entity.getContent();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			reader = new BufferedReader(new InputStreamReader(stream,
			        "iso-8859-1"), 8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb = new StringBuilder();
		line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stored with its trailing newline; the warning dialog in onActivityResult reads it from
		// here.
		installCommand = sb.toString();

		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Preference installPref = findPreference("install_recovery");
		// Clicks on the install preference are handed to InstallRecoveryListener.
		installPref
		        .setOnPreferenceClickListener(new InstallRecoveryListener(this));
	}

}
