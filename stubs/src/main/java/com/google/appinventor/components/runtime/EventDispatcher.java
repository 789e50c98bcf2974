// Stand-in for App Inventor's runtime (not served by any registry): only what DeepLink uses.

package com.google.appinventor.components.runtime;

public final class EventDispatcher {
    private EventDispatcher() {}

    /** Hands the event to the screen that holds the component; true when the screen handled it. */
    public static boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
        return component.form.dispatchEvent(component, eventName, args);
    }
}
