package com.galmenix.android.sdk.base.model;

import java.io.Serializable;

/**
 * The result of a request whose answer carries no data.
 */
public class HHEmptyModel implements Serializable {
}
