/*
 * Intro slide that blocks forward navigation until the app holds the external storage write
 * permission. A tap either advances at once when the permission is already held, or asks the
 * system for it with request code 0. onRequestPermissionsResult marks the slide as passed and
 * moves on when the permission is granted, and shows a toast otherwise. The permissionGranted
 * field is what canGoForward reports to the intro.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evnonor.soft.twrpmanager.R;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;
import com.rey.material.widget.Button;

public final class StoragePermissionFragment extends SlideFragment {
    private Button permissionButton;
    private boolean permissionGranted = false;

    public static StoragePermissionFragment newInstance() {
        return new StoragePermissionFragment();
    }

    @Override
    public final boolean canGoForward() {
        // Stays false until a grant is seen, so the intro cannot be skipped past this slide.
        return permissionGranted;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.storagerequestlayout, container, false);

        permissionButton = (Button) v.findViewById(R.id.button);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A permission already held (granted outside the intro) lets the slide go on.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // When Android asks for a rationale (after a denial), the slide and its button
                    // already say why, so the tap requests again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // The fragment's own requestPermissions is used so that the result comes
                        // back to this fragment's onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

                    } else {

                        // No explanation needed, we can request the permission.

                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    // The same three steps follow a grant in onRequestPermissionsResult, so both
                    // paths leave the slide in the same state.
                    permissionGranted = true;
                    updateNavigation();
                    nextSlide();
                }
            }
        });

        return v;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        //  If request is cancelled, the result arrays are empty.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Only the first result is checked, as this slide requests a single permission.
            permissionGranted = true;
            updateNavigation();
            nextSlide();

        } else {
            // The flag stays false, so the user can tap again to request once more.
            Toast.makeText(getActivity(), "Cannot continue without granting this permission", Toast.LENGTH_LONG).show();
        }
    }


}
