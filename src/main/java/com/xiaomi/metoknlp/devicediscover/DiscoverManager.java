package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.metoknlp.AppReporter;
import com.xiaomi.metoknlp.SdkConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one discovery run, moved along by advanceState from step 0 to step 4.
 */
public class DiscoverManager {

    private static DiscoverManager instance;
    private Context context;
    private ReportCallback reportCallback;
    private NetworkMonitor networkMonitor;
    private static String baseUrl;

    RealIpTask realIpTask;
    Object lock = new Object();
    int step = 0;

    ReportBuffer reportBuffer = new ReportBuffer();
    Handler handler = new MainHandler(this);

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static DiscoverManager getInstance() {
        if (instance == null) {
            instance = new DiscoverManager();
        }
        return instance;
    }

    /**
     * Handles polling results. The map is changed in place: the local address entry is removed.
     */
    private void applyServerIps(HashMap ptSrvMap) {
        if (ptSrvMap == null) {
            return;
        }

        String gatewayAddress = DeviceIdUtil.getGatewayAddress(context);
        if (reportBuffer != null && gatewayAddress != null) {
            reportBuffer.setGatewayAddress(gatewayAddress);
            if (ptSrvMap.containsKey(gatewayAddress)) {
                String gatewayDevice = (String) ptSrvMap.get(gatewayAddress);
                reportBuffer.setGatewayDevice(gatewayDevice);
            }
        }

        // the local entry is not reported as a discovered device
        String localAddress = DeviceIdUtil.getLocalAddress(context);
        // Removal comes before the size check, so a map holding only the local entry does not
        // advance the state.
        if (localAddress != null && ptSrvMap.containsKey(localAddress)) {
            ptSrvMap.remove(localAddress);
        }

        if (reportBuffer != null && ptSrvMap.size() > 0) {
            reportBuffer.setDevices(new ArrayList(ptSrvMap.values()));
            advanceState();
        }

    }

    private void startPolling() {
        ScanScheduler.schedule(context, handler, 0);
    }

    /**
     * All three identifiers must be non-null or nothing is written to the buffer. reportCallback
     * is set in init, so init must run first.
     */
    private void reportDeviceInfo() {
        String imei = DeviceIdUtil.getDeviceId(context);
        String macAddress = DeviceIdUtil.getIdentifier(context, 2);
        String androidId = DeviceIdUtil.getIdentifier(context, 1);
        if (imei != null &&
                macAddress != null &&
                androidId != null &&
                reportBuffer != null) {
            reportBuffer
                    .setModel(Build.MODEL)
                    .setSystemVersion(com.xiaomi.metoknlp.info.DeviceInfo.getSystemVersion())
                    .setDeviceId(imei)
                    .setSecondaryId(macAddress)
                    .setPrimaryId(androidId)
                    .setNetworkType(reportCallback.getNetworkType())
                    .setNetworkName(reportCallback.getNetworkName());
        }
    }

    /**
     * Called from step 1 after step is set to 2, so this call goes straight on to step 3 and
     * issues the real IP request.
     */
    private void advanceOnce() {
        advanceState();
    }

    /**
     * Reports only at step 4. The context given to init must be an AppReporter, or the cast fails.
     */
    private void reportFinalState() {
        if (step == 4 && reportBuffer != null) {
            String jsnStr = reportBuffer.build().toJson().toString();
            ((AppReporter) context).report(jsnStr);
        }
    }

    private void fetchRealIp() {
        realIpTask = new RealIpTask(this);
        // Read from config on every fetch; "/api/v2/realip" is appended to it.
        baseUrl = SdkConfig.getInstance().getServerUrl();
        StringBuffer finalUrl = new StringBuffer(baseUrl).append("/api/v2/realip");
        realIpTask.execute(finalUrl.toString());
    }

    /**
     * Must run before advanceState, which uses both context and reportCallback.
     */
    public void init(Context context) {
        this.context = context;

        reportCallback = new ReportCallback(this);

        networkMonitor = new NetworkMonitor(context);
        networkMonitor.start();
        networkMonitor.setCallback(reportCallback);
    }

    /**
     * After this, init must run again before device info is collected, since reportCallback is
     * null.
     */
    public void release() {
        if (networkMonitor != null) {
            networkMonitor.stop();
            networkMonitor.release();
            networkMonitor = null;
        }
        reportCallback = null;
    }

    // Steps: 0 device info and polling, 1 advance, 2 real ip request, 3 final report
    void advanceState() {
        // When the SDK is disabled, step stays unchanged and a later call resumes from it.
        if (!SdkConfig.getInstance().isEnabled()) {
            return;
        }

        // Each case sets step before doing its work, so a call made during that work goes on to
        // the next case. Step 4 and above do nothing and step is never reset, so an instance
        // reports at most once.
        switch (step) {
            case 0:
                step = 1;
                reportDeviceInfo();
                if (reportBuffer != null) {
                    startPolling();
                }
                break;
            case 1:
                step = 2;
                advanceOnce();
                break;
            case 2:
                step = 3;
                fetchRealIp();
                break;
            case 3:
                step = 4;
                // Relies on realIpTask having been set by fetchRealIp in step 2.
                realIpTask.cancel(true);
                realIpTask = null;
                reportFinalState();
                break;
            default:
                break;
        }
    }

    public void pause() {
        if (networkMonitor != null) {
            networkMonitor.pause();
        }
    }

    // ++++++++++++++++++++ 静态内部类 ++++++++++++++++++++
    private static class MainHandler extends Handler {
        /**
         * Weak reference so queued messages don't keep the manager alive; messages arriving after
         * it is collected are dropped.
         */
        private final WeakReference<DiscoverManager> mManager;

        public MainHandler(DiscoverManager manager) {
            mManager = new WeakReference<DiscoverManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoverManager manager = mManager.get();
            switch (msg.what) {
                case DiscoverManagerCmd.PollingFinished:
                    if (manager != null) {
                        manager.applyServerIps((HashMap) msg.obj);
                    }
                    break;
                case DiscoverManagerCmd.ToReportIp:
                    break;
                case DiscoverManagerCmd.Report:
                    break;
            }

        }
    }
}
