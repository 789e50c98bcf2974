/*
 * Robolectric tests that follow a view link from the manifest to the app's handlers. They check
 * which links the package manager routes to DeepLink.DeepLinkActivity, how that activity hands a
 * link to Screen1, and what DeepLink1 reports at launch. They also cover how GetQueryParameter
 * picks values and how the domain and scheme properties shape created links. screen() builds a
 * fresh screen for each case, and screenLog() reads the event lines that screen wrote.
 */
package io.zaldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import io.zaldatec.sologames951.lankeshmatka.Manifest;
import io.zaldatec.sologames951.lankeshmatka.Screen1;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * The query holds an encoded '&' (%26), so decoding can be told apart from splitting: q must
     * come back as "fish&chips", not "fish".
     */
    private static final String URL = "https://linkhost.example/app/search?q=fish%26chips&page=2";

    /**
     * setup() runs create, start and resume, so Screen1.onCreate has made DeepLink1 before the
     * test reads it.
     */
    private static Screen1 screen(Intent intent) {
        return Robolectric.buildActivity(Screen1.class, intent).setup().get();
    }

    /**
     * Screen1's dispatchEvent logs each DeepLink1 event under this tag, so an empty list means no
     * event reached the screen.
     */
    private static List<String> screenLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Screen1")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Builds the same browsable view intent a browser sends and returns the matching activity's
     * class name, or null when no filter in the app takes it.
     */
    private static String resolve(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        return info == null ? null : info.activityInfo.name;
    }

    @Test
    public void manifestRoutesOnlyTheFilteredLinksAndDeclaresThePermission() throws Exception {
        // Accepted links: http or https, with or without www, under /app/, and the linkhost scheme
        // with host app.
        for (String link : new String[] {URL, "http://linkhost.example/app/", "https://www.linkhost.example/app/x",
                "http://www.linkhost.example/app/x?a=1", "linkhost://app/home"}) {
            assertEquals(link, DeepLink.DeepLinkActivity.class.getName(), resolve(link));
        }
        // Rejected links: another host, a path outside /app/, and the custom scheme with another
        // host.
        for (String link : new String[] {"https://other.example/app/x", "https://linkhost.example/shop/x",
                "linkhost://other/home"}) {
            assertNull(link, resolve(link));
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // getPermissionInfo throws NameNotFoundException for an undeclared permission, which is
        // why the test declares throws Exception.
        assertEquals(Manifest.permission.C2D_MESSAGE, pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).name);
    }

    @Test
    public void deepLinkActivityForwardsTheLinkToTheLauncherScreen() {
        DeepLink.DeepLinkActivity activity = Robolectric.buildActivity(DeepLink.DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(URL))).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Screen1.class.getName(), next.getComponent().getClassName());
        // The link travels in this extra wrapped in double quotes.
        assertEquals("\"" + URL + "\"", next.getStringExtra("APP_INVENTOR_START"));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking checks that both flags are set while allowing any others.
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(activity.isFinishing());

        // A view intent with no data starts nothing, but the activity still finishes.
        activity = Robolectric.buildActivity(DeepLink.DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW))
                .setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenReceivesTheLinkAtLaunch() {
        DeepLink deepLink = screen(new Intent().putExtra("APP_INVENTOR_START", "\"" + URL + "\"")).DeepLink1;
        // Arguments are full link, scheme, host, path and the raw query, which is still encoded
        // here.
        assertEquals(List.of("DeepLinkReceived [" + URL + ", https, linkhost.example, /app/search, "
                + "q=fish%26chips&page=2]"), screenLog());
        assertEquals(URL, deepLink.LastDeepLink());
        assertEquals("/app/search", deepLink.LastPath());
        assertEquals("fish&chips", deepLink.GetQueryParameter(deepLink.LastQueryString(), "q"));
        assertTrue(deepLink.IsDeepLinkLaunch());

        deepLink.ClearDeepLink();
        // Concatenation gives "" only if all three are empty; a null would add the text "null".
        assertEquals("", deepLink.LastDeepLink() + deepLink.LastPath() + deepLink.LastQueryString());
        assertFalse(deepLink.IsDeepLinkLaunch());

        // Clearing drops the first screen's event so only the plain launch is checked.
        ShadowLog.clear();
        assertFalse(screen(new Intent()).DeepLink1.IsDeepLinkLaunch());
        assertEquals(List.of(), screenLog());
    }

    @Test
    public void getQueryParameterTakesTheFirstFullPairAndDecodesItsValue() {
        DeepLink deepLink = screen(new Intent()).DeepLink1;
        // "flag" has no '=' and is skipped; id takes its first value 1; t splits at the first '='
        // only; n is percent-decoded.
        String query = "flag&id=1&t=a=b&id=2&n=a%20b%26c";
        assertEquals("1", deepLink.GetQueryParameter(query, "id"));
        assertEquals("a=b", deepLink.GetQueryParameter(query, "t"));
        assertEquals("a b&c", deepLink.GetQueryParameter(query, "n"));
        assertEquals("", deepLink.GetQueryParameter(query, "flag"));
        // An empty query or an empty name gives "" rather than null.
        assertEquals("", deepLink.GetQueryParameter("", "id"));
        assertEquals("", deepLink.GetQueryParameter(query, ""));
    }

    @Test
    public void propertiesShapeTheShareLinks() {
        DeepLink deepLink = screen(new Intent()).DeepLink1;
        assertEquals("linkhost.example linkhost /app/",
                deepLink.WebsiteDomain() + " " + deepLink.URLScheme() + " " + deepLink.PathPrefix());
        deepLink.WebsiteDomain("shop.example");
        deepLink.URLScheme("shop");
        deepLink.PathPrefix("/p/");
        assertEquals("/p/", deepLink.PathPrefix());
        // https and WebsiteDomain are used, and "?query" is appended only when the query is
        // non-empty; PathPrefix is not added.
        assertEquals("https://shop.example/products?id=1", deepLink.CreateDeepLink("/products", "id=1"));
        // A missing leading slash is added, and an empty query adds no '?'.
        assertEquals("https://shop.example/products", deepLink.CreateDeepLink("products", ""));
        assertEquals("shop://open/home", deepLink.CreateCustomSchemeLink("open", "home"));
        // A null host falls back to "app", and the path's leading slash is not doubled.
        assertEquals("shop://app/home", deepLink.CreateCustomSchemeLink(null, "/home"));
    }
}
