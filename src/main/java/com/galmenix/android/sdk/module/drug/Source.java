package com.galmenix.android.sdk.module.drug;

/**
 * Who supplies a drug card's drugs.
 */
public class Source {
    public static final String ELE = "ele";

    /**
     * A null source is not Ele; no exception is thrown.
     */
    public static boolean isEle(String source) {
        return ELE.equals(source);
    }
}
