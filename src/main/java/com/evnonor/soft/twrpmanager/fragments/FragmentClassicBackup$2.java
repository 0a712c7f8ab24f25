package com.evnonor.soft.twrpmanager.fragments;

import android.content.SharedPreferences;

import com.evnonor.soft.twrpmanager.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Dialog builder bound to one backup fragment; pressing the negative button records that the
 * backup message was dismissed, while the positive button only closes the dialog.
 */
class FragmentClassicBackup$2
  extends SimpleDialog.Builder
{
  final ClassicBackupFragment fragment;

  FragmentClassicBackup$2(ClassicBackupFragment paramFragmentClassicBackup)
  {
    super(R.style.SimpleDialogLight);
    fragment = paramFragmentClassicBackup;
  }
  
  @Override
  public void onNegativeActionClicked(DialogFragment paramDialogFragment)
  {
    // Mode 0 is MODE_PRIVATE; the preferences file is named after the package, so the flag is
    // shared app-wide.
    SharedPreferences.Editor localEditor = fragment.getActivity().getSharedPreferences(fragment.getActivity().getPackageName(), 0).edit();
    localEditor.putString("backupmessage", "checked");
    // apply() writes asynchronously, so the dialog closes without waiting on disk.
    localEditor.apply();
    super.onNegativeActionClicked(paramDialogFragment);
  }
  
  @Override
  public void onPositiveActionClicked(DialogFragment paramDialogFragment)
  {
    super.onPositiveActionClicked(paramDialogFragment);
  }
}
