/*
 * Displays product class titles, one text row per entry of a list shared with the caller, and
 * exposes AdapterInterface methods that change that list. Every changing method posts its work
 * through ThreadUtil.runOnUIThread, so the list edit and notifyDataSetChanged run together on the
 * UI thread. setDataAndUpdateUI appends to the list just as addDataAndUpdateUI does. It differs in
 * that it also notifies when given null and can run a callback afterwards.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.interfaces.AdapterInterface;
import com.torvalia.shopmanager.interfaces.CallBack;
import com.torvalia.shopmanager.model.Product_Class;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.ThreadUtil;

import java.util.List;

public class Adapter_Product_Class extends BaseAdapter implements AdapterInterface<Product_Class> {

    private List<Product_Class> classdata;
    private LayoutInflater inflater;

    public Adapter_Product_Class(List<Product_Class> classdata, Context context) {
        this.classdata = classdata;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return classdata.size();
    }

    @Override
    public Object getItem(int i) {
        return classdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated only when no recycled view is offered; the holder is kept in the tag for
            // reuse.
            view = inflater.inflate(R.layout.item_product_type, null);
            viewHolder.tv_name = view.findViewById(R.id.tv_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_name.setText("");
        viewHolder.tv_name.setText(classdata.get(i).getC_Title());
        return view;
    }

    @Override
    public void updateUI() {
        // A ListView's adapter must be notified on the UI thread, so the notify is posted there
        // even when called from a background thread.
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void addDataAndUpdateUI(final List<Product_Class> dataListTemp) {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Null input is ignored entirely: the list is not touched and no notify is sent.
                if (dataListTemp != null) {
                    classdata.addAll(dataListTemp);
                    LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>添加的数据:" + classdata.size());
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(final List<Product_Class> dataListTemp) {
        // Delegates with no callback.
        setDataAndUpdateUI(dataListTemp, null);
    }

    @Override
    public void setDataAndUpdateUI(final List<Product_Class> dataListTemp, final CallBack callback) {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (dataListTemp != null) {
                    classdata.addAll(dataListTemp);
                }
                // The notify runs even when the input is null. The callback runs after the notify,
                // on the UI thread.
                notifyDataSetChanged();
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void clearDataAndUpdateUI() {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and notifying in the same runnable means the list is never seen empty
                // without the view being told.
                classdata.clear();
                notifyDataSetChanged();
            }
        });
    }

    class ViewHolder {
        TextView tv_name;
    }
}
