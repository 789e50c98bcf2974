// Stand-in for App Inventor's runtime (not served by any registry): only what DeepLink uses.

package com.google.appinventor.components.runtime;

import android.app.Activity;

/** A screen: the activity that holds components and handles their events. */
public abstract class Form extends Activity implements ComponentContainer {
    @Override
    public Form $form() {
        return this;
    }

    public abstract boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object[] args);
}
