package obvenor.tagking.util;

import android.os.Debug;

public class DeviceUtil {

    /**
     * A run is a debug run while a debugger is attached to it, as Android reports.
     */
    public static boolean isDebug() {
        return Debug.isDebuggerConnected();
    }
}
