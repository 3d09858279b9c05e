package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

/**
 * Reads the LAN neighbours this device knows (the ARP table) on a worker thread and hands them to
 * the handler as PollingFinished with a HashMap of address to hardware address.
 */
public class ScanScheduler {
    /** Where the system keeps the table. */
    static String arpTable = "/proc/net/arp";

    public static void schedule(Context context, final Handler handler, final int delayMs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    return;
                }
                HashMap<String, String> devices = new HashMap<>();
                try (BufferedReader in = new BufferedReader(new FileReader(arpTable))) {
                    in.readLine(); // column titles
                    String line;
                    while ((line = in.readLine()) != null) {
                        String[] cols = line.trim().split("\\s+");
                        if (cols.length >= 4 && !"00:00:00:00:00:00".equals(cols[3])) {
                            devices.put(cols[0], cols[3]);
                        }
                    }
                } catch (Exception e) {
                    // no table readable: nothing found
                }
                handler.sendMessage(Message.obtain(handler, DiscoverManagerCmd.PollingFinished, devices));
            }
        }, "ScanScheduler").start();
    }
}
