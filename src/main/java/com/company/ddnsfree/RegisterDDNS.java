package com.company.ddnsfree;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterDDNS extends AppCompatActivity {

    ImageView img_back;
    TextView tv_title;
    WebView webView_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_ddns);
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_title);
        webView_register = findViewById(R.id.webView_register);

        tv_title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bold.otf"));

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The service's own site, where a DDNS account is made.
        webView_register.getSettings().setJavaScriptEnabled(true);
        webView_register.loadUrl("https://ddnsfree.example");
    }
}
