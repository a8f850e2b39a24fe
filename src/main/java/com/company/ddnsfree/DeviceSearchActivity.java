/*
 * Scans the local subnet for devices, lists them, and opens a login screen for the one the user
 * picks. A worker thread runs the subnet scan, and each device it finds is added to the shared
 * result list on the UI thread. A fixed 12-second countdown shows progress and then stops the
 * scan. After the countdown the results are sorted by the last IP octet, and the supported subset
 * is split off. Two checkboxes switch the list between the full results and the supported subset.
 * Leaving the screen cancels both the countdown and the scan.
 */
package com.company.ddnsfree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.company.ddnsfree.Controller.AdapterDevice;
import com.company.ddnsfree.Controller.Device;
import com.company.ddnsfree.Controller.Function;
import com.company.ddnsfree.Subnet.PortScan;
import com.company.ddnsfree.Subnet.SubnetDevices;

import java.util.ArrayList;
import java.util.List;

public class DeviceSearchActivity extends AppCompatActivity {

    ImageView img_sync, img_back;
    private Button mSearchDeviceBtn;
    TextView tv_searchResult, tv_title, tv_intro, tv_search, tv_no_device, tv_filter;
    LinearLayout LN_no_Device, LN_Search_Device, LN_sort;
    ListView lv_listDevice;
    CheckBox cb_hikvision, cb_all;
    /**
     * Each adapter is bound to one list object; the lists are cleared and refilled but never
     * reassigned, so the adapters stay attached to the current data.
     */
    AdapterDevice adapterDevice, adapterDeviceSupport;
    SubnetDevices subnetDevices;
    /**
     * Twelve-second countdown for the current search; it is kept so onDestroy can cancel it before
     * it touches views that are gone.
     */
    CountDownTimer searchTimer;
    PortScan portScan;
    /**
     * Every device reported by the scan, added only on the UI thread, then sorted in place by
     * filterDevice.
     */
    ArrayList<Device> devicesSearchResult  = new ArrayList<>();
    /**
     * Subset of devicesSearchResult whose MAC passes the Dahua or Kbvision check in func; it is
     * filled only after the countdown ends.
     */
    ArrayList<Device> devicesSupport = new ArrayList<>();
    List<String> listPortScan = new ArrayList<>();
    Bundle bundle;
    Function func = new Function();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);
        // The adapters must exist before startBeginSearchDevice, because the results are later
        // shown through them.
        adapterDevice = new AdapterDevice(this, devicesSearchResult, this);
        adapterDeviceSupport = new AdapterDevice(this, devicesSupport, this);
        setupView();
        startBeginSearchDevice();

    }

    @Override
    protected void onDestroy() {
        // Cancelling both stops onFinish and the scan callbacks from updating this activity after
        // it is destroyed.
        if (searchTimer != null) searchTimer.cancel();
        if (subnetDevices != null) subnetDevices.cancel();
        super.onDestroy();
    }

    private void setupView() {
        tv_searchResult = findViewById(R.id.tv_searchResult);
        lv_listDevice = findViewById(R.id.lv_listDevice);
        mSearchDeviceBtn = findViewById(R.id.device_search_button);
        LN_no_Device = findViewById(R.id.LN_no_Device);
        LN_Search_Device = findViewById(R.id.LN_Search_Device);
        img_sync = findViewById(R.id.img_sync);
        tv_title = findViewById(R.id.tv_title);
        tv_intro = findViewById(R.id.tv_intro);
        tv_search = findViewById(R.id.tv_search);
        tv_no_device = findViewById(R.id.tv_no_device);
        img_back = findViewById(R.id.img_back);
        LN_sort = findViewById(R.id.LN_sort);
        cb_hikvision = findViewById(R.id.cb_hikvision);
        cb_all = findViewById(R.id.cb_all);
        tv_filter = findViewById(R.id.tv_filter);

        // Starts in the searching state, because onCreate begins a scan straight after setupView.
        LN_no_Device.setVisibility(View.GONE);
        lv_listDevice.setVisibility(View.GONE);
        LN_sort.setVisibility(View.GONE);
        LN_Search_Device.setVisibility(View.VISIBLE);
        tv_searchResult.setText("");

        mSearchDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBeginSearchDevice();
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The two checkboxes act as a radio pair; clicking either forces itself checked and the
        // other unchecked, even if the click just unchecked it.
        cb_hikvision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_hikvision.setChecked(true);
                cb_all.setChecked(false);
                if(devicesSupport.size() > 0){
                    LN_no_Device.setVisibility(View.GONE);
                    lv_listDevice.setVisibility(View.VISIBLE);
                    LN_sort.setVisibility(View.VISIBLE);
                    lv_listDevice.setAdapter(adapterDeviceSupport);

                }else{
                    LN_no_Device.setVisibility(View.VISIBLE);
                    lv_listDevice.setVisibility(View.GONE);
                }
            }
        });
        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_hikvision.setChecked(false);
                cb_all.setChecked(true);
                if(devicesSearchResult.size() > 0){
                    LN_no_Device.setVisibility(View.GONE);
                    lv_listDevice.setVisibility(View.VISIBLE);
                    LN_sort.setVisibility(View.VISIBLE);
                    lv_listDevice.setAdapter(adapterDevice);

                }else{
                    LN_no_Device.setVisibility(View.VISIBLE);
                    lv_listDevice.setVisibility(View.GONE);
                }
            }
        });

        // One full turn every 1800 ms around the icon's centre, repeated forever; the linear
        // interpolator keeps the speed constant.
        RotateAnimation rotate = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setDuration(1800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        img_sync.startAnimation(rotate);
        Typeface rTface = Typeface.createFromAsset(getAssets(),"fonts/Regular.otf");
        Typeface bTface = Typeface.createFromAsset(getAssets(),"fonts/Bold.otf");

        tv_title.setTypeface(bTface);
        tv_searchResult.setTypeface(rTface);
        tv_intro.setTypeface(rTface);
        tv_search.setTypeface(rTface);
        tv_no_device.setTypeface(rTface);
        mSearchDeviceBtn.setTypeface(rTface);
        cb_hikvision.setTypeface(rTface);
        cb_all.setTypeface(rTface);
        tv_filter.setTypeface(rTface);

    }

    /**
     * An exact, case-sensitive brand of "Dahua" or "Kbvision" opens IPLoginActivity directly with
     * the IP in the "ip" extra. Any other brand first shows a non-cancelable dialog, and only its
     * positive button opens the same screen.
     */
    public void startLoginDevice(String ip, String brand) {
        if(brand.equals("Dahua") || brand.equals("Kbvision")){
            Intent i = new Intent(DeviceSearchActivity.this, IPLoginActivity.class);
            Bundle mIp = new Bundle();
            mIp.putString("ip", ip);
            i.putExtras(mIp);
            startActivity(i);
        }else{
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.l_s1))
                    .setNegativeButton(getString(R.string.l_s2), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(getString(R.string.l_s3), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = new Intent(DeviceSearchActivity.this, IPLoginActivity.class);
                            Bundle mIp = new Bundle();
                            mIp.putString("ip", ip);
                            i.putExtras(mIp);
                            startActivity(i);
                        }
                    })
                    .show();
        }


    }

    /**
     * With no active connection, a toast is shown and nothing else changes, so the previous
     * results stay on screen.
     */
    private void startBeginSearchDevice(){
        if (isNetworkConnected() == false){
            Toast.makeText(DeviceSearchActivity.this,getString(R.string.l_s4), Toast.LENGTH_SHORT).show();
            return;
        }
        lv_listDevice.setVisibility(View.GONE);
        // The search button stays disabled until the countdown finishes, so two searches cannot
        // overlap on the same lists.
        mSearchDeviceBtn.setEnabled(false);
        devicesSearchResult.clear();
        devicesSupport.clear();
        LN_Search_Device.setVisibility(View.VISIBLE);
        LN_no_Device.setVisibility(View.GONE);
        lv_listDevice.setVisibility(View.GONE);
        LN_sort.setVisibility(View.GONE);
        tv_searchResult.setText("");
        // The scan runs off the UI thread; any exception it throws is only printed, and the
        // countdown still ends the search normally.
        Thread t1 = new Thread(new Runnable() {
            public void run()
            {
                try {
                    findSubnetDevices();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t1.start();
        // The countdown has 100 ticks of 120 ms. The progress value is 100 minus
        // millisUntilFinished/120, so 6000 ms left gives 100 - 50 = 50.
        searchTimer = new CountDownTimer(12000, 120) {
            public void onTick(long millisUntilFinished) {
                tv_search.setText(getString(R.string.ms_find_1) + " "+ devicesSearchResult.size() + " " + getString(R.string.ms_find_2) + (100-(millisUntilFinished/120)) + getString(R.string.ms_find_3));
            }
            // Results are shown after 12 seconds whether or not the scan has finished, and the
            // scan is then cancelled; later finds are not added.
            public void onFinish() {
                mSearchDeviceBtn.setEnabled(true);
                tv_searchResult.setVisibility(View.VISIBLE);
                if(devicesSearchResult.size() > 0){
                    LN_Search_Device.setVisibility(View.GONE);
                    LN_no_Device.setVisibility(View.GONE);
                    LN_sort.setVisibility(View.VISIBLE);
                    lv_listDevice.setVisibility(View.VISIBLE);
                    filterDevice();
                }else{
                    LN_Search_Device.setVisibility(View.GONE);
                    LN_no_Device.setVisibility(View.VISIBLE);
                    LN_sort.setVisibility(View.GONE);
                    lv_listDevice.setVisibility(View.GONE);
                }
                tv_searchResult.setText(getString(R.string.s_find) +" "+ devicesSearchResult.size() +" "+ getString(R.string.s_device));
                if (subnetDevices != null) subnetDevices.cancel();
            }
        }.start();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected means an active network exists and reports itself connected; a null active
        // network counts as offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void findSubnetDevices(){
        // The returned scan handle is kept so onDestroy and the countdown's onFinish can cancel
        // it.
        subnetDevices = SubnetDevices.fromLocalAddress().findDevices(new SubnetDevices.OnSubnetDeviceFound() {
            @Override
            public void onDeviceFound(final Device device) {
                // The list is read and sorted on the UI thread, so it is only changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        devicesSearchResult.add(device);
                    }
                });
            }

            // Completion is not used here; the countdown alone decides when results are shown.
            @Override
            public void onFinished(ArrayList<Device> devicesFound) {

            }
        });
    }

    private void filterDevice(){
        // Sort devices by the last octet of their IP address
        for(int i=0; i < devicesSearchResult.size() - 1; i++){
            for (int j = i + 1; j < devicesSearchResult.size(); j ++){
                try{
                    int next = Integer.valueOf(devicesSearchResult.get(i).ip.substring(devicesSearchResult.get(i).ip.lastIndexOf('.') + 1, devicesSearchResult.get(i).ip.length()));
                    int end = Integer.valueOf(devicesSearchResult.get(j).ip.substring(devicesSearchResult.get(j).ip.lastIndexOf('.') + 1, devicesSearchResult.get(j).ip.length()));
                    if(next > end){
                        swap(devicesSearchResult.get(i), devicesSearchResult.get(j));
                    }
                }catch (Exception ex){
                    // If an address has no numeric last octet, parsing throws and the inner loop
                    // for this i stops, so later entries are not compared against it in this pass.
                    break;
                }
            }
        }
        for(int i=0; i < devicesSearchResult.size(); i++){
            // Entries with a null MAC or one of 8 characters or fewer are never treated as
            // supported.
            if(devicesSearchResult.get(i).mac != null && devicesSearchResult.get(i).mac.length() > 8){
                if(func.isDahuaDevice(devicesSearchResult.get(i).mac) ||
                        func.isKbvisionDevice(devicesSearchResult.get(i).mac))
                {
                    devicesSupport.add(devicesSearchResult.get(i));
                }
            }
        }
        // One-shot 250 ms delay before showing the list; onTick does nothing, because the tick
        // interval equals the whole duration.
        new CountDownTimer(250, 250) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                showViewSearchResult();
            }
        }.start();
    }

    /**
     * When the supported subset is not empty, it is shown by default with its checkbox ticked;
     * otherwise the full list is shown.
     */
    private void showViewSearchResult(){
        if(devicesSearchResult.size() > 0){
            LN_no_Device.setVisibility(View.GONE);
            lv_listDevice.setVisibility(View.VISIBLE);
            LN_sort.setVisibility(View.VISIBLE);
            if(devicesSupport.size() > 0){
                lv_listDevice.setAdapter(adapterDeviceSupport);
                cb_hikvision.setChecked(true);
                cb_all.setChecked(false);
            }else{
                lv_listDevice.setAdapter(adapterDevice);
                cb_hikvision.setChecked(false);
                cb_all.setChecked(true);
            }

        }else{
            LN_no_Device.setVisibility(View.VISIBLE);
            lv_listDevice.setVisibility(View.GONE);
            LN_sort.setVisibility(View.GONE);
        }
    }

    // Exchanges the contents of two devices in place
    private void swap(Device first, Device second) {
        // The fields are copied rather than the list slots swapped, so both adapters, which hold
        // references to these objects, see the new order.
        String ip = first.ip;
        String hostname = first.hostname;
        String mac = first.mac;
        String port = first.port;
        float time = first.time;
        first.ip = second.ip;
        first.hostname = second.hostname;
        first.mac = second.mac;
        first.port = second.port;
        first.time = second.time;
        second.ip = ip;
        second.hostname = hostname;
        second.mac = mac;
        second.port = port;
        second.time = time;
    }

    /**
     * Posts the change to the UI thread so it can be called from a worker thread; a null view is
     * ignored.
     */
    private void setEnabled(final View view, final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setEnabled(enabled);
                }
            }
        });
    }

}
