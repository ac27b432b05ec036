/*
 * Plain holder for one stored scale record; DataListener.onGetStoredScale delivers these records
 * in lists.
 */
package app.scale.event;

import java.util.Date;

public class StoredScaleData {
    public double weight;
    public boolean stable;
    public int resistance50;
    public Date measureTime;
    public int resistance500;
    public int heartRate;
    public String mac;
}
