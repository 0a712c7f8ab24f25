package com.heinrichreimersoftware.materialintro.slide;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

/**
 * Stand-in for material-intro's simple slide (image, title, description) and its builder (the
 * library is not served here). Written from MainIntroActivity's calls: the builder takes the
 * background colour, the colour of the texts (foreground), the title as text or string, the
 * description as text or string and the image; build() builds the slide.
 */
public class SimpleSlide extends FragmentSlide {

    private SimpleSlide(Page page, int background, int foreground) {
        super(page, background, foreground);
    }

    public static class Builder {
        public int background;
        public int foreground;
        public CharSequence title;
        public int titleRes;
        public CharSequence description;
        public int descriptionRes;
        public int imageRes;

        public SimpleSlide build() {
            Bundle args = new Bundle();
            args.putCharSequence("title", title);
            args.putInt("titleRes", titleRes);
            args.putCharSequence("description", description);
            args.putInt("descriptionRes", descriptionRes);
            args.putInt("image", imageRes);
            args.putInt("foreground", foreground);
            Page page = new Page();
            page.setArguments(args);
            return new SimpleSlide(page, background, foreground);
        }
    }

    /**
     * The simple slide's page: its image, title and description, centred.
     */
    public static class Page extends SlideFragment {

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
