package com.xiaomi.metoknlp.devicediscover;

/** Message codes of DiscoverManager's handler. */
public class DiscoverManagerCmd {
    /** obj: HashMap of LAN address to hardware address. */
    public static final int PollingFinished = 1;
    public static final int ToReportIp = 2;
    public static final int Report = 3;
}
