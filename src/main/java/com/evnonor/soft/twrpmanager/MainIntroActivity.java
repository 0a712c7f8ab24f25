package com.evnonor.soft.twrpmanager;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.heinrichreimersoftware.materialintro.a.b;
import com.heinrichreimersoftware.materialintro.b.d;
import com.evnonor.soft.twrpmanager.fragments.RootRequestFragment;
import com.evnonor.soft.twrpmanager.fragments.StoragePermissionFragment;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

import java.util.ArrayList;
import java.util.List;

public class MainIntroActivity extends b {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate.
        c_3 = true;

        super.onCreate(savedInstanceState);
        List pages = new ArrayList<>();

        b_3.setVisibility(View.INVISIBLE);


        d.a_2 welcomePage = new d.a_2();
        welcomePage.d = R.string.title;
        welcomePage.c = null;
        welcomePage.f = R.string.description;
        welcomePage.e = null;
        welcomePage.g_3 = R.drawable.ic_launcher;
        welcomePage.a = R.color.background_material_dark;
        welcomePage.b = R.color.white;
        pages.add(welcomePage.a());

        // The storage permission page is added only on Android M and later, and only while write
        // access has not been granted.
        int sdkVersion = Build.VERSION.SDK_INT;
        boolean isStoragePermGranted = RecoveryUtils.hasPermissions(MainIntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (sdkVersion >= Build.VERSION_CODES.M && !isStoragePermGranted) {
            com.heinrichreimersoftware.materialintro.b.b.a_2 permissionsPage = new com.heinrichreimersoftware.materialintro.b.b.a_2();
            permissionsPage.b = R.color.background_material_dark;
            permissionsPage.c = R.color.white;
            permissionsPage.a = StoragePermissionFragment.newInstance();
            pages.add(permissionsPage.a());
        }

        // The root request page is always added last, after the optional storage page.
        com.heinrichreimersoftware.materialintro.b.b.a_2 permissionsPage = new com.heinrichreimersoftware.materialintro.b.b.a_2();
        permissionsPage.b = R.color.background_material_dark;
        permissionsPage.c = R.color.white;
        permissionsPage.a = RootRequestFragment.newInstance();
        pages.add(permissionsPage.a());

        a(pages);
    }

}
