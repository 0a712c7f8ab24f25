/*
 * Gives a view a long-press hint: its content description appears as a short toast centred on the
 * view horizontally. The toast sits above the view, or below it when the view is near the top of
 * the screen.
 */
package com.heinrichreimersoftware.materialintro.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public final class CheatSheet {
    public static void setup(View item) {
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean shown = false;
                CharSequence text = view.getContentDescription();
                // Without a description the listener returns false, so the long press is not
                // consumed.
                if (!TextUtils.isEmpty(text)) {
                    int[] location = new int[2];
                    Rect frame = new Rect();
                    view.getLocationOnScreen(location);
                    view.getWindowVisibleDisplayFrame(frame);

                    Context context = view.getContext();
                    int width = view.getWidth();
                    int height = view.getHeight();
                    int centerX = location[0] + width / 2;

                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    // 48dp in pixels, for example 96 at density 2.0. It serves both as the
                    // near-top threshold and as the gap left above the view.
                    int statusHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

                    Toast cheatToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

                    // Items close to the top of the screen get the toast below them, others above
                    boolean showBelow = location[1] < statusHeight;
                    if (showBelow) {
                        // Offsets are measured from the top centre: on a 1080-pixel screen, a view
                        // centred at x=950 gets 950 - 540 = 410. Subtracting frame.top turns the
                        // screen position into one inside the visible frame.
                        cheatToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, centerX - screenWidth / 2, location[1] - frame.top + height);
                    } else {
                        cheatToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, centerX - screenWidth / 2, location[1] - frame.top - statusHeight);
                    }
                    cheatToast.show();
                    shown = true;
                }
                return shown;
            }
        });
    }
}
