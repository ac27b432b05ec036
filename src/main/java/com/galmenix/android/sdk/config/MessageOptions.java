package com.galmenix.android.sdk.config;

/**
 * Host options for the message (card) screen; each flag set to true hides its part.
 */
public class MessageOptions {
    public boolean hideUserCenter;
    public boolean isFilterSummary;
    public boolean isFilterMedicinal;
}
