/*
 * Checks the launcher entry: the package's launch intent resolves to IntroActivity, which on setup
 * starts MainActivity and finishes itself.
 */
package obvenor.tagking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void launchStartsCrashReportingAndAdsThenOpensMainActivityAndFinishes() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("obvenor.tagking");
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The Fabric and MobileAds classes in this build only log when they are started, so a log
        // line under each tag is how the test sees that IntroActivity initialized them.
        assertFalse(ShadowLog.getLogsForTag("Fabric").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("MobileAds").isEmpty());
    }
}
