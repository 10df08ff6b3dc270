/*
 * Binds each Goods to a row with its thumbnail, title, market price and shelf state. Thumbnails
 * load asynchronously through the application's shared image loader and display options. Each bind
 * therefore cancels any load still pending on the reused ImageView before starting its own.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.Goods;
import com.torvalia.shopmanager.util.UrlUtil;

import java.util.List;

/**
 * Goods of a class: picture from the server, name, price and whether the good is on the shelf
 * (isOnline 1).
 */
public class Adapter_Product_Manager extends BaseAdapter {
    private List<Goods> listdata;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public Adapter_Product_Manager(Context context, List<Goods> listdata) {
        this.listdata = listdata;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = MyApplication.getInstence().getImageLoader();
        this.options = MyApplication.getInstence().getOptions();
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int i) {
        return listdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_product_manager, null);
            holder.img = view.findViewById(R.id.img);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_price = view.findViewById(R.id.tv_price);
            holder.tv_state = view.findViewById(R.id.tv_state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Goods goods = listdata.get(i);
        // A recycled row may still be loading the picture of its earlier good.
        imageLoader.cancelDisplayTask(holder.img);
        // The placeholder shows while the picture loads and stays when the good has no picture.
        holder.img.setImageResource(R.mipmap.temp);
        if (!TextUtils.isEmpty(goods.getGoodsMinPic())) {
            // The full URL is the product image base from UrlUtil followed by the stored file
            // name.
            imageLoader.displayImage(UrlUtil.getUrl(UrlUtil.Business_product) + goods.getGoodsMinPic(), holder.img, options);
        }
        holder.tv_name.setText(goods.getTitle());
        // The price is shown as stored, with a "￥" prefix and no formatting.
        holder.tv_price.setText("￥" + goods.getGoodsMarkPrice());
        // Only isOnline 1 reads as on shelf; 0 or any other value reads as off shelf.
        holder.tv_state.setText(goods.getIsOnline() == 1 ? R.string.adapter_on_shelf : R.string.adapter_off_shelf);
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView tv_name;
        TextView tv_price;
        TextView tv_state;
    }
}
