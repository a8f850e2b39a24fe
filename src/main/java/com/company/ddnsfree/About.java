/*
 * Shows an about screen with the app version and contact links. onCreate inflates the layout,
 * applies the regular and bold asset fonts, and wires the taps. The back icon closes the activity,
 * two text links open web pages through startOpenBrowser, and the mail button starts an email
 * draft. The version line joins a localized label with the build's version name.
 */
package com.company.ddnsfree;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class About extends AppCompatActivity {

    TextView tv_version, tv_fb, tv_title, tv_ifast;
    Button btn_sendMail;
    ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        img_back = findViewById(R.id.img_back);
        tv_fb = findViewById(R.id.tv_fb);
        tv_ifast = findViewById(R.id.tv_ifast);
        btn_sendMail = findViewById(R.id.btn_sendMail);
        tv_version = findViewById(R.id.tv_version);
        tv_title = findViewById(R.id.tv_title);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Regular.otf");
        Typeface font_Bold = Typeface.createFromAsset(getAssets(), "fonts/Bold.otf");
        tv_fb.setTypeface(font);
        tv_ifast.setTypeface(font);
        tv_ifast.setTypeface(font);
        btn_sendMail.setTypeface(font);
        tv_version.setTypeface(font);
        tv_title.setTypeface(font_Bold);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_ifast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpenBrowser("https://ddnsfree.example");
            }
        });

        tv_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpenBrowser("https://www.facebook.com/example.page/");
            }
        });

        btn_sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The subject
                // and body extras prefill the draft, and createChooser lets the user pick which
                // app sends it.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto","support@ddnsfree.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Support app DDNS Free For IPC");
                intent.putExtra(Intent.EXTRA_TEXT, "Dear Support Team,\n");
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });

        // If the label string were "Version" and the version name 1.3.0, the text would read
        // "Version 1.3.0".
        tv_version.setText(getString(R.string.a_version) + " " + BuildConfig.VERSION_NAME);
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException if no app can handle it, and this method does not catch that.
     */
    private void startOpenBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
