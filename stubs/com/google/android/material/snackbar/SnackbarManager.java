// Stand-in for Material's snackbar manager: one bar at a time, each timed out, then the next.
package com.google.android.material.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    private static final SnackbarManager INSTANCE = new SnackbarManager();
    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        synchronized (lock) {
            return cancelSnackbarLocked((SnackbarRecord) message.obj, 2);
        }
    });
    public SnackbarRecord currentSnackbar;
    public SnackbarRecord nextSnackbar;

    public static SnackbarManager getInstance() {
        return INSTANCE;
    }

    public boolean isCurrentSnackbarLocked(Callback callback) {
        return currentSnackbar != null && currentSnackbar.callback.get() == callback;
    }

    public void scheduleTimeoutLocked(SnackbarRecord record) {
        handler.removeCallbacksAndMessages(record);
        // Only -1 gets 1500 ms here; every other duration, including indefinite, gets 2750 ms.
        // Material never times out an indefinite bar.
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), record.duration == -1 ? 1500 : 2750);
    }

    public boolean cancelSnackbarLocked(SnackbarRecord record, int event) {
        Callback callback = record.callback.get();
        if (callback == null) return false;
        handler.removeCallbacksAndMessages(record);
        callback.dismiss(event);
        return true;
    }

    void onDismissed(Callback callback) {
        if (!isCurrentSnackbarLocked(callback)) return;
        currentSnackbar = nextSnackbar;
        nextSnackbar = null;
        Callback next = currentSnackbar == null ? null : currentSnackbar.callback.get();
        if (next != null) next.show();
        else currentSnackbar = null;
    }

    public static class SnackbarRecord {
        public final WeakReference<Callback> callback;
        public int duration;

        public SnackbarRecord(int duration, Callback callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }
    }

    public interface Callback {
        void show();

        void dismiss(int event);
    }
}
