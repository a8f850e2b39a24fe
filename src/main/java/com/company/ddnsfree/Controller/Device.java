package com.company.ddnsfree.Controller;

// A host found on the LAN by the subnet scan.
public class Device {
    public String ip;
    public String hostname;
    public String mac;
    public String port;
    // How long the host took to answer the ping, in milliseconds.
    public float time;
}
