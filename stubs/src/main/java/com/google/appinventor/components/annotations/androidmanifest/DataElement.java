// Stand-in for App Inventor's runtime (not served by any registry): only what DeepLink uses.

package com.google.appinventor.components.annotations.androidmanifest;

public @interface DataElement {
    String scheme() default "";
    String host() default "";
    String pathPrefix() default "";
}
