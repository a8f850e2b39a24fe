package com.company.ddnsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DDNSSettingsTest {

    private static final String CAMERA = "http://admin:secret@10.213.57.64:80/cgi-bin/configManager.cgi?action=setConfig";

    @Test
    public void settingWritesTheCameraAndCountsItOnTheBackend() throws Exception {
        String key = "set-" + UUID.randomUUID();
        DDNSSettings activity = open("2", "1", key);
        assertEquals("dvrlists.com", activity.e1.getText().toString());
        fill(activity, "cam.dvrlists.com");
        activity.btn_setting.performClick();
        assertEquals(CAMERA + "&DDNS[2].Enable=true&DDNS[2].Address=dvrlists.com&DDNS[2].HostName=cam.dvrlists.com"
                + "&DDNS[2].Password=p%40ss&DDNS[2].UserName=me&DDNS[2].Name=DVRLits",
                shadowOf(activity.webView_Set_Config).getLastLoadedUrl());
        Support.cameraAnswers(activity.webView_Set_Config, "OK\r\n");

        assertEquals(View.VISIBLE, activity.tv_success.getVisibility());
        assertEquals(activity.getString(R.string.d_success), activity.tv_success.getText().toString());
        Support.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(activity.getString(R.string.d_set_1) + " cam.dvrlists.com " + activity.getString(R.string.d_set_2)
                + " 9", Support.dialogMessage());
        assertEquals(1, Support.backend(false, key));
        Support.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(ShadowLog.getLogsForTag("StartAppAd").isEmpty());
    }

    @Test
    public void firstSixServersAreLockedTheRestOpen() {
        DDNSSettings activity = open("2", "1", "k");
        activity.spn_server.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ghiddns.com", activity.e1.getText().toString());
        assertFalse(activity.tv_server_dns.isEnabled());
        activity.spn_server.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("vncctv.com", activity.e1.getText().toString());
        assertTrue(activity.tv_server_dns.isEnabled());
    }

    @Test
    public void emptyFieldStopsTheSetting() {
        DDNSSettings activity = open("2", "1", "k");
        fill(activity, "");
        activity.btn_setting.performClick();
        assertEquals(activity.getString(R.string.d_pls_input_info), activity.tv_err.getText().toString());
        assertNull(shadowOf(activity.webView_Set_Config).getLastLoadedUrl());
    }

    @Test
    public void refusedAccountAndOtherFailuresCountNothing() throws Exception {
        String key = "fail-" + UUID.randomUUID();
        DDNSSettings activity = open("2", "1", key);
        fill(activity, "cam.dvrlists.com");
        activity.btn_setting.performClick();
        Support.cameraAnswers(activity.webView_Set_Config, "Error\r\nInvalid Authority!\r\n");
        assertEquals(activity.getString(R.string.d_err_account), activity.tv_err.getText().toString());
        assertEquals(activity.getString(R.string.d_err_account_1) + " cam.dvrlists.com "
                + activity.getString(R.string.d_err_account_2), Support.dialogMessage());

        activity.btn_setting.performClick();
        Support.cameraAnswers(activity.webView_Set_Config, "Error\r\nBad Request!\r\n");
        assertEquals(activity.getString(R.string.d_try_later), activity.tv_err.getText().toString());
        assertEquals(activity.getString(R.string.d_err_account_1) + " cam.dvrlists.com "
                + activity.getString(R.string.d_set_failed), Support.dialogMessage());
        assertEquals(View.GONE, activity.tv_success.getVisibility());
        assertEquals(0, Support.backend(false, key));
    }

    @Test
    public void withoutDynDnsTheNoIpEntryIsWritten() {
        DDNSSettings activity = open("9", "1", "k");
        fill(activity, "cam.dvrlists.com");
        activity.btn_setting.performClick();
        assertTrue(shadowOf(activity.webView_Set_Config).getLastLoadedUrl()
                .startsWith(CAMERA + "&DDNS[1].Enable=true&DDNS[1].Address=dvrlists.com"));
    }

    @Test
    public void registerLinkShowsTheServiceSite() {
        DDNSSettings activity = open("2", "1", "k");
        activity.tv_register_ddns.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterDDNS.class.getName(), started.getComponent().getClassName());
        RegisterDDNS register = Robolectric.buildActivity(RegisterDDNS.class, started).setup().get();
        assertEquals("https://ddnsfree.example", shadowOf(register.webView_register).getLastLoadedUrl());
        register.img_back.performClick();
        assertTrue(register.isFinishing());
    }

    private static DDNSSettings open(String dyn, String noip, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDNSSettings.class).putExtra("user", "admin")
                .putExtra("pass", "secret").putExtra("ip", "10.213.57.64").putExtra("port", "80")
                .putExtra("dyn", dyn).putExtra("noip", noip).putExtra("key", key);
        DDNSSettings activity = Robolectric.buildActivity(DDNSSettings.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void fill(DDNSSettings activity, String domain) {
        activity.e2.setText(domain);
        activity.e3.setText("me");
        activity.e4.setText("p@ss");
    }
}
