package com.heinrichreimersoftware.materialintro.b;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for material-intro's simple slide (image, title, description) and its builder,
 * minified as materialintro.b.d and b.d.a_2 (the library is not served here). Written from
 * MainIntroActivity's calls: the builder takes the background colour (a), the colour of the
 * texts (b), the title as text (c) or string (d), the description as text (e) or string (f) and
 * the image (g_3); a() builds the slide.
 */
public class d extends b {

    private d(Page page, int background, int foreground) {
        super(page, background, foreground);
    }

    public static class a_2 {
        public int a;
        public int b;
        public CharSequence c;
        public int d;
        public CharSequence e;
        public int f;
        public int g_3;

        public d a() {
            Bundle args = new Bundle();
            args.putCharSequence("title", c);
            args.putInt("titleRes", d);
            args.putCharSequence("description", e);
            args.putInt("descriptionRes", f);
            args.putInt("image", g_3);
            args.putInt("foreground", b);
            Page page = new Page();
            page.setArguments(args);
            return new d(page, a, b);
        }
    }

    /**
     * The simple slide's page: its image, title and description, centred.
     */
    public static class Page extends com.heinrichreimersoftware.materialintro.a.d {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            LinearLayout page = new LinearLayout(getActivity());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setPadding(32, 32, 32, 32);
            if (args.getInt("image") != 0) {
                ImageView image = new ImageView(getActivity());
                image.setImageResource(args.getInt("image"));
                page.addView(image);
            }
            page.addView(text(args.getCharSequence("title"), args.getInt("titleRes"), 24));
            page.addView(text(args.getCharSequence("description"), args.getInt("descriptionRes"), 16));
            return page;
        }

        private TextView text(CharSequence text, int res, int size) {
            TextView view = new TextView(getActivity());
            view.setText(text != null ? text : res != 0 ? getString(res) : "");
            view.setTextSize(size);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(ContextCompat.getColor(getActivity(), getArguments().getInt("foreground")));
            return view;
        }
    }
}
