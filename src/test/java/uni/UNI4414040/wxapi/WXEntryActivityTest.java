/*
 * Checks that the entry activity is declared exported in the app's package, which Android requires
 * for another app to start it. It also checks that the activity, started with that explicit
 * intent, is already finishing after setup.
 */
package uni.UNI4414040.wxapi;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void theShareCallbackResolvesAndFinishes() {
        Intent intent = new Intent().setComponent(new ComponentName("uni.UNI4414040", "uni.UNI4414040.wxapi.WXEntryActivity"));
        // resolveActivity gives null when the manifest does not declare the activity, so the next
        // line fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue(info.activityInfo.exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }
}
