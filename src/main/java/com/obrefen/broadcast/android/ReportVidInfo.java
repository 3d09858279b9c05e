package com.obrefen.broadcast.android;

/**
 * Marks a stream config that BroadcastReport could read and check; it carries no values.
 */
public class ReportVidInfo {
}
