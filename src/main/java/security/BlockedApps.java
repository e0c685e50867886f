/*
 * Pure constant data with no logic. Any entry added to one array needs its partner at the same
 * index in the other, or the pairing by index breaks.
 */
package security;

/**
 * Network sniffing and app patching tools that Splash refuses to run beside. packages[i] and
 * names[i] describe the same app.
 */
public final class BlockedApps {
    /**
     * Paid or renamed editions of a tool have their own package names, so each one gets its own
     * entry here.
     */
    public static final String[] packages = {
            "com.guoshi.httpcanary",
            "com.guoshi.httpcanary.premium",
            "app.greyshirts.sslcapture",
            "com.minhui.networkcapture",
            "com.minhui.networkcapture.pro",
            "com.emanuelef.remote_capture",
            "jp.co.taosoftware.android.packetcapture",
            "com.egorovandreyrm.pcapremote",
            "com.packagesniffer.frtparlak",
            "com.chelpus.lackypatch",
            "com.dimonvideo.luckypatcher",
            "com.android.vending.billing.InAppBillingService.LUCK",
            "de.robv.android.xposed.installer"
    };

    /**
     * Names may repeat: three packages share one label, so a name does not identify a single
     * package.
     */
    public static final String[] names = {
            "HttpCanary",
            "HttpCanary Premium",
            "Packet Capture",
            "Network Capture",
            "Network Capture Pro",
            "PCAPdroid",
            "tPacketCapture",
            "PCAP Remote",
            "Package Sniffer",
            "Lucky Patcher",
            "Lucky Patcher",
            "Lucky Patcher",
            "Xposed Installer"
    };
}
