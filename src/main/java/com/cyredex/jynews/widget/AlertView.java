/*
 * Builds a bottom-sheet date picker in code and lays it as an overlay over the activity's content
 * view. Wheel positions map to values by offset: the year is startYear plus the year position, and
 * month and day are their positions plus one. Changing the year or month rebuilds the day list to
 * match that month's length. show and dismiss add and remove the overlay with slide animations,
 * and a dismissing flag keeps a second dismissal from starting while the first is animating.
 */
package com.cyredex.jynews.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyredex.jynews.widget.LoopView.LoopView;
import com.cyredex.jynews.widget.LoopView.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A date picker that slides up from the bottom of the activity: year, month and day wheels,
 * 取消 and 确定; 确定 answers "yyyy年MM月dd日" to the listener.
 */
public class AlertView {
    private final Activity activity;
    private final int startYear;
    private final OnConfirmeListener listener;
    private final FrameLayout root;
    private final LinearLayout panel;
    private final LoopView year, month, day;
    /**
     * Set from the start of the exit animation until show resets it, so repeated taps on the
     * backdrop or the buttons start only one exit.
     */
    private boolean dismissing;

    public AlertView(String title, Context context, int startYear, int endYear, OnConfirmeListener listener) {
        // The context must be an Activity, since the overlay goes into its window's content view;
        // any other context fails this cast.
        this.activity = (Activity) context;
        this.startYear = startYear;
        this.listener = listener;
        root = new FrameLayout(context);
        // A translucent black backdrop; because it is clickable, a tap anywhere outside the panel
        // dismisses the picker.
        root.setBackgroundColor(0x60000000);
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Making the panel clickable stops taps on it from falling through to the backdrop's
        // dismiss.
        panel.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("取消", Gravity.START | Gravity.CENTER_VERTICAL, false));
        TextView tvTitle = button(title, Gravity.CENTER, false);
        tvTitle.setTextColor(Color.BLACK);
        // The title is built like a button to share its layout, then its listener is removed so
        // tapping it neither confirms nor dismisses.
        tvTitle.setOnClickListener(null);
        bar.addView(tvTitle);
        bar.addView(button("确定", Gravity.END | Gravity.CENTER_VERTICAL, true));
        panel.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        year = wheel(wheels, numbers(startYear, endYear, "年"));
        month = wheel(wheels, numbers(1, 12, "月"));
        day = wheel(wheels, numbers(1, 31, "日"));
        panel.addView(wheels);
        // Starts on 1990 when the range holds it: for 1950 to 2020 the position is 40. An end year
        // before 1990 starts on the last year, and a start year after 1990 gives a negative offset
        // that is clamped to 0.
        year.setCurrentPosition(Math.max(0, Math.min(1990, endYear) - startYear));
        OnItemSelectedListener fixDays = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(LoopView sender) {
                updateDays();
            }
        };
        year.setListener(fixDays);
        month.setListener(fixDays);
        // Called once here so the day wheel matches the initial year and month before any
        // selection is made.
        updateDays();

        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView button(String text, int gravity, final boolean confirm) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(0xFF3A8EE6);
        tv.setGravity(gravity);
        // 14 dp converted to pixels, for example 42 px at density 3; zero width with weight 1
        // gives each of the three bar items an equal share.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirm) {
                    // For example, startYear 1950 with positions 40, 1 and 4 yields "1990年02月05日".
                    listener.result(String.format(Locale.CHINA, "%d年%02d月%02d日",
                            startYear + year.getSelectedItem(), month.getSelectedItem() + 1, day.getSelectedItem() + 1));
                }
                dismiss();
            }
        });
        return tv;
    }

    private LoopView wheel(LinearLayout parent, List<String> items) {
        LoopView lv = new LoopView(activity);
        lv.setItems(items);
        parent.addView(lv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return lv;
    }

    private static List<String> numbers(int from, int to, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(i + unit);
        return list;
    }

    /** Gives the day wheel as many days as the chosen month has. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields so only year, month and day are set; Calendar months
        // are zero-based, so the month position is passed as it is. For February 2000
        // getActualMaximum gives 29, and for February 1990 it gives 28.
        c.clear();
        c.set(startYear + year.getSelectedItem(), month.getSelectedItem(), 1);
        day.setItems(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public void show() {
        // A second show while the overlay is attached does nothing.
        if (root.getParent() != null) return;
        dismissing = false;
        decor().addView(root);
        panel.startAnimation(AnimationUtils.loadAnimation(activity, AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    public void dismiss() {
        if (dismissing || root.getParent() == null) return;
        dismissing = true;
        Animation out = AnimationUtils.loadAnimation(activity, AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted rather than done inside the callback, so the view tree is
                // not changed while it is still dispatching the animation end.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        decor().removeView(root);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panel.startAnimation(out);
    }
}
