package com.company.ddnsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.company.ddnsfree.Controller.Function;
import com.company.ddnsfree.Subnet.SubnetDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchActivityTest {

    @Test
    public void scanListsTheLanSortedFiltersAndOpensLogin() throws Exception {
        final DeviceSearchActivity activity = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.device_search_button).isEnabled());
        // The test LAN has three hosts besides the phone; the scan is over well within 12 s.
        Support.idleUntil(() -> activity.subnetDevices != null && activity.devicesSearchResult.size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(activity.tv_search.getText().toString().matches("Searching: found 3 devices, [1-9]\\d%"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        assertEquals("Found 3 devices", activity.tv_searchResult.getText().toString());
        assertEquals(View.VISIBLE, activity.lv_listDevice.getVisibility());
        assertTrue(activity.cb_hikvision.isChecked());
        assertEquals("10.213.57.64 Dahua, 10.213.57.65 Kbvision", rows(activity));
        activity.cb_all.performClick();
        assertFalse(activity.cb_hikvision.isChecked());
        assertEquals("10.213.57.9 Other, 10.213.57.64 Dahua, 10.213.57.65 Kbvision", rows(activity));
        assertEquals("02:00:00:00:00:09", activity.devicesSearchResult.get(0).mac);

        row(activity, 1).performClick();
        assertEquals("10.213.57.64", startedIp(activity));
        row(activity, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Support.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("10.213.57.9", startedIp(activity));
        assertTrue(activity.findViewById(R.id.device_search_button).isEnabled());

        final SubnetDevices first = activity.subnetDevices;
        activity.findViewById(R.id.device_search_button).performClick();
        assertEquals(View.GONE, activity.lv_listDevice.getVisibility());
        Support.idleUntil(() -> activity.subnetDevices != first);
    }

    @Test
    public void otherBrandAsksAndCancelStaysOnTheList() {
        DeviceSearchActivity activity = Robolectric.buildActivity(DeviceSearchActivity.class).create().get();
        activity.startLoginDevice("10.213.57.9", "Other");
        assertEquals(activity.getString(R.string.l_s1), Support.dialogMessage());
        Support.pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.startLoginDevice("10.213.57.65", "Kbvision");
        assertEquals("10.213.57.65", startedIp(activity));
    }

    @Test
    public void noNetworkOnlyToasts() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DeviceSearchActivity activity = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        assertEquals(app.getString(R.string.l_s4), ShadowToast.getTextOfLatestToast());
        assertNull(activity.subnetDevices);
        assertTrue(activity.findViewById(R.id.device_search_button).isEnabled());
        assertEquals(View.VISIBLE, activity.LN_Search_Device.getVisibility());
    }

    @Test
    public void brandIsTheMacBlockOfTheIeeeRegistry() {
        Function function = new Function();
        assertTrue(function.isDahuaDevice("3C:EF:8C:12:34:56"));
        assertTrue(function.isDahuaDevice("08:ed:ed:00:00:01"));
        assertFalse(function.isDahuaDevice("b4:36:e3:00:00:65"));
        assertTrue(function.isKbvisionDevice("B4:36:E3:00:00:65"));
        assertFalse(function.isKbvisionDevice("3c:ef:8c:00:00:64"));
        assertFalse(function.isDahuaDevice("02:00:00:00:00:09") || function.isKbvisionDevice("02:00:00:00:00:09"));
    }

    private static View row(DeviceSearchActivity activity, int position) {
        return activity.lv_listDevice.getAdapter().getView(position, null, activity.lv_listDevice);
    }

    // Each row's IP and brand as shown.
    private static String rows(DeviceSearchActivity activity) {
        ListAdapter adapter = activity.lv_listDevice.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(activity, i);
            shown.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.tv_ip)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.tv_brand)).getText());
        }
        return shown.toString();
    }

    private static String startedIp(DeviceSearchActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IPLoginActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("ip");
    }
}
