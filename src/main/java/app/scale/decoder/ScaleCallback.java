/*
 * Adds nothing to BleScaleCallback; decoders cast it to ScaleBleServiceManager.
 */
package app.scale.decoder;

import app.scale.sdk.decoder.BleScaleCallback;

public interface ScaleCallback extends BleScaleCallback {
}
