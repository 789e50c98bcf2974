// Stand-in for the screen that App Inventor builds for an app with a DeepLink component on it.

package io.zaldatec.sologames951.lankeshmatka;

import android.os.Bundle;
import android.util.Log;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Form;

import io.zaldatec.DeepLink;

import java.util.Arrays;

public class Screen1 extends Form {
    private static final String TAG = "Screen1";
    public DeepLink DeepLink1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLink1 = new DeepLink(this);
    }

    // The app's handlers for DeepLinkReceived and DeepLinkError: they log the event and its arguments.
    // As in App Inventor, a component's events reach them only once the screen holds it under its name.
    @Override
    public boolean dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object[] args) {
        if (component != DeepLink1) {
            return false;
        }
        Log.i(TAG, eventName + " " + Arrays.toString(args));
        return true;
    }
}
