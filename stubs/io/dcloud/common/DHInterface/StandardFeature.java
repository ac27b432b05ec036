/*
 * Stands in for the uni-app (DCloud) runtime's io.dcloud.common.DHInterface.StandardFeature: the
 * base class of a native plug-in. FeatureHost creates the plug-in, hands it the app's context and
 * calls onStart.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public abstract class StandardFeature {

    Context context;

    public void onStart(Context context, Bundle bundle, String[] args) {
    }

    public Context getDPluginContext() {
        return context;
    }
}
