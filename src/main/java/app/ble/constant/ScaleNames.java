/*
 * Holds a fixed-size list of five scale device names as a shared interface constant.
 */
package app.ble.constant;

import java.util.Arrays;
import java.util.List;

/**
 * description： 设备名称列表
 */
public interface ScaleNames {

    List<String> supportedScaleNames = Arrays.asList("QN-Scale", "QN-Scale1", "QN-S3", "KitchenScale", "QS1");
}
