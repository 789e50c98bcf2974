// Stand-in for App Inventor's runtime (not served by any registry): only what DeepLink uses.

package com.google.appinventor.components.annotations;

public @interface SimpleFunction {
    String description() default "";
}
