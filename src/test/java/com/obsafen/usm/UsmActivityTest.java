/*
 * Robolectric tests that start UsmActivity from the package's launch intent, with optional "game"
 * and "driver" extras, and check what it gives SDL and what it writes under the game path. They
 * cover the library list and argument array, the port folder and its exit log, the forced English
 * locale, and a toast that appears once, only after window focus. Each test uses a fresh temporary
 * folder as the game path, and setUp first clears Entry's static "shown" flag.
 */
package com.obsafen.usm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lorvolin.port135248.Entry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsmActivityTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private String game;

    @Before
    public void setUp() throws Exception {
        game = temp.getRoot().getPath();
        // setBoolean with a null receiver works only on a static field. Resetting it here means a
        // toast shown in one test cannot hide the toast that a later test expects.
        Field shown = Entry.class.getDeclaredField("shown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
    }

    /**
     * A null argument leaves that extra out of the intent, so tests can exercise missing extras.
     * setup() takes the activity through create, start and resume.
     */
    private ActivityController<UsmActivity> launch(String game, String driver) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.obsafen.usm");
        if (game != null) intent.putExtra("game", game);
        if (driver != null) intent.putExtra("driver", driver);
        return Robolectric.buildActivity(UsmActivity.class, intent).setup();
    }

    /**
     * Advances the paused main looper's clock, running any delayed posts that fall due within the
     * given number of seconds.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void launchHandsSdlTheGameDriverAndLibraryFolder() {
        // Set before launch because the test expects this directory as the third argument.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/data/app/usm/lib";
        UsmActivity activity = launch(game, "/drivers/turnip").get();
        assertEquals("USM", activity.getTitle().toString());
        assertArrayEquals(new String[]{"SDL2", "dxvk_d3d9", "main"}, activity.getLibraries());
        assertArrayEquals(new String[]{game, "/drivers/turnip", "/data/app/usm/lib"}, activity.getArguments());
        // The port folder is expected even when there are no earlier exits, but last_exit.txt is
        // then absent.
        assertTrue(new File(game, "port").isDirectory());
        assertFalse(new File(game, "port/last_exit.txt").exists());
    }

    @Test
    public void missingExtrasGiveEmptyDriverOrNoArguments() {
        // A missing driver becomes an empty string at index 1, while a missing game yields no
        // arguments at all.
        assertEquals("", launch(game, null).get().getArguments()[1]);
        assertEquals(0, launch(null, "/drivers/turnip").get().getArguments().length);
    }

    @Test
    public void launchSavesEarlierExitsIntoPortFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A known reason constant is expected by name (CRASH_NATIVE), while the unknown code 99 is
        // expected as "code 99".
        shadowOf(am).addApplicationExitInfo("com.obsafen.usm", 1, ApplicationExitInfo.REASON_CRASH_NATIVE, 11);
        shadowOf(am).addApplicationExitInfo("com.obsafen.usm", 2, 99, 0);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Shifting by 20 multiplies by 1048576, so 4096L << 20 bytes is reported as 4096MB. The
        // same holds for 1024 and 256.
        mi.totalMem = 4096L << 20;
        mi.availMem = 1024L << 20;
        mi.threshold = 256L << 20;
        shadowOf(am).setMemoryInfo(mi);
        launch(game, null);
        List<String> lines = Files.readAllLines(new File(game, "port/last_exit.txt").toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.stream().anyMatch(l -> l.contains("reason CRASH_NATIVE status 11")));
        assertTrue(lines.stream().anyMatch(l -> l.contains("reason code 99 status 0")));
        assertEquals("device RAM 4096MB, available now 1024MB, low-memory threshold 256MB", lines.get(2));
    }

    @Test
    public void entryForcesEnglishAndToastsOnceAfterFocus() {
        // Setting German first shows that launching replaces the default locale rather than
        // leaving it as it was.
        Locale.setDefault(Locale.GERMAN);
        ActivityController<UsmActivity> controller = launch(game, null);
        assertEquals(Locale.ENGLISH, Locale.getDefault());
        assertEquals(Locale.ENGLISH, controller.get().getResources().getConfiguration().getLocales().get(0));
        idle(1);
        // No toast after a second without focus, so the toast waits for focus.
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.windowFocusChanged(true);
        idle(1);
        assertEquals("PORTAL.EXAMPLE", ShadowToast.getTextOfLatestToast());
        // A second launch that also gains focus must not add a toast, leaving the count at 1.
        launch(game, null).windowFocusChanged(true);
        idle(1);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void entryGivesUpWithoutFocus() {
        ActivityController<UsmActivity> controller = launch(game, null);
        // Six seconds pass without focus, and focus gained afterwards no longer produces the
        // toast.
        idle(6);
        controller.windowFocusChanged(true);
        idle(1);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
