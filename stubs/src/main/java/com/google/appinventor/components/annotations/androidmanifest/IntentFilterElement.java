// Stand-in for App Inventor's runtime (not served by any registry): only what DeepLink uses.

package com.google.appinventor.components.annotations.androidmanifest;

public @interface IntentFilterElement {
    ActionElement[] actionElements() default {};
    CategoryElement[] categoryElements() default {};
    DataElement[] dataElements() default {};
}
