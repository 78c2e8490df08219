// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase.remoteconfig,
// firebase-config, not served here). There is no config server: setDefaultsAsync reads the
// defaults from the app's <defaultsMap> XML resource, fetchAndActivate activates those values, and
// getString returns the active value (else the default, else "").
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String XML_TAG_ENTRY = "entry";
    private static final String XML_TAG_KEY = "key";
    private static final String XML_TAG_VALUE = "value";

    private static final Map<FirebaseApp, FirebaseRemoteConfig> instances = new IdentityHashMap<>();

    private final Context context;
    private FirebaseRemoteConfigSettings settings;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activeValues = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * The instance of the default FirebaseApp, which must have been initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        FirebaseRemoteConfig instance = instances.get(app);
        if (instance == null) {
            instance = new FirebaseRemoteConfig(app.getApplicationContext());
            instances.put(app, instance);
        }
        return instance;
    }

    /**
     * The settings are kept but never read here, so the minimum fetch interval throttles nothing,
     * unlike Firebase, where it limits how often fetches reach the backend.
     */
    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults with the key/value entries of the given XML resource, in the form
     * {@code <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>}.
     */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (XML_TAG_VALUE.equals(tag)) {
                        value = "";
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (XML_TAG_ENTRY.equals(parser.getName())) {
                        if (key != null && value != null) {
                            read.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (XML_TAG_KEY.equals(tag)) {
                        key = parser.getText();
                    } else if (XML_TAG_VALUE.equals(tag)) {
                        value = parser.getText();
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(read);
        return Tasks.forResult(null);
    }

    /**
     * Completes with true when the activated values differ from those active before.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        // No backend is fetched in this stub, unlike Firebase: the activated values are just the
        // defaults, and true means only that they differ from the values active before.
        boolean changed = !activeValues.equals(defaults);
        activeValues.clear();
        activeValues.putAll(defaults);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        if (activeValues.containsKey(key)) {
            return activeValues.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }
}
