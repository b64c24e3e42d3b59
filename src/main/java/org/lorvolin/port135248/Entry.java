/*
 * Forces the process and the activity resources to English, calls UpdateCheck.run with any
 * RuntimeException logged instead of thrown, then polls on the main looper until the window has
 * focus before showing the toast. The static shown flag is shared by every call in the process.
 */
package org.lorvolin.port135248;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import io.avm.r7.UpdateCheck;

import java.util.Locale;

/**
 * Forces the English locale, runs the update check and shows a one-time toast
 * once the activity window has focus, retrying up to 20 times before giving up.
 */
public final class Entry {
    private static boolean shown;

    public static void show(Activity activity) {
        Locale.setDefault(Locale.ENGLISH);
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        try { UpdateCheck.run(activity); } catch (RuntimeException e) { android.util.Log.w("AV-PORT-135248", "Update check unavailable", e); }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            // Each runnable keeps its own count: the first check comes at 700 ms, then up to 20
            // retries 250 ms apart, so the last try is at about 5.7 s.
            int attempts;
            @Override public void run() {
                if (shown || activity.isFinishing() || activity.isDestroyed()) return;
                if (!activity.hasWindowFocus()) {
                    if (attempts++ < 20) {
                        handler.postDelayed(this, 250);
                    }
                    return;
                }
                android.widget.Toast.makeText(activity, "PORTAL.EXAMPLE", android.widget.Toast.LENGTH_LONG).show();
                shown = true;
                android.util.Log.i("AV-PORT-135248", "ready");
            }
        }, 700);
    }
}
