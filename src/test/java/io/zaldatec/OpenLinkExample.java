/*
 * Runs one link the way Android would and prints what the app logs. The link is resolved against
 * the app's manifest, and the activity that takes it is started. The one activity that activity
 * starts next, such as Screen1 for a link, is then started with the forwarded intent.
 */
package io.zaldatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Android's part for the link given as -Dlink=..., and prints what the app logs.
 * Run as: mvn -q test -Dtest=OpenLinkExample -Dlink='https://linkhost.example/app/shop?id=7'
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLinkExample {
    @Test
    public void openLink() throws Exception {
        // Sends Robolectric's log to the console so Screen1's event lines are printed.
        ShadowLog.stream = System.out;
        String link = System.getProperty("link", "https://linkhost.example/app/shop?id=7");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // No filter in the manifest takes the link, so nothing is started.
        if (info == null) {
            System.out.println("No activity of the app takes " + link);
            return;
        }
        Activity taker = start(info.activityInfo.name, view);
        // Only the first started intent is followed; the chain stops after two activities.
        Intent next = shadowOf(taker).getNextStartedActivity();
        if (next != null) {
            start(next.getComponent().getClassName(), next);
        }
    }

    /**
     * asSubclass throws ClassCastException if the name is not an Activity; setup() runs create,
     * start and resume.
     */
    private static Activity start(String className, Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + className);
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
    }
}
