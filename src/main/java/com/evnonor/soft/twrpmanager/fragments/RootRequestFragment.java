/*
 * Intro slide that keeps the user from moving forward until root access is confirmed. The button
 * starts a RootTask, which shows a progress dialog that cannot be cancelled. The task checks
 * RootShell.isRootAccessible off the UI thread, then dismisses the dialog and asks the intro to
 * refresh navigation and advance. The rootGranted field, set by the task or by a permission grant,
 * is what canGoForward reports.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.library.shell.RootShell;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

public final class RootRequestFragment extends SlideFragment {
    private Button rootButton;
    private boolean rootGranted = false;

    public static RootRequestFragment newInstance() {
        return new RootRequestFragment();
    }

    @Override
    public final boolean canGoForward() {
        // The intro library asks this to decide whether the slide may be left.
        return rootGranted;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.root_request, container, false);

        rootButton = (Button) v.findViewById(R.id.button);
        rootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new task, since an AsyncTask instance can run only once.
                new RootTask().execute();
            }
        });

        return v;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a granted permission the same way as a granted root check; a denied or cancelled
     * request only shows a toast.
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        //  If request is cancelled, the result arrays are empty.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            rootGranted = true;
            updateNavigation();
            nextSlide();

        } else {
            Toast.makeText(getActivity(), "Cannot continue without granting this permission", Toast.LENGTH_LONG).show();
        }
    }

    public final class RootTask extends AsyncTask {
        /**
         * Both fields are set when the task is constructed on the UI thread in the click handler,
         * so the dialog is themed from the theme current at that tap, with theme 0 treated as
         * light.
         */
        boolean lightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        SimpleDialog progressDialog = new SimpleDialog(getActivity(), lightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog);

        @Override
        protected final void onPreExecute() {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            final View view = inflater.inflate(R.layout.indeterminate_progress, null, false);
            ((TextView) view.findViewById(R.id.textView)).setText("Requesting root access...");

            // The dialog cannot be dismissed by the user, so only onPostExecute closes it.
            progressDialog.cancelable(false);
            progressDialog.contentView(view);
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(final Object[] objects) {
            if (RootShell.isRootAccessible()) {
                // Written on the background thread, then read through canGoForward after
                // onPostExecute runs on the UI thread.
                rootGranted = true;
            } else {
                // A Toast must be shown from the UI thread, so it is posted there from the
                // background.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "App needs root access to function", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final Object o) {
            progressDialog.dismiss();
            // This runs whether or not root was found; updateNavigation and nextSlide see
            // rootGranted through canGoForward.
            updateNavigation();
            nextSlide();
        }
    }


}
