package com.obrefen.broadcast.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import sdk.report.ReportCenter;

/**
 * The surface of a broadcast (publishing) stream; its report centre measures the upload rate.
 */
public class BroadcastView extends SurfaceView {
    private final ReportCenter reportCenter = new ReportCenter();

    public BroadcastView(Context context) {
        super(context);
    }

    public BroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportCenter getInfoReportCtx() {
        return reportCenter;
    }
}
