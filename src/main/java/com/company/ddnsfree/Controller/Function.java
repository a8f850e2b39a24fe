package com.company.ddnsfree.Controller;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Function {

    // MAC blocks (first three octets) that the IEEE registry gives to "Zhejiang Dahua Technology
    // Co., Ltd." and to "KBVISION GROUP".
    private static final List<String> DAHUA = Arrays.asList(
            "08:ed:ed", "6c:1c:71", "74:c9:29", "24:52:6a", "e0:50:8b", "90:02:a9", "fc:5f:49",
            "5c:f5:1a", "a0:bd:1d", "9c:14:63", "bc:32:5f", "38:af:29", "c4:aa:c4", "4c:11:bf",
            "14:a7:8b", "8c:e9:b4", "3c:ef:8c", "b4:4c:3b", "c0:39:5a", "e4:24:6c", "fc:b6:9d",
            "3c:e3:6b", "f4:b1:c2", "d4:43:0e");
    private static final List<String> KBVISION = Arrays.asList("b4:36:e3");

    public boolean isDahuaDevice(String mac) {
        return DAHUA.contains(block(mac));
    }

    public boolean isKbvisionDevice(String mac) {
        return KBVISION.contains(block(mac));
    }

    // The first three octets of a MAC written xx:xx:xx:xx:xx:xx, in lower case.
    private String block(String mac) {
        return mac.substring(0, 8).toLowerCase(Locale.ROOT);
    }
}
