/*
 * Stands in for the uni-app (DCloud) runtime's native plug-in bridge: reads the features registered
 * in assets/dcloud_properties.xml, creates a feature's class by its name (once), calls its onStart,
 * and calls its methods by name with the page's JSON array, as the page does. It is also the page
 * (IWebview): every callback the plug-in sends is kept in callbacks, in the order it came.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureHost implements IWebview {

    /** One callback as the page receives it. */
    public static class Callback {
        public final String id;
        public final String message;
        public final int status;
        public final boolean keepCallback;

        Callback(String id, String message, int status, boolean keepCallback) {
            this.id = id;
            this.message = message;
            this.status = status;
            this.keepCallback = keepCallback;
        }
    }

    public final List<Callback> callbacks = Collections.synchronizedList(new ArrayList<>());
    private final Context context;
    private final Map<String, String> classes = new HashMap<>();
    private final Map<String, StandardFeature> features = new HashMap<>();

    public FeatureHost(Context context) throws Exception {
        this.context = context;
        XmlPullParser parser = Xml.newPullParser();
        try (InputStream in = context.getAssets().open("dcloud_properties.xml")) {
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    classes.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        }
    }

    public void call(String feature, String method, JSONArray args) throws Exception {
        StandardFeature plugin = features.get(feature);
        if (plugin == null) {
            String cls = classes.get(feature);
            if (cls == null) {
                throw new IllegalArgumentException("no feature " + feature + " in dcloud_properties.xml");
            }
            plugin = (StandardFeature) Class.forName(cls).getDeclaredConstructor().newInstance();
            plugin.context = context;
            plugin.onStart(context, new Bundle(), new String[0]);
            features.put(feature, plugin);
        }
        try {
            plugin.getClass().getMethod(method, IWebview.class, JSONArray.class).invoke(plugin, this, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw (Error) e.getCause();
        }
    }

    @Override
    public void callback(String callbackId, String message, int status, boolean keepCallback) {
        callbacks.add(new Callback(callbackId, message, status, keepCallback));
    }
}
