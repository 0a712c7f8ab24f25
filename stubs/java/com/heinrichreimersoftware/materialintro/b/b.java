package com.heinrichreimersoftware.materialintro.b;

/**
 * Stand-in for material-intro's fragment slide and its builder, minified as materialintro.b.b and
 * b.b.a_2 (the library is not served here). Written from MainIntroActivity's calls: the builder
 * takes the slide's fragment (a), its background colour (b) and the colour of what is drawn on it
 * (c); a() builds the slide.
 */
public class b {
    public final com.heinrichreimersoftware.materialintro.a.d fragment;
    public final int background;
    public final int foreground;

    protected b(com.heinrichreimersoftware.materialintro.a.d fragment, int background, int foreground) {
        this.fragment = fragment;
        this.background = background;
        this.foreground = foreground;
    }

    public static class a_2 {
        public com.heinrichreimersoftware.materialintro.a.d a;
        public int b;
        public int c;

        public b a() {
            return new b(a, b, c);
        }
    }
}
