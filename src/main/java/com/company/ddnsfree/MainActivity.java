package com.company.ddnsfree;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    TextView tv_title;
    Button btn_search, btn_login, btn_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_title = findViewById(R.id.tv_title);
        btn_search = findViewById(R.id.btn_search);
        btn_login = findViewById(R.id.btn_login);
        btn_about = findViewById(R.id.btn_about);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Regular.otf");
        Typeface font_Bold = Typeface.createFromAsset(getAssets(), "fonts/Bold.otf");
        tv_title.setTypeface(font_Bold);
        btn_search.setTypeface(font);
        btn_login.setTypeface(font);
        btn_about.setTypeface(font);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DeviceSearchActivity.class));
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, IPLoginActivity.class));
            }
        });

        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, About.class));
            }
        });
    }
}
