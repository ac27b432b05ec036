package app.scale.event;

import java.util.Date;

/**
 * Plain holder for one stored scale record. All fields are public and set without checks.
 */
public class StoredScaleData {
    public double weight;
    public boolean stable;
    public int source;
    public Date measureTime;
    public int index;
    public int kind;
    public String text;
}
