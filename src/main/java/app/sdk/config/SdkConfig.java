/*
 * Process-wide static configuration, filled by applyConfig from a parsed config file; the initial
 * defaults apply until the first call. findModel looks up a device's internal model among the
 * stored models and falls back to a bean built from the current defaults.
 */
package app.sdk.config;

import app.ble.model.FileData;
import app.ble.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SdkConfig {

    public static int connectOther;
    public static String defaultModel = "Scale";
    public static int defaultMethod = 4;
    public static long defaultIndexFlag = 7L;
    public static int defaultAddedFlag;
    public static long updateTimeStamp;
    public static String appId;

    /**
     * Final and cleared and refilled in place, so anyone holding a reference always sees the
     * current models.
     */
    public static final List<FileData.ModelBean> models = new ArrayList<>();

    public static FileData.ModelBean createDefaultModel() {
        FileData.ModelBean bean = new FileData.ModelBean();
        bean.internalModel = "0000";
        bean.bodyIndexFlag = defaultIndexFlag;
        bean.model = defaultModel;
        bean.method = defaultMethod;
        bean.addedIndexFlag = defaultAddedFlag;
        return bean;
    }

    /**
     * Linear search where the first match wins. A miss returns a new default bean with
     * internalModel "0000", so callers never receive null.
     */
    public static FileData.ModelBean findModel(String internalModel) {
        for (FileData.ModelBean modelBean : models) {
            if (modelBean.internalModel.equals(internalModel)) {
                Logger2.info("QNFileDataUtils", "getTargetDeviceData--" + "ddName:" + modelBean.model + "dd:" + modelBean.method + "internalModel:" + modelBean.internalModel + "bodyFlag:" + modelBean.bodyIndexFlag);
                return modelBean;
            }
        }
        return createDefaultModel();
    }

    public static void applyConfig(FileData data) {
        SdkConfig.appId = data.appId;
        SdkConfig.connectOther = data.connectOther;
        SdkConfig.defaultModel = data.defaultModel;
        SdkConfig.defaultMethod = data.defaultMethod;
        SdkConfig.defaultIndexFlag = data.defaultIndexFlag;
        SdkConfig.defaultAddedFlag = data.defaultAddedFlag;
        SdkConfig.updateTimeStamp = data.updateTimeStamp;
        // The list is cleared even when the file has no models, so every lookup then falls back to
        // the default bean.
        SdkConfig.models.clear();
        if (data.models != null && !data.models.isEmpty()) {
            SdkConfig.models.addAll(data.models);
        }
    }
}
