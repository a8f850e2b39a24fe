/*
 * Collects a device address, port and credentials, asks the device's configuration CGI for its
 * DDNS settings through a WebView, and opens DDNSSettings when a DynDNS or No-IP entry is found.
 * onCreate builds the views through setupView, which loads saved login fields and a per-install
 * key from preferences and then asks a backend for a count; onResume asks again. The login button
 * validates input with checkLoginEditText and runs loginDevice only while that count is below 10.
 * loginDevice reads the page after a fixed delay, finds entry indices with findPosDomain, then
 * saves preferences and forwards everything in a Bundle.
 */
package com.company.ddnsfree;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPLoginActivity extends AppCompatActivity {

    /**
     * Activity-scoped preferences from getPreferences, assigned in getSharePrefs; putSharePrefs
     * relies on it being set before any login.
     */
    private SharedPreferences mSharedPrefs;
    private Resources res;
    Bundle bundle;
    WebView webView_Get_Info;
    ImageView img_back;
    TextView tv_copy_right, tv_title, tv_intro;
    private String mAddress, mPort, mUsername, mPassword;
    TextInputEditText e1, e2, e4, e5;
    CheckBox mCheckBox;
    TextView tv_err;
    Button ButtonLogin;
    private ProgressDialog mDialogProgress;
    /**
     * Held so onDestroy can cancel a pending 8-second read and its callback does not run after the
     * activity is gone.
     */
    private CountDownTimer mLoginTimer;

    /**
     * _posDyn and _posNoIP use "9" to mean no entry found; _key holds the install key sent to the
     * backend and forwarded to DDNSSettings.
     */
    String _key = "", _domain = "https://backend.example", _posDyn = "9", _posNoIP = "9";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_login);
        res = getResources();
        bundle = new Bundle();
        setupView();

        // Dialog process
        mDialogProgress = new ProgressDialog(this);

        // This runs after setupView has filled the fields from preferences, so an address and port
        // passed in the Intent override the saved ones. The username is then forced to "admin" and
        // the password cleared.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mEditTextAddress.getEditText().setText(extras.getString("ip", ""));
            mEditTextPort.getEditText().setText(extras.getString("port", ""));
            mEditTextUsername.getEditText().setText("admin");
            mEditTextPassword.getEditText().setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startGetCountSetting();
    }

    @Override
    protected void onDestroy() {
        if (mLoginTimer != null) mLoginTimer.cancel();
        // Dismissing here keeps the progress dialog from outliving its window if the activity
        // closes while it is showing.
        mDialogProgress.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    TextInputLayout mEditTextAddress, mEditTextPort, mEditTextUsername, mEditTextPassword;
    /**
     * Starts at 9, so login is allowed until the backend reports a count of 10 or more. A failed
     * request leaves the last value in place.
     */
    int _count = 9;

    /**
     * Must run before getSharePrefs, which writes into these views, and that call is made at the
     * end of this method for that reason.
     */
    private void setupView() {
        mEditTextAddress = findViewById(R.id.editTextServerIp);
        mEditTextPort = findViewById(R.id.editTextServerPort);
        mEditTextUsername = findViewById(R.id.editTextUsername);
        mEditTextPassword = findViewById(R.id.editTextPassword);

        img_back = findViewById(R.id.img_back);
        tv_copy_right = findViewById(R.id.tv_copy_right);
        mCheckBox = findViewById(R.id.checkBox);
        tv_title = findViewById(R.id.tv_title);
        tv_intro = findViewById(R.id.tv_intro);
        tv_err = findViewById(R.id.tv_err);

        webView_Get_Info = findViewById(R.id.webView_Get_Info);
        e1 = findViewById(R.id.e1);
        e2 = findViewById(R.id.e2);
        e4 = findViewById(R.id.e4);
        e5 = findViewById(R.id.e5);
        ButtonLogin = findViewById(R.id.buttonLogin);

        Typeface mType = Typeface.createFromAsset(getAssets(), "fonts/Regular.otf");
        Typeface mTypeTitle = Typeface.createFromAsset(getAssets(), "fonts/Bold.otf");
        tv_title.setTypeface(mTypeTitle);
        tv_intro.setTypeface(mType);
        mEditTextAddress.setTypeface(mType);
        mEditTextPort.setTypeface(mType);
        mEditTextUsername.setTypeface(mType);
        mEditTextPassword.setTypeface(mType);
        mCheckBox.setTypeface(mType);
        ButtonLogin.setTypeface(mType);
        tv_copy_right.setTypeface(mType);
        e1.setTypeface(mType);
        e2.setTypeface(mType);
        e4.setTypeface(mType);
        e5.setTypeface(mType);
        tv_err.setTypeface(mType);

        WebSettings webSettings = webView_Get_Info.getSettings();
        // JavaScript must be on for the evaluateJavascript call in loginDevice to return the page
        // text.
        webSettings.setJavaScriptEnabled(true);

        ButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error line is hidden first so that a stale message does not remain when
                // validation now passes.
                tv_err.setVisibility(View.GONE);
                if (checkLoginEditText()) {
                    // _count comes from startGetCountSetting. Because that request is
                    // asynchronous, a tap made before the response arrives is checked against the
                    // previous value.
                    if (_count < 10) {
                        loginDevice();
                    } else {
                        // Dialog thông báo quá số lượng cho phép (Mua bản Pro)
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IPLoginActivity.this);
                        alertDialogBuilder.setCancelable(false).setMessage(getString(R.string.l_mess_buy)).setPositiveButton(getString(R.string.l_upgrade), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.company.ddnspro"));
                                startActivity(i);
                            }
                        }).setNegativeButton(getString(R.string.l_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSharePrefs();
    }

    private void loginDevice() {
        // Both indices are reset so that an entry found in an earlier attempt is not carried into
        // this one.
        _posDyn = "9";
        _posNoIP = "9";
        // Credentials go into the URL's user-info part. Uri.encode escapes reserved characters, so
        // a password "a@b" becomes "a%40b" and cannot end the user-info early. The address and
        // port are inserted as typed.
        final String link = "http://" + Uri.encode(mUsername) + ":" + Uri.encode(mPassword) + "@" + mAddress + ":" + mPort +
                "/cgi-bin/configManager.cgi?action=getConfig&name=DDNS";
        webView_Get_Info.loadUrl(link);

        mDialogProgress.setMessage("Đăng nhập thiết bị...");
        mDialogProgress.setCancelable(false);
        mDialogProgress.show();

        // Equal duration and interval means one wait of 8 seconds with no useful ticks. The page
        // is read when the wait ends, whether or not loading has finished.
        mLoginTimer = new CountDownTimer(8000, 8000) {
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                mDialogProgress.dismiss();
                // The script wraps the document's inner HTML in html tags. The callback receives
                // it as a JSON-encoded string value, so quotes and escapes are included in what is
                // parsed.
                webView_Get_Info.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String html) {
                        // The page text is checked for an exact length of 175. Any other length is
                        // passed on to findPosDomain.
                        if (html.length() == 175) { // Không đúng tài khoản hoặc mật khẩu
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IPLoginActivity.this);
                            alertDialogBuilder.setCancelable(true).setMessage("Tài khoản hoặc mật khẩu không đúng! " +
                                    "Vui lòng kiểm tra lại").setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                        } else {
                            findPosDomain(html);
                            // Both values still "9" means findPosDomain matched neither protocol
                            // in the returned text.
                            if ((_posNoIP.equals("9")) && (_posDyn.equals("9"))) {
                                AlertDialog.Builder alertDialogBuilder =
                                    new AlertDialog.Builder(IPLoginActivity.this);
                                alertDialogBuilder.setCancelable(true).setMessage("Sai thông tin đăng nhập hoặc " +
                                        "thiết bị không hỗ trợ giao thức: DynDNS, No-IP. Vui lòng kiểm tra lại!")
                                        .setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                }).show();
                            } else {
                                // Preferences are saved only after a protocol entry was found, so
                                // a failed attempt never changes the stored login.
                                putSharePrefs();
                                Intent in = new Intent(IPLoginActivity.this, DDNSSettings.class);
                                settingBundle();
                                in.putExtras(bundle);
                                startActivity(in);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Each protocol is searched in three letter cases, in order, and the last occurrence in the
     * text is used. The single character just before "]" becomes the index. For example,
     * "DDNS[2].Protocol=NO-IP" matches "].Protocol=NO", and the character before "]" is "2", so
     * _posNoIP becomes "2". Only one character is read, so an index with two digits would yield
     * only its last digit.
     */
    private void findPosDomain(String value) {
        int pos1 = value.lastIndexOf("].Protocol=Dyn");
        if (pos1 != -1) {
            _posDyn = value.substring(pos1 - 1, pos1);
        } else { // Not found
            pos1 = value.lastIndexOf("].Protocol=dyn");
            if (pos1 != -1) {
                _posDyn = value.substring(pos1 - 1, pos1);
            } else { // Not found
                pos1 = value.lastIndexOf("].Protocol=DYN");
                if (pos1 != -1) {
                    _posDyn = value.substring(pos1 - 1, pos1);
                }
            }
        }

        int pos2 = value.lastIndexOf("].Protocol=NO");
        if (pos2 != -1) {
            _posNoIP = value.substring(pos2 - 1, pos2);
        } else { // Not found
            pos2 = value.lastIndexOf("].Protocol=No");
            if (pos2 != -1) {
                _posNoIP = value.substring(pos2 - 1, pos2);
            } else { // Not found
                pos2 = value.lastIndexOf("].Protocol=no");
                if (pos2 != -1) {
                    _posNoIP = value.substring(pos2 - 1, pos2);
                }
            }
        }
    }

    /**
     * The same Bundle field is reused for every login, and each putString overwrites the previous
     * attempt's values.
     */
    private void settingBundle() {
        bundle.putString("user", mUsername);
        bundle.putString("pass", mPassword);
        bundle.putString("ip", mAddress);
        bundle.putString("port", mPort);
        bundle.putString("dyn", _posDyn);
        bundle.putString("noip", _posNoIP);
        bundle.putString("key", _key);
    }

    private void putSharePrefs() {
        SharedPreferences.Editor sharePref = mSharedPrefs.edit();
        // Unchecking the box removes any saved entries, so a later launch starts with empty
        // fields.
        if (mCheckBox.isChecked()) {
            sharePref.putString("LOGIN_IP", mAddress);
            sharePref.putString("LOGIN_PORT", mPort);
            sharePref.putString("LOGIN_USERNAME", mUsername);
            sharePref.putString("LOGIN_PASSWORD", mPassword);
            sharePref.putBoolean("LOGIN_CHECK", true);
        } else {
            sharePref.remove("LOGIN_IP").remove("LOGIN_PORT").remove("LOGIN_USERNAME").remove("LOGIN_PASSWORD").remove("LOGIN_CHECK");
        }
        sharePref.apply();
    }

    private void getSharePrefs() {
        // getPreferences(MODE_PRIVATE) returns a file private to this activity, so other
        // activities cannot read these keys by this call.
        mSharedPrefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        mEditTextAddress.getEditText().setText(mSharedPrefs.getString("LOGIN_IP", ""));
        mEditTextPort.getEditText().setText(mSharedPrefs.getString("LOGIN_PORT", ""));
        mEditTextUsername.getEditText().setText(mSharedPrefs.getString("LOGIN_USERNAME", ""));
        mEditTextPassword.getEditText().setText(mSharedPrefs.getString("LOGIN_PASSWORD", ""));
        mCheckBox.setChecked(mSharedPrefs.getBoolean("LOGIN_CHECK", false));

        // "uiu.ddpro" is the default returned when no key has been stored yet. The branch below
        // treats it as the first run.
        _key = mSharedPrefs.getString("KEY_CONFIG", "uiu.ddpro");
        editor.apply();

        if (_key.equals("uiu.ddpro")) { // Lần đầu cài app
            // Tạo key device
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String date = simpleDateFormat.format(new Date());
            // The key is a 36-character random UUID followed by a 15-character local timestamp, 51
            // characters in all. It is stored once and reused on later launches.
            _key = UUID.randomUUID().toString() + date;

            SharedPreferences.Editor sharePref = mSharedPrefs.edit();
            sharePref.putString("KEY_CONFIG", _key);
            sharePref.apply();
        }
        startGetCountSetting();
    }

    private void startGetCountSetting() {
        // The key is appended without URL encoding. The UUID and timestamp contain only
        // hexadecimal digits, hyphens, digits and an underscore.
        String url = _domain + "/api/count_ddns_setting_set?key=" + _key;
        RequestQueue queue = Volley.newRequestQueue(this);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // Only the first array element is read. An empty array makes getJSONObject
                        // throw a JSONException, which is caught and leaves _count unchanged.
                        for (int i = 0; i < 1; i++) {

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                _count = jsonObject.getInt("count");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        queue.add(jsonArrayRequest);
    }

    /**
     * Copies all four fields into mAddress, mPort, mUsername and mPassword as a side effect.
     * loginDevice, putSharePrefs and settingBundle read those copies. The first empty field stops
     * the check and shows its message.
     */
    private boolean checkLoginEditText() {
        mAddress = mEditTextAddress.getEditText().getText().toString();
        mPort = mEditTextPort.getEditText().getText().toString();
        mUsername = mEditTextUsername.getEditText().getText().toString();
        mPassword = mEditTextPassword.getEditText().getText().toString();

        if (mAddress.length() == 0) {
            tv_err.setVisibility(View.VISIBLE);
            tv_err.setText(getString(R.string.l_pls_domain));
            return false;
        }
        if (mPort.length() == 0) {
            tv_err.setVisibility(View.VISIBLE);
            tv_err.setText(getString(R.string.l_pls_domain));
            return false;
        }
        if (mUsername.length() == 0) {
            tv_err.setVisibility(View.VISIBLE);
            tv_err.setText(getString(R.string.l_pls_usr));
            return false;
        }
        if (mPassword.length() == 0) {
            tv_err.setVisibility(View.VISIBLE);
            tv_err.setText(getString(R.string.l_pls_pwd));
            return false;
        }

        try {
            // The port is only checked to parse as an int. "80a" fails and shows the HTTP error,
            // while any integer text passes.
            Integer.parseInt(mPort);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            tv_err.setVisibility(View.VISIBLE);
            tv_err.setText(getString(R.string.l_http_not_right));
            return false;
        }
    }
}
