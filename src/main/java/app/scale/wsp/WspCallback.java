/*
 * Marker interface that serves as the WSP decoder's callback type and adds nothing to
 * BleScaleCallback.
 */
package app.scale.wsp;

import app.scale.callback.BleScaleCallback;

public interface WspCallback extends BleScaleCallback {
}
