// Stand-in for App Inventor's runtime (not served by any registry): only what DeepLink uses.

package com.google.appinventor.components.annotations;

import com.google.appinventor.components.annotations.androidmanifest.ActivityElement;

public @interface UsesActivities {
    ActivityElement[] activities();
}
