package app.scale.protocol;

public class CommandData {
    /**
     * A sequence of -1 means none has been assigned yet; payload and uuid start as null.
     */
    public int sequence = -1;
    public byte[] payload;
    public String uuid;
}
