/*
 * Launches an SDL game activity that loads the SDL2, dxvk_d3d9 and main libraries and passes the
 * intent's game path, driver directory and native library directory to native code. Before the
 * base onCreate runs, it writes recent process exit records and current device memory figures to
 * port/last_exit.txt under the game directory, then hands the activity to Entry.show. Both
 * getArguments and saveLastExit read the game extra, so a launch without it gets no arguments and
 * no exit log.
 */
package com.obsafen.usm;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.List;

import org.libsdl.app.SDLActivity;
import org.lorvolin.port135248.Entry;

public class UsmActivity extends SDLActivity {

    @Override
    protected String[] getLibraries() {
        return new String[]{"SDL2", "dxvk_d3d9", "main"};
    }

    @Override
    protected String[] getArguments() {
        String game = getIntent().getStringExtra("game");
        // Without a game path the native side gets an empty argument array rather than a partial
        // one.
        if (game == null) return new String[0];
        String driverDir = getIntent().getStringExtra("driver");
        // A missing driver extra becomes an empty string, so a given game always yields exactly
        // three arguments.
        if (driverDir == null) driverDir = "";
        String nativeLibDir = getApplicationInfo().nativeLibraryDir;
        return new String[]{game, driverDir, nativeLibDir};
    }

    // Exit forensics: persist the previous sessions' process exit reasons into the
    // game's port/ data directory (Android 11+ keeps these records).
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the record is written before the SDL setup starts.
        saveLastExit();
        super.onCreate(savedInstanceState);
        Entry.show(this);
    }

    private void saveLastExit() {
        // getHistoricalProcessExitReasons exists only from API 30, so older devices skip the log
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // A null package means this app's own package, pid 0 means any of its processes, and
            // at most 3 of the most recent records come back.
            List<ApplicationExitInfo> exits =
                am.getHistoricalProcessExitReasons(null, 0, 3);
            String game = getIntent().getStringExtra("game");
            File dir = game != null ? new File(game, "port") : null;
            // The port directory is created even when there are no exit records to write.
            if (dir != null) dir.mkdirs();
            if (exits.isEmpty() || dir == null) return;
            // FileWriter truncates the file, so each launch replaces the previous log.
            try (FileWriter w = new FileWriter(new File(dir, "last_exit.txt"))) {
                for (ApplicationExitInfo e : exits) {
                    // PSS and RSS come in kilobytes, so dividing by 1024 gives whole megabytes,
                    // e.g. 524288 kB prints as 512MB.
                    w.write(new Date(e.getTimestamp()) + ": reason " + reasonName(e.getReason())
                        + " status " + e.getStatus() + " importance " + e.getImportance()
                        + " pss " + e.getPss() / 1024 + "MB rss " + e.getRss() / 1024 + "MB"
                        + " desc " + e.getDescription() + "\n");
                }
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                // MemoryInfo fields are bytes, so dividing by 1024*1024 gives megabytes, e.g.
                // 4294967296 prints as 4096MB.
                w.write("device RAM " + mi.totalMem / (1024 * 1024) + "MB"
                    + ", available now " + mi.availMem / (1024 * 1024) + "MB"
                    + ", low-memory threshold " + mi.threshold / (1024 * 1024) + "MB\n");
            }
        } catch (Exception ignore) { /* forensics are best-effort */ }
    }

    /**
     * Turns an exit reason code into a label; any code not listed prints as its number, e.g. 99
     * becomes "code 99".
     */
    private static String reasonName(int reason) {
        switch (reason) {
            case ApplicationExitInfo.REASON_EXIT_SELF: return "EXIT_SELF";
            case ApplicationExitInfo.REASON_SIGNALED: return "SIGNALED";
            case ApplicationExitInfo.REASON_LOW_MEMORY: return "LOW_MEMORY";
            case ApplicationExitInfo.REASON_CRASH: return "CRASH_JAVA";
            case ApplicationExitInfo.REASON_CRASH_NATIVE: return "CRASH_NATIVE";
            case ApplicationExitInfo.REASON_ANR: return "ANR";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE: return "EXCESSIVE_RESOURCE_USAGE";
            case ApplicationExitInfo.REASON_USER_REQUESTED: return "USER_REQUESTED";
            case ApplicationExitInfo.REASON_OTHER: return "OTHER";
            default: return "code " + reason;
        }
    }
}
