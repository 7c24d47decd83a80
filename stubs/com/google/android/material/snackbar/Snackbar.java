// Stand-in for Material's Snackbar: the members that BModActivity.showSnackbar drives.
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.R;

public class Snackbar implements SnackbarManager.Callback {
    public static final int[] SNACKBAR_CONTENT_STYLE_ATTRS = {R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle};
    public final SnackbarManager.Callback managerCallback = this;
    public final FrameLayout view;
    public int duration;
    private final ViewGroup parent;

    public Snackbar(Context context, ViewGroup parent, View content, SnackbarContentLayout contentViewCallback) {
        this.parent = parent;
        view = new FrameLayout(context);
        view.setTag(this); // the manager holds the bar weakly; its view keeps it
        view.setBackgroundColor(0xFF323232);
        view.setLayoutParams(content.getLayoutParams());
        view.addView(content);
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void show() {
        // Adds the bar at once and times out the manager's current record. Material's show()
        // instead asks the manager to queue this bar.
        parent.addView(view);
        SnackbarManager.getInstance().scheduleTimeoutLocked(SnackbarManager.getInstance().currentSnackbar);
    }

    @Override
    public void dismiss(int event) {
        parent.removeView(view);
        SnackbarManager.getInstance().onDismissed(this);
    }
}
