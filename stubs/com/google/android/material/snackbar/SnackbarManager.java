// Stand-in for Material's snackbar manager: one bar at a time, each timed out, then the next.
package com.google.android.material.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class g_2 {
    private static final g_2 INSTANCE = new g_2();
    public final Object a = new Object();
    public final Handler b = new Handler(Looper.getMainLooper(), message -> {
        synchronized (a) {
            return a((c) message.obj, 2);
        }
    });
    public c c;
    public c d;

    public static g_2 b() {
        return INSTANCE;
    }

    public boolean c(b_2 callback) {
        return c != null && c.a.get() == callback;
    }

    public void d(c record) {
        b.removeCallbacksAndMessages(record);
        b.sendMessageDelayed(Message.obtain(b, 0, record), record.b == -1 ? 1500 : 2750);
    }

    public boolean a(c record, int event) {
        b_2 callback = record.a.get();
        if (callback == null) return false;
        b.removeCallbacksAndMessages(record);
        callback.b(event);
        return true;
    }

    void onDismissed(b_2 callback) {
        if (!c(callback)) return;
        c = d;
        d = null;
        b_2 next = c == null ? null : c.a.get();
        if (next != null) next.a();
        else c = null;
    }

    public static class c {
        public final WeakReference<b_2> a;
        public int b;

        public c(int duration, b_2 callback) {
            a = new WeakReference<>(callback);
            b = duration;
        }
    }

    public interface b_2 {
        void a();

        void b(int event);
    }
}
