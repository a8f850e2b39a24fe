package com.company.ddnsfree.Subnet;

// Declared by DeviceSearchActivity and never used there.
public class PortScan {
}
