package com.company.ddnsfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

// What the tests share: the backend stand-in, waiting for replies on the main looper, and the
// camera's reply as the WebView hands it over.
final class Support {

    private Support() {
    }

    // Opens the activity that the manifest's launcher entry names.
    static Activity openLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
    }

    // The stand-in's count for a key, after recording one more setting when update is true.
    static int backend(boolean update, String key) throws Exception {
        Backend.start();
        String api = update ? "https://ddnsfree.example/api/update_ddns_setting_set?key="
                : "https://backend.example/api/count_ddns_setting_set?key=";
        try (InputStream in = new URL(api + key).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Integer.parseInt(body.replaceAll("\\D", ""));
        }
    }

    // Runs the main looper until the condition holds: Volley and the scan answer from other threads.
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The message of the dialog shown last.
    static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // Presses a button of the dialog shown last (DialogInterface.BUTTON_...).
    static void pressDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Lets the 8 s wait for the camera pass, then hands its reply to the page read.
    static void cameraAnswers(WebView webView, String reply) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(cameraPage(reply));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The JSON string that evaluateJavascript gives for the camera's plain-text reply.
    private static String cameraPage(String reply) {
        String text = reply.replace("\r\n", "\n").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<html><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">"
                + text + "</pre></body></html>";
        return "\"" + html.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                .replace("<", "\\u003C") + "\"";
    }
}
