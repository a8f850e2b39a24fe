package com.company.ddnsfree.Subnet;

import com.company.ddnsfree.Controller.Device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// Pings every other address of the phone's /24 and reports each host that answers.
public class SubnetDevices {

    private static final int THREADS = 32;
    private static final int TIMEOUT_MS = 500;

    private final String localAddress;
    private final ArrayList<Device> devicesFound = new ArrayList<>();
    private ExecutorService pool;
    private volatile boolean cancelled;

    public interface OnSubnetDeviceFound {
        void onDeviceFound(Device device);

        void onFinished(ArrayList<Device> devicesFound);
    }

    private SubnetDevices(String localAddress) {
        this.localAddress = localAddress;
    }

    // The phone's own site-local IPv4 address.
    public static SubnetDevices fromLocalAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return new SubnetDevices(address.getHostAddress());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No site-local IPv4 address");
    }

    // Returns at once; the pings run on a pool, then onFinished gets every device found.
    public SubnetDevices findDevices(final OnSubnetDeviceFound listener) {
        pool = Executors.newFixedThreadPool(THREADS);
        String prefix = localAddress.substring(0, localAddress.lastIndexOf('.') + 1);
        for (int i = 1; i < 255; i++) {
            final String ip = prefix + i;
            if (!ip.equals(localAddress)) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        ping(ip, listener);
                    }
                });
            }
        }
        pool.shutdown();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pool.awaitTermination(1, TimeUnit.MINUTES) && !cancelled) {
                        listener.onFinished(devicesFound);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        return this;
    }

    public void cancel() {
        cancelled = true;
        pool.shutdownNow();
    }

    private void ping(String ip, OnSubnetDeviceFound listener) {
        try {
            long start = System.nanoTime();
            InetAddress address = InetAddress.getByName(ip);
            if (cancelled || !address.isReachable(TIMEOUT_MS)) {
                return;
            }
            Device device = new Device();
            device.ip = ip;
            device.time = (System.nanoTime() - start) / 1e6f;
            device.hostname = address.getCanonicalHostName();
            device.mac = macFromArpTable(ip);
            // One call at a time: the listener may add to a plain list.
            synchronized (devicesFound) {
                if (!cancelled) {
                    devicesFound.add(device);
                    listener.onDeviceFound(device);
                }
            }
        } catch (IOException e) {
            // Unreachable or interrupted by cancel(): not a device.
        }
    }

    // The MAC of a complete entry (flags with 0x2) of /proc/net/arp, or null.
    private static String macFromArpTable(String ip) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 4 && columns[0].equals(ip) && (Integer.decode(columns[2]) & 0x2) != 0) {
                    return columns[3];
                }
            }
        }
        return null;
    }
}
