package com.heinrichreimersoftware.materialintro.a;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for material-intro's intro screen, minified as materialintro.a.b (the library is not
 * served here). Written from the app's calls (MainIntroActivity): c_3, set before onCreate, makes
 * the intro fullscreen; b_3 is the back button; a(List) takes the slides (b.d, b.b) and shows them
 * one at a time. The slide's fragment (a.d) says by a() whether the user may go on; going on from
 * the last slide ends the intro.
 */
public class b extends AppCompatActivity {
    protected boolean c_3;
    protected Button b_3;
    private Button next;
    private LinearLayout root;
    private FrameLayout frame;
    private final List<com.heinrichreimersoftware.materialintro.b.b> slides = new ArrayList<>();
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (c_3) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        frame = new FrameLayout(this);
        frame.setId(View.generateViewId());
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        b_3 = new Button(this);
        b_3.setText("Back");
        b_3.setContentDescription("Back");
        b_3.setOnClickListener(new View.OnClickListener() {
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
        b_3.setBackgroundColor(0);
        next.setBackgroundColor(0);
        com.heinrichreimersoftware.materialintro.c.b.a(b_3);
        com.heinrichreimersoftware.materialintro.c.b.a(next);
        bar.addView(b_3, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        setContentView(root);
    }

    /**
     * The slides, in order; the first one shows.
     */
    public void a(List slides) {
        this.slides.clear();
        for (Object slide : slides) {
            this.slides.add((com.heinrichreimersoftware.materialintro.b.b) slide);
        }
        show(0);
    }

    private void show(int index) {
        position = index;
        com.heinrichreimersoftware.materialintro.b.b slide = slides.get(index);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.background));
        next.setTextColor(ContextCompat.getColor(this, slide.foreground));
        b_3.setTextColor(ContextCompat.getColor(this, slide.foreground));
        getSupportFragmentManager().beginTransaction().replace(frame.getId(), slide.fragment).commitNow();
        refresh();
    }

    /**
     * Next is offered only while the slide lets the user go on; on the last slide it ends the intro.
     */
    void refresh() {
        next.setText(position == slides.size() - 1 ? "Done" : "Next");
        next.setEnabled(slides.get(position).fragment.a());
        next.setAlpha(next.isEnabled() ? 1f : 0.4f);
        b_3.setEnabled(position > 0);
    }

    void goOn() {
        if (!slides.get(position).fragment.a()) {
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
