package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric, which no registry here serves: starting it with its kits only logs them.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits)
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
    }
}
