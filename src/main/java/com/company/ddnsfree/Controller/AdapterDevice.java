package com.company.ddnsfree.Controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.ddnsfree.DeviceSearchActivity;
import com.company.ddnsfree.R;

import java.util.ArrayList;

public class AdapterDevice extends BaseAdapter {

    Context context;
    ArrayList<Device> devices;
    DeviceSearchActivity activity;
    Function func = new Function();

    public AdapterDevice(Context context, ArrayList<Device> devices, DeviceSearchActivity activity) {
        this.context = context;
        this.devices = devices;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        final Device device = devices.get(position);
        final String brand = brand(device.mac);
        ((TextView) convertView.findViewById(R.id.tv_ip)).setText(device.ip);
        ((TextView) convertView.findViewById(R.id.tv_mac)).setText(device.mac);
        ((TextView) convertView.findViewById(R.id.tv_brand)).setText(brand);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startLoginDevice(device.ip, brand);
            }
        });
        return convertView;
    }

    private String brand(String mac) {
        if (mac == null) {
            return "Other";
        }
        if (func.isDahuaDevice(mac)) {
            return "Dahua";
        }
        if (func.isKbvisionDevice(mac)) {
            return "Kbvision";
        }
        return "Other";
    }
}
