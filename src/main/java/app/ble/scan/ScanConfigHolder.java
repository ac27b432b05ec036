/*
 * Holds one shared, mutable scan config that readers must handle as possibly null.
 */
package app.ble.scan;

import com.dravanex.qnble.scanner.ScanConfig;

public class ScanConfigHolder {

    public ScanConfig scanConfig;

    public static class Holder {
        public static ScanConfigHolder INSTANCE = new ScanConfigHolder();
    }
}
