/*
 * Shows print devices one row each, with the device's serial code, its connection text and an icon
 * marking whether it is in use. The constructor keeps the caller's list by reference, so changes
 * to that list appear after the adapter is notified.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.PrintDevice;

import java.util.List;

public class Adapter_Printer extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PrintDevice> Devices;

    public Adapter_Printer(List<PrintDevice> Devices, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.Devices = Devices;
    }

    @Override
    public int getCount() {
        return Devices.size();
    }

    @Override
    public Object getItem(int arg0) {
        return Devices.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        viewHolder holder;
        if (view == null) {
            holder = new viewHolder();
            // Inflated only when there is no recycled view; the holder stored in the tag saves the
            // findViewById lookups on reuse.
            view = inflater.inflate(R.layout.printer_item, null);
            holder.device_name = view.findViewById(R.id.device_name);
            holder.tv_status = view.findViewById(R.id.tv_status);
            holder.img_status = view.findViewById(R.id.img_status);

            view.setTag(holder);
        } else {
            holder = (viewHolder) view.getTag();
        }

        PrintDevice device_item = Devices.get(i);
        holder.device_name.setText(device_item.getSn_code());
        holder.tv_status.setText(device_item.getConnect_str());
        // Both branches set an icon, so a recycled row never keeps the previous device's in-use
        // mark.
        if (device_item.isOnuse()) {
            holder.img_status.setImageResource(R.mipmap.location_select);
        } else {
            holder.img_status.setImageResource(R.mipmap.select_no);
        }

        return view;
    }

    class viewHolder {
        ImageView img_status;
        TextView device_name;
        TextView tv_status;
    }
}
