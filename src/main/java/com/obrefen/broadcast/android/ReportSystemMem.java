package com.obrefen.broadcast.android;

/** Memory figures of BroadcastReport.getSysteminfo, as text. */
public class ReportSystemMem {
    /** Total RAM in MiB. */
    public String mStrMemory;
    /** Percentage of RAM still available. */
    public String mStrMemUsage;
}
