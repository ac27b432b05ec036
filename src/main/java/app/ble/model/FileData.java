/*
 * Holds the data of a config file as public fields: the app identity, the server and default
 * settings, and a list of ModelBean entries. Each ModelBean carries its own model, method and flag
 * values, and isBitSet reads one bit of its bodyIndexFlag.
 */
package app.ble.model;

import java.util.List;

/**
 * description：配置文件中的数据
 */
public class FileData {

    public String appId;

    public int serverType;

    public String packageNameArray;

    public int connectOther;

    public String defaultModel;

    public int  defaultMethod;

    public long defaultIndexFlag;

    public int defaultAddedFlag;

    public long updateTimeStamp;

    public List<ModelBean> models;

    @Override
    public String toString() {
        return "FileData{" +
                "appId='" + appId + '\'' +
                ", serverType=" + serverType +
                ", packageNameArray='" + packageNameArray + '\'' +
                ", connectOther=" + connectOther +
                ", defaultModel='" + defaultModel + '\'' +
                ", defaultMethod=" + defaultMethod +
                ", defaultIndexFlag=" + defaultIndexFlag +
                ", defaultAddedFlag=" + defaultAddedFlag +
                ", updateTimeStamp=" + updateTimeStamp +
                ", models=" + models +
                '}';
    }

    public static class ModelBean {

        public String model;

        public int method;

        public String internalModel;

        /**
         * A 64-bit mask that isBitSet reads one bit at a time.
         */
        public long bodyIndexFlag;

        public int addedIndexFlag;

        /**
         * bodyIndexFlag 的第 index 位是否为 1
         *
         * @return true 为 1   otherwise 为 0
         */
        public boolean isBitSet(int index) {
            // Shifts right by index and keeps the lowest bit. With bodyIndexFlag 5 (binary 101),
            // indexes 0 and 2 give true and index 1 gives false. Java uses only the low six bits
            // of a long shift count, so index 64 acts like 0 and -1 acts like 63.
            return 1 == ((bodyIndexFlag >> index) & 0x1L);
        }

        @Override
        public String toString() {
            return "ModelsBean{" +
                    "model='" + model + '\'' +
                    ", method=" + method +
                    ", internalModel='" + internalModel + '\'' +
                    ", bodyIndexFlag=" + bodyIndexFlag +
                    ", addedIndexFlag=" + addedIndexFlag +
                    '}';
        }
    }


}
