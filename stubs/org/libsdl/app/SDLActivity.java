// Stand-in for SDL's Java glue, which no registry serves and whose native libraries can't load here:
// it only logs the libraries it would load and the arguments it would hand to the native main.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class SDLActivity extends Activity {

    protected String[] getLibraries() {
        return new String[]{"SDL2", "main"};
    }

    protected String[] getArguments() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SDL", "libraries " + Arrays.toString(getLibraries()));
        Log.i("SDL", "arguments " + Arrays.toString(getArguments()));
    }
}
