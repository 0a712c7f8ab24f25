/*
 * Builds and shows three themed SimpleDialog prompts, each using the light style when ThemeManager
 * reports theme 0 and the default style otherwise. The reboot prompt wires its two buttons to
 * RecoveryUtils calls. The warning and confirm prompts run caller-supplied Runnables, skipping
 * null ones, and then dismiss themselves. Every method is static and builds a new dialog on each
 * call, which it shows straight away.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.content.Context;
import android.view.View;

import com.evnonor.soft.twrpmanager.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

public final class DialogHelper {
    public static void showRebootConfirm(final Context context) {
        // Pick the dialog style that matches the current theme and create the SimpleDialog with it.
        boolean isLight = (ThemeManager.getInstance().getCurrentTheme() == 0) ? true : false;
        // Theme 0 counts as light, and any other theme value falls back to the default
        // SimpleDialog style.
        final SimpleDialog dialog = new SimpleDialog(context, isLight ? R.style.SimpleDialogLight : R.style.SimpleDialog);
        // Assign the properties of the dialog prompt.
        dialog.message("Are you sure you want to reboot to recovery and complete specified actions?")
                .positiveAction("OK")
                .negativeAction("Cancel");

        // Assign listener - rebooting recovery
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception is printed and swallowed, and this listener never cancels or
                    // dismisses the dialog.
                    RecoveryUtils.rebootRecovery(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Assign listener - removing the recovery script and canceling the dialog
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    RecoveryUtils.removeRecoveryScript();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even when removing the script threw, so Cancel always closes the
                // prompt.
                dialog.cancel();
            }
        });
        // Finally, display the dialog prompt
        dialog.show();
    }

    /**
     * Shows a one-button prompt whose body comes from the string resource stringResId and whose
     * button text is actionText.
     */
    public static void showWarningDialog(final Context context, String actionText, int stringResId, final Runnable action) {

        // Get the theme and init simple dialog
        boolean isLight = (ThemeManager.getInstance().getCurrentTheme() == 0) ? true : false;
        final SimpleDialog dialog = new SimpleDialog(context, isLight ? R.style.SimpleDialogLight : R.style.SimpleDialog);
        dialog.message(stringResId)
                .positiveAction(actionText)
                .title("WARNING")
                .positiveActionClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The action runs before dismiss, so if it throws, dismiss is not
                                // reached.
                                if (action != null) action.run();
                                dialog.dismiss();
                            }
                        });
        dialog.show();
    }

    /**
     * Two-button prompt with a plain-string message, where each button runs its own Runnable when
     * non-null and then dismisses. With null for both Runnables, the buttons only close the
     * dialog.
     */
    public static void showConfirmDialog(final Context context, String actionPos, String actionNeg, String message, final Runnable actionPositive, final Runnable actionNegative) {

        // Get theme and init simple dialog
        boolean isLight = (ThemeManager.getInstance().getCurrentTheme() == 0) ? true : false;
        final SimpleDialog dialog = new SimpleDialog(context, isLight ? R.style.SimpleDialogLight : R.style.SimpleDialog);
        dialog.message(message)
                .positiveAction(actionPos)
                .negativeAction(actionNeg)
                .negativeActionClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (actionNegative != null) actionNegative.run();
                                dialog.dismiss();
                            }
                        })
                .positiveActionClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (actionPositive != null) actionPositive.run();
                                dialog.dismiss();
                            }
                        });
        dialog.show();
    }
}
