package com.company.ddnsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheVersionAndOpensSitePageAndMail() {
        About activity = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Version 1.3.0", activity.tv_version.getText().toString());

        activity.tv_ifast.performClick();
        assertEquals("https://ddnsfree.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.tv_fb.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/example.page/", page.getDataString());

        activity.btn_sendMail.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto support@ddnsfree.example", mail.getScheme() + " " + mail.getData().getSchemeSpecificPart());
        assertEquals("Support app DDNS Free For IPC", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.img_back.performClick();
        assertTrue(activity.isFinishing());
    }
}
