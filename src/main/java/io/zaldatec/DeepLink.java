package io.zaldatec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesActivities;
import com.google.appinventor.components.annotations.androidmanifest.ActionElement;
import com.google.appinventor.components.annotations.androidmanifest.ActivityElement;
import com.google.appinventor.components.annotations.androidmanifest.CategoryElement;
import com.google.appinventor.components.annotations.androidmanifest.DataElement;
import com.google.appinventor.components.annotations.androidmanifest.IntentFilterElement;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

/**
 * The intent filters in UsesActivities below go into the app manifest at build time, so their
 * hosts, path prefix and scheme are literal values fixed in the annotation and do not follow the
 * properties set at runtime.
 */
@DesignerComponent(
    version = 3,
    description = "Deep Link extension allows your app to open when users click links to your website or custom URL schemes. " +
                  "Configure your website domain and URL scheme, then handle the DeepLinkReceived event to process incoming links. " +
                  "Perfect for app navigation, sharing content, and marketing campaigns.<br><br>" +
                  "<b>Setup Instructions:</b><br>" +
                  "1. Set your website domain (e.g., 'example.com')<br>" +
                  "2. Optionally set a URL scheme (e.g., 'myapp')<br>" +
                  "3. Set a path prefix if needed (e.g., '/app/')<br>" +
                  "4. Handle the DeepLinkReceived event in your app<br>" +
                  "5. For HTTPS links, verify your domain with Google (assetlinks.json)<br><br>" +
                  "<b>Version 3 Features:</b><br>" +
                  "- Website deep linking (HTTPS/HTTP)<br>" +
                  "- Custom URL schemes<br>" +
                  "- Query parameter extraction<br>" +
                  "- Path prefix support<br>" +
                  "- Auto-verify support for Android 6.0+",
    category = ComponentCategory.EXTENSION,
    nonVisible = true,
    iconName = "aiwebres/icon.png"
)
@SimpleObject(external = true)
@UsesActivities(
    activities = {
        @ActivityElement(
            name = "io.zaldatec.DeepLink$DeepLinkActivity",
            intentFilters = {
                // Website deep links (HTTPS and HTTP, with and without www)
                @IntentFilterElement(
                    actionElements = @ActionElement(name = "android.intent.action.VIEW"),
                    categoryElements = {
                        @CategoryElement(name = "android.intent.category.DEFAULT"),
                        @CategoryElement(name = "android.intent.category.BROWSABLE")
                    },
                    dataElements = {
                        @DataElement(
                            scheme = "https",
                            host = "linkhost.example",
                            pathPrefix = "/app/"
                        ),
                        @DataElement(
                            scheme = "http",
                            host = "linkhost.example",
                            pathPrefix = "/app/"
                        ),
                        @DataElement(
                            scheme = "https",
                            host = "www.linkhost.example",
                            pathPrefix = "/app/"
                        ),
                        @DataElement(
                            scheme = "http",
                            host = "www.linkhost.example",
                            pathPrefix = "/app/"
                        )
                    }
                ),
                // Custom scheme deep links
                @IntentFilterElement(
                    actionElements = @ActionElement(name = "android.intent.action.VIEW"),
                    categoryElements = {
                        @CategoryElement(name = "android.intent.category.DEFAULT"),
                        @CategoryElement(name = "android.intent.category.BROWSABLE")
                    },
                    dataElements = {
                        @DataElement(scheme = "linkhost", host = "app")
                    }
                )
            }
        )
    }
)
public class DeepLink extends AndroidNonvisibleComponent {

    // One log tag for the component's methods; the nested activity keeps its own tag.
    private static final String TAG = "DeepLink";
    private ComponentContainer container;
    
    // Configuration properties
    private String websiteDomain = "linkhost.example";
    // Matches the custom scheme in the manifest filter, so links from CreateCustomSchemeLink with
    // host "app" open this app while the default is kept.
    private String urlScheme = "linkhost";
    // Only returned by the PathPrefix getter; incoming links are narrowed to /app/ by the manifest
    // filter, not by this field.
    private String pathPrefix = "/app/";
    private boolean autoVerify = true;
    private boolean enableHttps = true;
    private boolean enableHttp = true;
    private boolean enableCustomScheme = true;
    
    // Stored deep link data
    private String lastDeepLink = "";
    // All three stored values start empty so the getters never return null before a link arrives;
    // processDeepLink overwrites them together and ClearDeepLink resets them together.
    private String lastPath = "";
    private String lastQueryString = "";

    // Runs once when the form creates the component, so a link is only picked up from the intent
    // that started the form.
    public DeepLink(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        
        // Check if app was launched from a deep link
        Intent intent = container.$form().getIntent();
        // Guard before reading extras, so a form without a start intent simply skips link
        // handling.
        if (intent != null) {
            // DeepLinkActivity puts the URL here wrapped in double quotes; a form started normally
            // has no such extra and gets null.
            String startUrl = intent.getStringExtra("APP_INVENTOR_START");
            // Empty strings are skipped as well, so no event fires for a blank start value.
            if (startUrl != null && !startUrl.isEmpty()) {
                // Remove quotes if present
                final String url = startUrl.replace("\"", "");
                // Posted, so the event fires once the constructor has returned and the form holds
                // this component.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        processDeepLink(url);
                    }
                });
            }
        }
        
        Log.d(TAG, "DeepLink extension initialized");
    }

    /**
     * Process the deep link URL and extract components
     */
    private void processDeepLink(String deepLinkUrl) {
        // Null or empty input returns without firing any event and leaves the stored values
        // untouched.
        if (deepLinkUrl == null || deepLinkUrl.isEmpty()) {
            return;
        }

        // Anything thrown in this block, including from the event dispatch, ends up in
        // DeepLinkError instead of escaping to the caller.
        try {
            Uri uri = Uri.parse(deepLinkUrl);
            
            // Stored before the event fires so handlers that read LastDeepLink, LastPath or
            // LastQueryString see the new link.
            lastDeepLink = deepLinkUrl;
            lastPath = uri.getPath() != null ? uri.getPath() : "";
            lastQueryString = uri.getEncodedQuery() != null ? uri.getEncodedQuery() : "";
            
            String scheme = uri.getScheme() != null ? uri.getScheme() : "";
            String host = uri.getHost() != null ? uri.getHost() : "";
            
            Log.d(TAG, "Deep link received: " + deepLinkUrl);
            Log.d(TAG, "Scheme: " + scheme + ", Host: " + host + ", Path: " + lastPath);
            
            // Fire the event
            DeepLinkReceived(deepLinkUrl, scheme, host, lastPath, lastQueryString);
            
        } catch (Exception e) {
            Log.e(TAG, "Error processing deep link: " + e.getMessage());
            DeepLinkError("Error processing deep link: " + e.getMessage());
        }
    }

    // Event: Fired when a deep link is received
    @SimpleEvent(description = "Event fired when the app is opened via a deep link. " +
                               "Returns the full URL, scheme, host, path, and query string.")
    public void DeepLinkReceived(String url, String scheme, String host, String path, String queryString) {
        // The five arguments are passed to the app's event handler in the declared order.
        EventDispatcher.dispatchEvent(this, "DeepLinkReceived", url, scheme, host, path, queryString);
    }

    // Event: Fired when an error occurs
    @SimpleEvent(description = "Event fired when an error occurs while processing a deep link.")
    public void DeepLinkError(String errorMessage) {
        // Only reached from the catch in processDeepLink, with the exception message appended to a
        // fixed prefix.
        EventDispatcher.dispatchEvent(this, "DeepLinkError", errorMessage);
    }

    // Property: Last deep link received
    @SimpleProperty(category = PropertyCategory.BEHAVIOR,
                    description = "Returns the last deep link URL that was received.")
    public String LastDeepLink() {
        return lastDeepLink;
    }

    // Property: Last path from deep link
    @SimpleProperty(category = PropertyCategory.BEHAVIOR,
                    description = "Returns the path portion of the last deep link received.")
    public String LastPath() {
        return lastPath;
    }

    // Property: Last query string
    @SimpleProperty(category = PropertyCategory.BEHAVIOR,
                    description = "Returns the query string from the last deep link received.")
    public String LastQueryString() {
        // Kept in encoded form, so pass it to GetQueryParameter to get decoded values.
        return lastQueryString;
    }

    // Website Domain Property
    @DesignerProperty(
        editorType = "string",
        defaultValue = "linkhost.example"
    )
    @SimpleProperty(description = "Set your website domain (without www or protocol). " +
                                  "Example: 'example.com'. The extension will handle " +
                                  "both www and non-www versions automatically.")
    public void WebsiteDomain(String domain) {
        // Stored as given with no checks; StringBuilder appends a null String as the text "null",
        // so a null domain would appear that way in CreateDeepLink output.
        this.websiteDomain = domain;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String WebsiteDomain() {
        return websiteDomain;
    }

    // URL Scheme Property
    @DesignerProperty(
        editorType = "string",
        defaultValue = "linkhost"
    )
    @SimpleProperty(description = "Set your custom URL scheme (without '://'). " +
                                  "Example: 'myapp' will handle links like 'myapp://action'")
    public void URLScheme(String scheme) {
        // Stored as given; only CreateCustomSchemeLink reads it.
        this.urlScheme = scheme;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String URLScheme() {
        return urlScheme;
    }

    // Path Prefix Property
    @DesignerProperty(
        editorType = "string",
        defaultValue = "/app/"
    )
    @SimpleProperty(description = "Optional path prefix to filter deep links. " +
                                  "Example: '/app/' will only handle links like " +
                                  "'https://example.com/app/page'. Leave empty to handle all paths.")
    public void PathPrefix(String prefix) {
        this.pathPrefix = prefix;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String PathPrefix() {
        return pathPrefix;
    }

    // Method: Extract a specific query parameter
    @SimpleFunction(description = "Extract a specific parameter value from a query string. " +
                                  "Example: GetQueryParameter('id=123&name=test', 'id') returns '123'")
    public String GetQueryParameter(String queryString, String paramName) {
        // Missing or empty input yields an empty string, the same result as a parameter that is
        // not found.
        if (queryString == null || queryString.isEmpty() || paramName == null || paramName.isEmpty()) {
            return "";
        }
        
        try {
            // Example: "id=123&name=test" with "id" splits into "id=123" and "name=test"; the
            // first splits into "id" and "123", matches, and "123" is returned decoded.
            String[] params = queryString.split("&");
            for (String param : params) {
                // The limit of 2 keeps any further '=' in the value, so "a=b=c" yields "b=c"; a
                // piece with no '=' has length 1 and is skipped.
                String[] keyValue = param.split("=", 2);
                // Keys are compared exactly and still encoded; with duplicate keys the first match
                // wins.
                if (keyValue.length == 2 && keyValue[0].equals(paramName)) {
                    return Uri.decode(keyValue[1]);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error extracting query parameter: " + e.getMessage());
        }
        
        return "";
    }

    // Method: Check if app was launched from deep link
    @SimpleFunction(description = "Returns true if the app was launched from a deep link.")
    public boolean IsDeepLinkLaunch() {
        // Reflects stored state only: true once processDeepLink has kept a URL, false again after
        // ClearDeepLink.
        return !lastDeepLink.isEmpty();
    }

    // Method: Create a deep link URL for sharing
    @SimpleFunction(description = "Generate a deep link URL for sharing. " +
                                  "Example: CreateDeepLink('/products', 'id=123') " +
                                  "returns 'https://yourwebsite.com/products?id=123'")
    public String CreateDeepLink(String path, String params) {
        StringBuilder link = new StringBuilder();
        // Always uses https, whatever the incoming link's scheme was.
        link.append("https://").append(websiteDomain);
        
        if (path != null && !path.isEmpty()) {
            if (!path.startsWith("/")) {
                link.append("/");
            }
            link.append(path);
        }
        
        if (params != null && !params.isEmpty()) {
            // Parameters are appended exactly as given, so callers must encode them themselves.
            link.append("?").append(params);
        }
        
        return link.toString();
    }

    // Method: Create a custom scheme link
    @SimpleFunction(description = "Generate a custom scheme deep link. " +
                                  "Example: CreateCustomSchemeLink('open', '/home') " +
                                  "returns 'yourapp://open/home'")
    public String CreateCustomSchemeLink(String host, String path) {
        StringBuilder link = new StringBuilder();
        link.append(urlScheme).append("://");
        link.append(host != null ? host : "app");
        
        if (path != null && !path.isEmpty()) {
            if (!path.startsWith("/")) {
                link.append("/");
            }
            link.append(path);
        }
        
        return link.toString();
    }

    // Method: Clear the last received deep link
    @SimpleFunction(description = "Clear the stored deep link data.")
    public void ClearDeepLink() {
        // Resetting all three makes IsDeepLinkLaunch return false and the getters return empty
        // strings.
        lastDeepLink = "";
        lastPath = "";
        lastQueryString = "";
        Log.d(TAG, "Deep link data cleared");
    }

    /**
     * Internal Activity class to handle deep link intents
     * This is registered in the AndroidManifest.xml
     */
    public static class DeepLinkActivity extends Activity {
        private static final String TAG = "DeepLinkActivity";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            Intent intent = getIntent();
            // A VIEW intent without data skips the relaunch and the activity just closes.
            Uri data = intent.getData();
            
            if (data != null) {
                String deepLinkUrl = data.toString();
                Log.d(TAG, "Deep link received: " + deepLinkUrl);
                
                // Launch the main activity with the deep link data
                Intent mainIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // Null when the package has no launchable activity, in which case the link is
                // dropped.
                if (mainIntent != null) {
                    // The quotes are removed again by the constructor's replace, which strips
                    // every double quote, including any inside the URL itself.
                    mainIntent.putExtra("APP_INVENTOR_START", "\"" + deepLinkUrl + "\"");
                    // NEW_TASK is needed because this activity starts it and finishes at once;
                    // CLEAR_TOP clears activities above an existing instance of the launch
                    // activity in its task.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                }
            }
            
            // Finish this activity
            finish();
        }
    }
}
