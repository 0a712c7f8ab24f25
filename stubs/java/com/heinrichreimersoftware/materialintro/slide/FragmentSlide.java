package com.heinrichreimersoftware.materialintro.slide;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

/**
 * Stand-in for material-intro's fragment slide and its builder (the library is not served here).
 * Written from MainIntroActivity's calls: the builder takes the slide's fragment, its background
 * colour and the colour of what is drawn on it (foreground); build() builds the slide.
 */
public class FragmentSlide {
    public final SlideFragment fragment;
    public final int background;
    public final int foreground;

    protected FragmentSlide(SlideFragment fragment, int background, int foreground) {
        this.fragment = fragment;
        this.background = background;
        this.foreground = foreground;
    }

    public static class Builder {
        public SlideFragment fragment;
        public int background;
        public int foreground;

        public FragmentSlide build() {
            return new FragmentSlide(fragment, background, foreground);
        }
    }
}
