/*
 * Base for the app object: on construction it registers itself with ActivityHolder and hands its
 * name and version properties to AppInfo. Properties come from setProperties or, on first lookup,
 * from the bridge activity. Opening a URL and exiting both act on the activity held by
 * ActivityHolder, and they do nothing when none is held.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.javaground.android.AndroidBridgeActivity;

import java.util.Map;

public abstract class AppBase {
    private Map properties;

    public AppBase() {
        ActivityHolder.bind(this);
        AppInfo.setInfo(this.getProperty("MIDlet-Name"), this.getProperty("MIDlet-Version"));
    }

    public final void setProperties(final Map properties) {
        this.properties = properties;
    }

    public final String getProperty(final String s) {
        if (s == null) {
            throw new NullPointerException("The key must not be null");
        }
        // The constructor's own lookups run before setProperties can be called, so they always
        // take this fallback.
        if (this.properties == null) {
            this.properties = AndroidBridgeActivity.j();
        }
        return (String) this.properties.get(s);
    }

    public final boolean openUrl(final String s) {
        final Activity activity = ActivityHolder.getActivity();
        if (activity != null) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s)));
        }
        return false;
    }

    public abstract void destroyApp(final boolean unconditional);

    public abstract void onStart();

    public abstract void onStop();

    public final void exitApp() {
        final Activity activity = ActivityHolder.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
