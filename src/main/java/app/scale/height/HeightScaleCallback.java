package app.scale.height;

import app.scale.base.decode.BleScaleCallback;

/**
 * 描述：身高体重称的回调
 */

public interface HeightScaleCallback extends BleScaleCallback {

}
