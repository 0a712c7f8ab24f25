package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.slide.FragmentSlide;
import com.heinrichreimersoftware.materialintro.util.CheatSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for material-intro's intro screen (the library is not served here). Written from the
 * app's calls (MainIntroActivity): fullscreen, set before onCreate, makes the intro fullscreen;
 * buttonBack is the back button; addSlides(List) takes the slides (SimpleSlide, FragmentSlide) and
 * shows them one at a time. The slide's fragment (SlideFragment) says by canGoForward() whether the
 * user may go on; going on from the last slide ends the intro.
 */
public class IntroActivity extends AppCompatActivity {
    protected boolean fullscreen;
    protected Button buttonBack;
    private Button next;
    private LinearLayout root;
    private FrameLayout frame;
    private final List<FragmentSlide> slides = new ArrayList<>();
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        // There is no pager, so slides cannot be swiped, unlike material-intro, which pages them
        // in a swipeable pager.
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        frame = new FrameLayout(this);
        frame.setId(View.generateViewId());
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        buttonBack = new Button(this);
        buttonBack.setText("Back");
        buttonBack.setContentDescription("Back");
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0) {
                    show(position - 1);
                }
            }
        });
        next = new Button(this);
        next.setContentDescription("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
        buttonBack.setBackgroundColor(0);
        next.setBackgroundColor(0);
        CheatSheet.setup(buttonBack);
        CheatSheet.setup(next);
        bar.addView(buttonBack, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        setContentView(root);
    }

    /**
     * The slides, in order; the first one shows.
     */
    public void addSlides(List slides) {
        // Replaces any earlier slides; material-intro's addSlides adds to them.
        this.slides.clear();
        for (Object slide : slides) {
            this.slides.add((FragmentSlide) slide);
        }
        show(0);
    }

    private void show(int index) {
        position = index;
        FragmentSlide slide = slides.get(index);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.background));
        next.setTextColor(ContextCompat.getColor(this, slide.foreground));
        buttonBack.setTextColor(ContextCompat.getColor(this, slide.foreground));
        getSupportFragmentManager().beginTransaction().replace(frame.getId(), slide.fragment).commitNow();
        refresh();
    }

    /**
     * Next is offered only while the slide lets the user go on; on the last slide it ends the intro.
     */
    void refresh() {
        next.setText(position == slides.size() - 1 ? "Done" : "Next");
        next.setEnabled(slides.get(position).fragment.canGoForward());
        next.setAlpha(next.isEnabled() ? 1f : 0.4f);
        buttonBack.setEnabled(position > 0);
    }

    void goOn() {
        if (!slides.get(position).fragment.canGoForward()) {
            return;
        }
        if (position + 1 < slides.size()) {
            show(position + 1);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
