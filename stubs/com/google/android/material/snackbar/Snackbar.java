// Stand-in for Material's Snackbar: the members that BModActivity.showSnackbar drives.
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.R;

public class Snackbar implements BaseTransientBottomBar$c {
    public static final int[] r = {R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle};
    public final BaseTransientBottomBar$c m = this;
    public final FrameLayout c_3;
    public int e;
    private final ViewGroup parent;

    public Snackbar(Context context, ViewGroup parent, View content, SnackbarContentLayout contentViewCallback) {
        this.parent = parent;
        c_3 = new FrameLayout(context);
        c_3.setTag(this); // g_2 holds the bar weakly: its view keeps it while shown
        c_3.setBackgroundColor(0xFF323232);
        c_3.setLayoutParams(content.getLayoutParams());
        c_3.addView(content);
    }

    public int h() {
        return e;
    }

    @Override
    public void a() {
        parent.addView(c_3);
        g_2.b().d(g_2.b().c);
    }

    @Override
    public void b(int event) {
        parent.removeView(c_3);
        g_2.b().onDismissed(this);
    }
}
