/*
 * Sends DDNS settings to a device through its HTTP config interface and reports the outcome. The
 * device address, port, login and slot indices arrive as intent extras in onCreate. The user then
 * picks a provider from the spinner and fills in domain, user and password. Tapping the button
 * runs checkLogin, which copies the form into the ddns_ fields, and then startConfigDDNS. That
 * method loads a setConfig URL in a WebView, waits eight seconds and classifies the page it got.
 * On success, startUpdateCountSetting calls a web API for a usage count and shows how many
 * settings remain.
 */
package com.company.ddnsfree;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.startapp.sdk.adsbase.StartAppAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDNSSettings extends AppCompatActivity {

    TextInputLayout tv_server_dns, tv_domain, tv_user, tv_pass;
    TextInputEditText e1, e2, e3, e4;
    TextView tv_title, tv_intro, tv_copy_right, tv_err, tv_success, tv_register_ddns;
    Button btn_setting;
    WebView webView_Get_Info, webView_Set_Config;
    ImageView img_back;
    /**
     * Device connection values from the intent extras. "9" is the default for both slot indices,
     * and startConfigDDNS treats a _posDyn of "9" as the cue to use _posNoIP instead.
     */
    String _ip = "", _user = "", _pass = "", _port = "", _posDyn = "9", _posNoIP = "9";
    /**
     * Filled by checkLogin from the form and read by startConfigDDNS and its result dialogs, so
     * checkLogin must run first.
     */
    String ddns_type = "", ddns_server = "", ddns_domain = "", ddns_user = "", ddns_pass = "";
    /**
     * SERVER holds the spinner labels and SERVER_ARR the host put into the server field for the
     * same position. Both arrays must stay the same length and order.
     */
    String[] SERVER = {"DVRLits", "Swann", "Easterndns", "123DDNS", "LAVIEW", "GHI DDNS", "VNCCTV", "VINA DDNS", "Cameraddns", "Customize DDNS"};
    String[] SERVER_ARR = {"dvrlists.com", "swanndvr.net","easterndns.com", "123ddns.com", "laviewddns.com", "ghiddns.com", "vncctv.com", "vinaddns.com", "cameraddns.net", "example.hostname.com"};
    Spinner spn_server;
    private ProgressDialog mDialogProgress;
    /**
     * _key is appended to the count-update request, and _domain is the base of that API URL.
     */
    String _key = "", _domain = "https://ddnsfree.example";
    /**
     * Set from the count API response; the dialog shows 10 minus this value.
     */
    int _count = 9;

    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String adUnitId = "rewarded_v1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddns_settings);
        mDialogProgress = new ProgressDialog(this);
        setupView();

        // Without extras, every connection field stays empty and both slot indices stay "9". With
        // extras, each missing key falls back to the default given here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _ip = extras.getString("ip", "");
            _user = extras.getString("user", "");
            _pass = extras.getString("pass", "");
            _port = extras.getString("port", "");
            _key = extras.getString("key", "uiu.ddpro");
            _posDyn = extras.getString("dyn", "9");
            _posNoIP = extras.getString("noip", "9");
        }

        // JavaScript must be enabled in webView_Set_Config, because the result check runs a script
        // there to read the loaded page.
        WebSettings settings = webView_Get_Info.getSettings();
        settings.setJavaScriptEnabled(true);

        WebSettings settings2 = webView_Set_Config.getSettings();
        settings2.setJavaScriptEnabled(true);
    }

    private void setupView() {
        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_title);
        tv_intro = findViewById(R.id.tv_intro);
        tv_server_dns = findViewById(R.id.tv_server_dns);
        tv_domain = findViewById(R.id.tv_domain);
        tv_user = findViewById(R.id.tv_user);
        tv_pass = findViewById(R.id.tv_pass);
        btn_setting = findViewById(R.id.btn_setting);
        tv_copy_right = findViewById(R.id.tv_copy_right);
        tv_err = findViewById(R.id.tv_err);
        tv_success = findViewById(R.id.tv_success);
        spn_server = findViewById(R.id.spn_server);
        webView_Get_Info = findViewById(R.id.webView_Get_Info);
        webView_Set_Config = findViewById(R.id.webView_Set_Config);
        tv_register_ddns = findViewById(R.id.tv_register_ddns);
        e1 = findViewById(R.id.e1);
        e2 = findViewById(R.id.e2);
        e3 = findViewById(R.id.e3);
        e4 = findViewById(R.id.e4);
        setFonts();
        setOnclick();
    }

    private void setFonts() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Regular.otf");
        Typeface font_Bold = Typeface.createFromAsset(getAssets(), "fonts/Bold.otf");
        tv_title.setTypeface(font_Bold);
        tv_intro.setTypeface(font);
        tv_server_dns.setTypeface(font);
        tv_domain.setTypeface(font);
        tv_user.setTypeface(font);
        tv_pass.setTypeface(font);
        btn_setting.setTypeface(font);
        tv_copy_right.setTypeface(font);
        tv_err.setTypeface(font);
        e1.setTypeface(font);
        e2.setTypeface(font);
        e3.setTypeface(font);
        e4.setTypeface(font);
        tv_register_ddns.setTypeface(font);
        tv_success.setTypeface(font);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SERVER);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_server.setAdapter(adapter);
        spn_server.setSelection(0);
    }

    private void setOnclick() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both result messages are hidden first, so a success or error from an earlier
                // attempt does not linger while a new one runs.
                tv_err.setVisibility(View.GONE);
                tv_success.setVisibility(View.GONE);
                if (checkLogin()) {
                    startConfigDDNS();
                }
            }
        });

        tv_register_ddns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DDNSSettings.this, RegisterDDNS.class);
                startActivity(intent);
            }
        });

        spn_server.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 5 are fixed providers, so their host is filled in and the field
                // is locked. Positions 6 to 9 stay editable; choosing "VNCCTV" (6), for example,
                // fills vncctv.com but lets the user change it.
                int index = spn_server.getSelectedItemPosition();
                tv_server_dns.getEditText().setText(SERVER_ARR[index]);
                if (index < 6) {
                    tv_server_dns.setEnabled(false);
                } else {
                    tv_server_dns.setEnabled(true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    private void startConfigDDNS() {
        String getUrl = "";
        // Each value is percent-encoded so reserved characters cannot break the URL. A password of
        // a@b becomes a%40b and so cannot end the user-info part early. _ip and _port go in
        // exactly as passed.
        String encUser = Uri.encode(_user);
        String encPass = Uri.encode(_pass);
        String encServer = Uri.encode(ddns_server);
        String encDomain = Uri.encode(ddns_domain);
        String encDdnsPass = Uri.encode(ddns_pass);
        String encDdnsUser = Uri.encode(ddns_user);
        String encType = Uri.encode(ddns_type);
        // A _posDyn other than "9" selects that DDNS slot; otherwise _posNoIP is used. With
        // _posDyn "2", the query sets DDNS[2].Enable=true plus Address, HostName, Password,
        // UserName and Name, where Name is the spinner label.
        if (!_posDyn.equals("9")) {
            getUrl = "http://" + encUser + ":" + encPass + "@" + _ip + ":" + _port + "/cgi-bin/configManager.cgi?action=setConfig&DDNS[" + _posDyn + "].Enable=true&DDNS[" + _posDyn + "].Address=" + encServer + "&DDNS[" + _posDyn + "].HostName=" + encDomain + "&DDNS[" + _posDyn + "].Password=" + encDdnsPass + "&DDNS[" + _posDyn + "].UserName=" + encDdnsUser + "&DDNS[" + _posDyn + "].Name=" + encType;
        }
        else {
            getUrl = "http://" + encUser + ":" + encPass + "@" + _ip + ":" + _port + "/cgi-bin/configManager.cgi?action=setConfig&DDNS[" + _posNoIP + "].Enable=true&DDNS[" + _posNoIP + "].Address=" + encServer + "&DDNS[" + _posNoIP + "].HostName=" + encDomain + "&DDNS[" + _posNoIP + "].Password=" + encDdnsPass + "&DDNS[" + _posNoIP + "].UserName=" + encDdnsUser + "&DDNS[" + _posNoIP + "].Name=" + encType;
        }

        // Clearing history, form data and cache before loading keeps a cached page from an earlier
        // attempt from being read as this attempt's result.
        webView_Set_Config.clearHistory();
        webView_Set_Config.clearFormData();
        webView_Set_Config.clearCache(true);
        webView_Set_Config.loadUrl(getUrl);

        // The non-cancelable dialog blocks the form for the fixed wait below.
        mDialogProgress.setMessage(getString(R.string.d_set));
        mDialogProgress.setCancelable(false);
        mDialogProgress.show();

        // The tick interval equals the total, so onTick has no work. The check runs once, eight
        // seconds after the load started, whether or not the page has finished loading.
        new CountDownTimer(8000, 8000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                mDialogProgress.dismiss();
                // evaluateJavascript hands back the script result as a JSON string literal, quotes
                // and escapes included. So s is the wrapped page markup in that encoded form.
                webView_Set_Config.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // The outcome is chosen only by the length of that string. A length of 152
                        // or 150 counts as success and triggers the count update, 175 shows the
                        // account error, and any other length shows the try-later error.
                        if (s.length() == 152 || s.length() == 150) {
                            tv_success.setVisibility(View.VISIBLE);
                            tv_success.setText(getString(R.string.d_success));
                            startUpdateCountSetting();
                        } else {
                            if (s.length() == 175) {
                                tv_err.setVisibility(View.VISIBLE);
                                tv_err.setText(getString(R.string.d_err_account));
                                new AlertDialog.Builder(DDNSSettings.this)
                                        .setCancelable(false)
                                        .setMessage(getString(R.string.d_err_account_1) + " " + ddns_domain + " " + getString(R.string.d_err_account_2))
                                        .setPositiveButton(getString(R.string.d_agree), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Do nothing
                                            }
                                        })
                                        .show();
                            } else {
                                tv_err.setVisibility(View.VISIBLE);
                                tv_err.setText(getString(R.string.d_try_later));
                                new AlertDialog.Builder(DDNSSettings.this)
                                        .setCancelable(false)
                                        .setMessage(getString(R.string.d_err_account_1) + " " + ddns_domain + " " + getString(R.string.d_set_failed))
                                        .setPositiveButton(getString(R.string.d_agree), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Do nothing
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    private void startUpdateCountSetting() {
        // A new request queue is built on every call. The key taken from the intent is passed as a
        // query parameter.
        String url = _domain + "/api/update_ddns_setting_set?key=" + _key;
        RequestQueue requestQueue = Volley.newRequestQueue(DDNSSettings.this);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Only the first array element is read. An empty array makes getJSONObject(0)
                // throw JSONException, which is printed, and no dialog appears.
                for (int i = 0; i < 1; i ++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        _count = jsonObject.getInt("count");
                        new AlertDialog.Builder(DDNSSettings.this)
                                .setCancelable(false)
                                .setMessage(getString(R.string.d_set_1) + " " + ddns_domain + " " + getString(R.string.d_set_2) + " " + (10 - _count))
                                .setPositiveButton(getString(R.string.d_agree), new DialogInterface.OnClickListener() {
                                    // Tapping the button closes this screen and then shows an ad
                                    // through StartAppAd.
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        StartAppAd.showAd(DDNSSettings.this);
                                    }
                                })
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        });
        requestQueue.add(jsonArrayRequest);
    }

    private boolean checkLogin() {
        // Each field is stored before the empty check. A failed check therefore still overwrites
        // the ddns_ values with this attempt's input, and the spinner label read here is later
        // sent as the DDNS Name.
        ddns_type = spn_server.getSelectedItem().toString();
        ddns_server = tv_server_dns.getEditText().getText().toString();
        ddns_domain = tv_domain.getEditText().getText().toString();
        ddns_user = tv_user.getEditText().getText().toString();
        ddns_pass = tv_pass.getEditText().getText().toString();
        if (ddns_server.isEmpty() || ddns_pass.isEmpty() || ddns_domain.isEmpty() || ddns_user.isEmpty() || ddns_type.isEmpty()) {
            tv_err.setVisibility(View.VISIBLE);
            tv_err.setText(getString(R.string.d_pls_input_info));
            return false;
        }
        return true;
    }
}
