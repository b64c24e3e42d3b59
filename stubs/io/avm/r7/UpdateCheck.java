// Stand-in for the update-check library: there is no update server to ask, so it only reads and
// logs the installed version.
package io.avm.r7;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class UpdateCheck {

    public static void run(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            Log.i("UPDATE", "installed " + info.versionName + " (" + info.getLongVersionCode()
                + "), no update server to ask");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
