package com.company.ddnsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class IPLoginActivityTest {

    private static final String CONFIG = "table.DDNS[0].Protocol=Oray\r\ntable.DDNS[1].Protocol=NO-IP\r\n"
            + "table.DDNS[2].Protocol=Dyndns DDNS\r\ntable.DDNS[2].Enable=false\r\n";

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("IPLoginActivity", Context.MODE_PRIVATE);

    @Test
    public void loginReadsTheDdnsConfigAndOpensDdnsSettings() throws Exception {
        Support.backend(false, "start");
        final IPLoginActivity activity = Robolectric.buildActivity(IPLoginActivity.class).setup().get();
        Support.idleUntil(() -> activity._count == 0);
        fill(activity, "10.213.57.64", "80", "admin", "secret");
        activity.mCheckBox.setChecked(true);
        activity.ButtonLogin.performClick();
        assertEquals("http://admin:secret@10.213.57.64:80/cgi-bin/configManager.cgi?action=getConfig&name=DDNS",
                shadowOf(activity.webView_Get_Info).getLastLoadedUrl());
        Support.cameraAnswers(activity.webView_Get_Info, CONFIG);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DDNSSettings.class.getName(), started.getComponent().getClassName());
        Bundle extras = started.getExtras();
        assertEquals("admin secret 10.213.57.64 80 2 1", extras.getString("user") + " " + extras.getString("pass")
                + " " + extras.getString("ip") + " " + extras.getString("port") + " " + extras.getString("dyn")
                + " " + extras.getString("noip"));
        assertEquals(prefs.getString("KEY_CONFIG", null), extras.getString("key"));

        IPLoginActivity again = Robolectric.buildActivity(IPLoginActivity.class).setup().get();
        assertEquals("10.213.57.64", again.e1.getText().toString());
        assertEquals("secret", again.e5.getText().toString());
        assertTrue(again.mCheckBox.isChecked());
    }

    @Test
    public void fieldChecksNameTheFirstMissingField() {
        IPLoginActivity activity = Robolectric.buildActivity(IPLoginActivity.class).setup().get();
        String[][] cases = {{"", "80", "admin", "pw"}, {"10.213.57.64", "", "admin", "pw"},
                {"10.213.57.64", "80", "", "pw"}, {"10.213.57.64", "80", "admin", ""}, {"10.213.57.64", "80a", "admin", "pw"}};
        int[] errors = {R.string.l_pls_domain, R.string.l_pls_domain, R.string.l_pls_usr, R.string.l_pls_pwd,
                R.string.l_http_not_right};
        for (int i = 0; i < cases.length; i++) {
            fill(activity, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            activity.ButtonLogin.performClick();
            assertEquals(View.VISIBLE, activity.tv_err.getVisibility());
            assertEquals(activity.getString(errors[i]), activity.tv_err.getText().toString());
        }
        assertNull(shadowOf(activity.webView_Get_Info).getLastLoadedUrl());
    }

    @Test
    public void wrongAccountAndNoSupportedProtocolEachGetTheirDialog() {
        IPLoginActivity activity = Robolectric.buildActivity(IPLoginActivity.class).setup().get();
        fill(activity, "10.213.57.64", "80", "admin", "wrong");
        activity.ButtonLogin.performClick();
        Support.cameraAnswers(activity.webView_Get_Info, "Error\r\nInvalid Authority!\r\n");
        assertEquals("Tài khoản hoặc mật khẩu không đúng! Vui lòng kiểm tra lại", Support.dialogMessage());

        activity.ButtonLogin.performClick();
        Support.cameraAnswers(activity.webView_Get_Info, "table.DDNS[0].Protocol=Oray\r\n");
        assertTrue(Support.dialogMessage().contains("DynDNS, No-IP"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingDuringTheWaitReadsNoPage() {
        ActivityController<IPLoginActivity> controller = Robolectric.buildActivity(IPLoginActivity.class).setup();
        IPLoginActivity activity = controller.get();
        fill(activity, "10.213.57.64", "80", "admin", "secret");
        activity.ButtonLogin.performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(shadowOf(activity.webView_Get_Info).getLastEvaluatedJavascriptCallback());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tenCountedSettingsOfferProInsteadOfAskingTheCamera() throws Exception {
        String key = "limit-" + UUID.randomUUID();
        prefs.edit().putString("KEY_CONFIG", key).commit();
        for (int i = 0; i < 10; i++) {
            Support.backend(true, key);
        }
        final IPLoginActivity activity = Robolectric.buildActivity(IPLoginActivity.class).setup().get();
        Support.idleUntil(() -> activity._count == 10);
        fill(activity, "10.213.57.64", "80", "admin", "secret");
        activity.ButtonLogin.performClick();
        assertEquals(activity.getString(R.string.l_mess_buy), Support.dialogMessage());
        assertNull(shadowOf(activity.webView_Get_Info).getLastLoadedUrl());
        Support.pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.company.ddnspro", store.getDataString());
    }

    @Test
    public void forgettingTheLoginKeepsTheDeviceKey() {
        prefs.edit().putString("KEY_CONFIG", "kept-key").putString("LOGIN_IP", "10.213.57.65")
                .putString("LOGIN_PORT", "80").putString("LOGIN_USERNAME", "admin")
                .putString("LOGIN_PASSWORD", "secret").putBoolean("LOGIN_CHECK", true).commit();
        IPLoginActivity activity = Robolectric.buildActivity(IPLoginActivity.class).setup().get();
        assertTrue(activity.mCheckBox.isChecked());
        activity.mCheckBox.setChecked(false);
        activity.ButtonLogin.performClick();
        Support.cameraAnswers(activity.webView_Get_Info, CONFIG);

        assertEquals("kept-key", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
        assertEquals("kept-key", prefs.getString("KEY_CONFIG", null));
        assertFalse(prefs.contains("LOGIN_IP") || prefs.contains("LOGIN_PASSWORD") || prefs.contains("LOGIN_CHECK"));
        IPLoginActivity again = Robolectric.buildActivity(IPLoginActivity.class).setup().get();
        assertFalse(again.mCheckBox.isChecked());
        assertEquals("", again.e1.getText().toString());
    }

    private static void fill(IPLoginActivity activity, String address, String port, String user, String password) {
        activity.e1.setText(address);
        activity.e2.setText(port);
        activity.e4.setText(user);
        activity.e5.setText(password);
    }
}
