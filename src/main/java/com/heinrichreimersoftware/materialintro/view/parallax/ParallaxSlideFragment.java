/*
 * A fragment that, once its view exists, finds the nearest view in its layout implementing
 * Parallaxable and keeps it in a field.
 */
package com.heinrichreimersoftware.materialintro.view.parallax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import java.util.LinkedList;
import java.util.Queue;

public class ParallaxSlideFragment extends SlideFragment implements Parallaxable {
    @Nullable
    private Parallaxable parallaxable;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Breadth-first search for the first view implementing Parallaxable, starting from the
        // fragment root.
        Queue<View> queue = new LinkedList<>();
        queue.add(view);

        Parallaxable container = null;
        while (!queue.isEmpty()) {
            View current = queue.remove();
            if (current instanceof Parallaxable) {
                container = (Parallaxable) current;
                break;
            } else if (current instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) current;
                // Children are queued last to first, so among siblings at the same depth the later
                // child is checked first. The root itself is checked before any child.
                for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                    queue.add(parent.getChildAt(i));
                }
            }
        }
        // Stays null when no view in the tree implements Parallaxable.
        parallaxable = container;
    }
}
