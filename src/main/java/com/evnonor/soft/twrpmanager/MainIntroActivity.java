/*
 * Builds the intro slides in order: a welcome slide, then a storage-permission slide and finally a
 * root-request slide. The storage slide is added only on Marshmallow or later when write access is
 * not yet granted; the root slide is always added last.
 */
package com.evnonor.soft.twrpmanager;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.evnonor.soft.twrpmanager.fragments.RootRequestFragment;
import com.evnonor.soft.twrpmanager.fragments.StoragePermissionFragment;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

import java.util.ArrayList;
import java.util.List;

public class MainIntroActivity extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, the base class's setup.
        fullscreen = true;

        super.onCreate(savedInstanceState);
        List pages = new ArrayList<>();

        // INVISIBLE hides the back button but still keeps its space in the layout.
        buttonBack.setVisibility(View.INVISIBLE);


        SimpleSlide.Builder welcomePage = new SimpleSlide.Builder();
        welcomePage.titleRes = R.string.title;
        // The text fields are cleared so the slide uses the resource ids set on the lines before
        // them.
        welcomePage.title = null;
        welcomePage.descriptionRes = R.string.description;
        welcomePage.description = null;
        welcomePage.imageRes = R.drawable.ic_launcher;
        welcomePage.background = R.color.background_material_dark;
        welcomePage.foreground = R.color.white;
        pages.add(welcomePage.build());

        boolean isStoragePermGranted = RecoveryUtils.hasPermissions(MainIntroActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Runtime permissions exist only from Marshmallow, so older versions never get the storage
        // slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isStoragePermGranted) {
            FragmentSlide.Builder permissionsPage = new FragmentSlide.Builder();
            permissionsPage.background = R.color.background_material_dark;
            permissionsPage.foreground = R.color.white;
            permissionsPage.fragment = StoragePermissionFragment.newInstance();
            pages.add(permissionsPage.build());
        }

        FragmentSlide.Builder permissionsPage = new FragmentSlide.Builder();
        permissionsPage.background = R.color.background_material_dark;
        permissionsPage.foreground = R.color.white;
        permissionsPage.fragment = RootRequestFragment.newInstance();
        pages.add(permissionsPage.build());

        // Slides are added in list order, with the root request always last.
        addSlides(pages);
    }

}
