package com.xiaomi.metoknlp.devicediscover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyredex.jynews.StubApi;
import com.cyredex.jynews.ui.WelcomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StubApi.reset();
        // one run a process: start again from the first step
        DiscoverManager.getInstance().step = 0;
        DiscoverManager.getInstance().reportBuffer = new ReportBuffer();
    }

    /** This device (192.168.1.5) joins Wi-Fi after the app's start, with the given neighbour table. */
    private void joinWifi(String neighbours) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:00:00:00:00:05");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 192 | 168 << 8 | 1 << 16 | 1 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        File arp = tmp.newFile("arp");
        Files.write(arp.toPath(), ("IP address HW type Flags HW address Mask Device\n" + neighbours).getBytes(StandardCharsets.UTF_8));
        ScanScheduler.arpTable = arp.getPath();

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        NetworkInfo wlan = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wlan).setExtraInfo("\"HomeWiFi\"");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wlan);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void onWifiTheDeviceAndItsNeighboursAreReported() throws Exception {
        // the router, a TV, and this device's own entry
        joinWifi("192.168.1.1 0x1 0x2 aa:bb:cc:00:00:01 * wlan0\n"
                + "192.168.1.20 0x1 0x2 aa:bb:cc:00:00:20 * wlan0\n"
                + "192.168.1.5 0x1 0x2 02:00:00:00:00:05 * wlan0\n");
        StubApi.waitFor(() -> StubApi.table("device_reports").size() == 1);
        JsonObject report = StubApi.table("device_reports").get(0).getAsJsonObject();
        assertEquals("860000000000001", report.get("deviceId").getAsString());
        assertEquals("a1b2c3d4", report.get("primaryId").getAsString());
        assertEquals(ConnectivityManager.TYPE_WIFI, report.get("networkType").getAsInt());
        assertEquals("\"HomeWiFi\"", report.get("networkName").getAsString());
        assertEquals("192.168.1.1", report.get("gatewayAddress").getAsString());
        assertEquals("aa:bb:cc:00:00:01", report.get("gatewayDevice").getAsString());
        // the device itself is no neighbour
        assertEquals(2, report.getAsJsonArray("devices").size());
        assertFalse(report.getAsJsonArray("devices").toString().contains("02:00:00:00:00:05"));

        // the finished report, with the public address the server saw, goes to the app
        StubApi.waitFor(() -> DiscoverManager.getInstance().step == 4);
        assertTrue(ShadowLog.getLogsForTag("DiscoverManager").get(0).msg.contains("\"realIp\":\"127.0.0.1\""));
    }

    @Test
    public void aNetworkOfThisDeviceAloneIsNotReported() throws Exception {
        joinWifi("192.168.1.5 0x1 0x2 02:00:00:00:00:05 * wlan0\n");
        StubApi.waitFor(() -> !Thread.getAllStackTraces().keySet().toString().contains("ScanScheduler"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, DiscoverManager.getInstance().step);
        assertEquals(0, StubApi.table("device_reports").size());
    }
}
