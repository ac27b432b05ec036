/*
 * Holds a protocol version number, which WspDecoderImpl sets from the scale configuration.
 */
package app.scale.protocol;

public class ProtocolConfig {
    public int version;

    public void checkVersion( int version) {
    }
    
    public void setVersion(int version) {
        this.version = version;
    }
}
