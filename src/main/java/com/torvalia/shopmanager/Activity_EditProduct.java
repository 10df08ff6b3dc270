/*
 * An Android screen that edits one product handed over in the launching Intent as a Goods object.
 * It fills the form from that object and lets the user switch the online state. The picture can be
 * replaced by a camera shot or an album image, each sent through the system crop. Attributes are
 * edited in Activity_AddProductAttr. On submit the form is checked and turned into a parameter map
 * for ProductPresenter, whose ProductView callbacks copy the form back into the Goods, delete the
 * temporary JPEG, post an EventBus "resetView" event and finish. The MyHttp callbacks reach the
 * same end through a Handler, and all paths share product, productAttrMap and uploadUrl.
 */
package com.torvalia.shopmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.model.Goods;
import com.torvalia.shopmanager.model.SerializableMap;
import com.torvalia.shopmanager.popup.Popup_UploadPhoto;
import com.torvalia.shopmanager.pro.Activity_AddProductAttr;
import com.torvalia.shopmanager.pro.product.presenter.ProductPresenter;
import com.torvalia.shopmanager.pro.product.view.ProductView;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.StringUtils;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.ClearEditText;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.MToast;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑商品详情
 */
public class Activity_EditProduct extends BaseActivity_Business
        implements View.OnClickListener,
        MyHttp.MyHttpCallBack{
    private ClearEditText edt_name, edt_price, edt_price2, edt_index, edt_units;
    private TextView tv_up, tv_down, tv_btn_submit;
    private Goods product;
    private Popup_UploadPhoto UploadPhoto;
    private String cacheUr;
    private ImageLoader imageLoader;
    private ImageView img_delete;
    private ImageView img;
    /**
     * Path of the cropped JPEG written by setPicToView. Null means no new picture has been chosen.
     * It is sent as "avatar" and the file is deleted after a successful edit or an image delete.
     */
    private String uploadUrl;
    private LinearLayout mChoiceAttrShowLL;
    private View mChoiceAttrADDRL;
    /**
     * Message.what codes used by handler. They are a separate set of values from the request codes
     * below, so the shared value 1 does not clash.
     */
    private final int http_ok = 1;
    private final int http_faile = 2;

    /**
     * Wrapper that lets the attribute map travel through an Intent Bundle in both directions.
     */
    private SerializableMap myMap;
    /**
     * Request codes routed in onActivityResult. Each must stay distinct from the others.
     */
    private static final int request_add_product_aatr = 4;
    public static final int request_camera = 1;
    public static final int request_photo_zoom = 2;
    public static final int request_xiangce = 3;
    /**
     * Attribute name to price map shown as rows and sent as "property". It stays null when the
     * product had no property and the attribute editor never returned a map.
     */
    private Map<String, Object> productAttrMap;

    private ProductPresenter productPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData reads edt_units, which initView binds, and initEvent reads
        // product, which initData loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        edt_name = findView(R.id.edt_name);
        edt_price = findView(R.id.edt_price);
        edt_price2 = findView(R.id.edt_price2);
        edt_index = findView(R.id.edt_index);
        edt_units = findView(R.id.edt_units);
        tv_btn_submit = findView(R.id.tv_btn_submit);
        tv_up = findView(R.id.tv_up);
        tv_down = findView(R.id.tv_down);
        img_delete = findView(R.id.img_delete);
        img = findView(R.id.img);

        mChoiceAttrADDRL = findView(R.id.mChoiceAttrADDRL);
        mChoiceAttrShowLL = findView(R.id.mChoiceAttrShowLL);
    }

    private void initData() {
        setToolBarTitle(R.string.string_edit_product);
        imageLoader = MyApplication.getInstence().getImageLoader();
        // The launching Intent must carry a Goods under "product". It is dereferenced right below
        // without a null check.
        product = (Goods) getIntent().getSerializableExtra("product");
        UploadPhoto = new Popup_UploadPhoto(this);

        edt_units.setText(product.getUnits());
        productPresenter = new ProductPresenter(this);
    }

    private void initEvent() {
        setClick(this, tv_up, tv_down, tv_btn_submit, img_delete, img, mChoiceAttrADDRL);
        // The server picture is shown, with its delete icon, only when a filename is present.
        // Otherwise the layout's default image stays.
        if (!TextUtils.isEmpty(product.getGoodsMinPic())) {
            img_delete.setVisibility(View.VISIBLE);
            imageLoader.displayImage(UrlUtil.getUrl("/images/business/products/") + product.getGoodsMinPic(), img);
        }
        edt_name.setText(product.getTitle());
        edt_price.setText(String.valueOf(product.getGoodsMarkPrice()));
        edt_price2.setText(String.valueOf(product.getBZF()));
        edt_index.setText(String.valueOf(product.getOrderindex()));
        // Online value 1 highlights the "up" label and any other value highlights "down". The same
        // colour pair is set again when the user taps either label.
        if (product.getIsOnline() == 1) {
            tv_up.setTextColor(getResources().getColor(R.color.color_main));
            tv_down.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            tv_up.setTextColor(getResources().getColor(R.color.text_gray));
            tv_down.setTextColor(getResources().getColor(R.color.color_main));
        }
        //属性
        String property = product.getProperty();
        // The stored property JSON is parsed into the name to price map and rendered as one row
        // per entry.
        if (!TextUtils.isEmpty(property)) {
            productAttrMap = StringUtils.jsonToNamePrice(property);
            addToMapList(productAttrMap);
        }
    }

    private void deleteAttr() {
        if (mChoiceAttrShowLL != null) {
            // The child count is read once and index 0 is removed each time, so every row goes.
            // For 3 rows, removing index i instead would take rows 0 and then 2 of the shifted
            // list, fail on index 2 the third time and leave one row.
            int childCount = mChoiceAttrShowLL.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = mChoiceAttrShowLL.getChildAt(0);
                mChoiceAttrShowLL.removeView(childAt);
            }
            mChoiceAttrShowLL.requestLayout();
        }
    }

    /**
     * add item
     */
    private void resultProductAttr(Intent intent) {
        // A result without a "productAttr" extra leaves the previous map and its rows untouched.
        myMap = (SerializableMap) intent.getSerializableExtra("productAttr");

        if (myMap != null) {
            productAttrMap = myMap.getMap();
            addToMapList(productAttrMap);
        }
    }

    /**
     * Rows are always rebuilt from scratch, so calling this twice with the same map does not
     * duplicate them. Row order follows the map's iteration order.
     */
    private void addToMapList(Map<String, Object> attrMap) {
        deleteAttr();
        Set<Map.Entry<String, Object>> entries = attrMap.entrySet();
        for (Iterator<Map.Entry<String, Object>> iterator = entries.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> next = iterator.next();
            String key = next.getKey();
            String value = String.valueOf(next.getValue());
            addAttr(key, value);
        }
    }

    private void addAttr(String key, String value) {
        // Each row shows only the attribute name. Its delete icon is wired before the row is
        // attached to mChoiceAttrShowLL.
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_product_attr, null);
        TextView mProductAttrItemTV = inflate.findViewById(R.id.mProductAttrItemTV);
        ImageView mProductAttrDeleteIV = inflate.findViewById(R.id.mProductAttrDeleteIV);
        mProductAttrDeleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChoiceAttrShowLL.removeView(inflate);
                mChoiceAttrShowLL.requestLayout();
                // Removes the key from whatever map the field holds at click time, so the
                // submitted "property" no longer contains it.
                productAttrMap.remove(key);
            }
        });
        mProductAttrItemTV.setText(key);
        mChoiceAttrShowLL.addView(inflate);
        mChoiceAttrShowLL.requestLayout();
    }


    /**
     * 打开编辑页
     */
    private void addProductAttr() {
        Intent intent = new Intent(this, Activity_AddProductAttr.class);
        // The current map, possibly null, is wrapped so the editor starts from it. The editor's
        // answer comes back under the same "productAttr" key with request_add_product_aatr.
        myMap = new SerializableMap();
        myMap.setMap(productAttrMap);
        Bundle bundle = new Bundle();
        bundle.putSerializable("productAttr", myMap);
        intent.putExtras(bundle);
        startActivityForResult(intent, request_add_product_aatr);
    }

    @Override
    public void onClick(View v) {
        // 头像
        if (v.getId() == R.id.img) {
            UploadPhoto.builder(this).show();
        }
        // 上传头像页面,照相
        else if (v.getId() == R.id.xiangji) {
            // The file is named after the current time in milliseconds. If getTime returned 12345,
            // the camera writes <sd>/imageloader/Cache/12345.png, and cacheUr is rewritten to that
            // same full path.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            Date date = new Date();
            cacheUr = "" + date.getTime();
            Uri imageUri = Uri.fromFile(new File(MyUtil.getSDPath() + "/imageloader/Cache", cacheUr + ".png"));
            cacheUr = MyUtil.getSDPath() + "/imageloader/Cache/" + cacheUr + ".png";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, request_camera);
        }

        // 从相册获取
        else if (v.getId() == R.id.xiangce) {
            Intent intent = new Intent(this, Activity_SelectPhoto.class);
            intent.putExtra("type", 0);
            // Only the first selected image is used afterwards.
            startActivityForResult(intent, request_xiangce);
        }

        // 删除图片
        else if (v.getId() == R.id.img_delete) {
            // A non-null uploadUrl means a freshly cropped photo is showing. Deleting it brings
            // back the server picture, or the empty placeholder when there is none, and removes the
            // temporary file. Otherwise the server picture itself is cleared, and submit will then
            // demand a new photo.
            if (uploadUrl != null) {
                if (TextUtils.isEmpty(product.getGoodsMinPic())) {
                    img.setImageResource(R.mipmap.upload_photo);
                    img_delete.setVisibility(View.GONE);
                } else {
                    img_delete.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(UrlUtil.getUrl("/images/business/products/") + product.getGoodsMinPic(), img);
                }
                File myCaptureFile = new File(uploadUrl);
                if (myCaptureFile.exists()) {
                    myCaptureFile.delete();
                }
                uploadUrl = null;
            } else {
                img.setImageResource(R.mipmap.upload_photo);
                img_delete.setVisibility(View.GONE);
                product.setGoodsMinPic(null);
            }
            uploadUrl = null;
        }
        // 下架
        else if (v.getId() == R.id.tv_down) {
            // Only the local Goods changes here. The server learns the new state as "online" on
            // submit.
            tv_up.setTextColor(getResources().getColor(R.color.text_gray));
            tv_down.setTextColor(getResources().getColor(R.color.color_main));
            product.setIsOnline(0);
        } else if (v.getId() == R.id.mChoiceAttrADDRL) {
            addProductAttr();
        }
        // 上架
        else if (v.getId() == R.id.tv_up) {
            tv_up.setTextColor(getResources().getColor(R.color.color_main));
            tv_down.setTextColor(getResources().getColor(R.color.text_gray));
            product.setIsOnline(1);
        }
        // 提交商品修改
        else if (v.getId() == R.id.tv_btn_submit) {
            // Checks run in a fixed order and stop at the first failure: picture, then name, then
            // price. A picture counts as present when the server filename is non-null or a cropped
            // file exists. Name and price are only checked for being blank after trimming.
            if (product.getGoodsMinPic() == null && uploadUrl == null) {
                MToast.showToast(R.string.string_choice_product_pic);
            } else if (edt_name.getText().toString().trim().equals("")) {
                MToast.showToast(R.string.string_choice_product_name);
            } else if (edt_price.getText().toString().trim().equals("")) {
                MToast.showToast(R.string.string_input_product_cost);
            } else {
                Business user_business = MyApplication.getInstence().getUser_business();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("token", user_business.getToken());
                params.put("goodid", product.getGoodsId());
                // The name is sent as typed, untrimmed, although the check above trims it.
                params.put("name", edt_name.getText().toString());
                params.put("online", product.getIsOnline());
                params.put("Units", edt_units.getText().toString());
                params.put("price", edt_price.getText().toString());

                // Blank packing-fee and sort-index fields are sent as "0". settingProduct stores 0
                // in the same cases, so the local Goods matches what was sent.
                String bzf = edt_price2.getText().toString();
                if (TextUtils.isEmpty(bzf)) {
                    bzf = "0";
                }
                params.put("BZF", bzf);

                String index = edt_index.getText().toString();
                if (TextUtils.isEmpty(index)) {
                    index = "0";
                }
                params.put("index", index);
                // Null when only text fields changed and the server picture is kept.
                params.put("avatar", uploadUrl);
                params.put("property", productAttrMap);
                // The request goes through the presenter, which reports back through the
                // productView callbacks defined at the end of this class.
                productPresenter.editProduct(params, productView);
            }
        }
    }

    /**
     * Copies the submitted form into the local Goods object before it is posted to the product
     * list. An empty sort index is stored as 0, the value sent to the server. The price field was
     * checked as non-blank before submit.
     */
    private void settingProduct() {
        if (product != null) {
            product.setUnits(edt_units.getText().toString());
            product.setTitle(edt_name.getText().toString());
            if (edt_price2.getText().toString().equals("")) {
                product.setBZF(0);
            } else {
                product.setBZF(Double.parseDouble(edt_price2.getText().toString()));
            }
            product.setGoodsMarkPrice(Double.parseDouble(edt_price.getText().toString()));
            if (edt_index.getText().toString().equals("")) {
                product.setOrderindex(0);
            } else {
                product.setOrderindex(Integer.parseInt(edt_index.getText().toString()));
            }

            // The map goes back to a JSON string in the same form initEvent parses, so reopening
            // the product shows the same rows.
            JSONArray jsonArray = StringUtils.namePriceMapJson(productAttrMap);
            product.setProperty(jsonArray.toString());
        }
        // Once the edit has gone through the cropped file is no longer needed. Its path is left in
        // uploadUrl but the activity is about to finish.
        if (uploadUrl != null) {
            File myCaptureFile = new File(uploadUrl);
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
        }
        refreshView();
    }

    /**
     * Posts the updated Goods as a "resetView" method on the "productManager" / "updateEvent"
     * target so the product list redraws it, then closes this screen.
     */
    private void refreshView() {
        //刷新商品列表
        AnyEventType type = new AnyEventType("productManager", "updateEvent");
        type.setMethod("resetView");
        type.setData(product);
        EventBus.getDefault().post(type);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch acts only on RESULT_OK, so a cancelled camera, crop, album or attribute
        // editor leaves the current state unchanged.
        switch (requestCode) {
            case request_camera:
                if (resultCode == RESULT_OK) {
                    // Camera output goes straight to the crop screen. The crop result arrives
                    // later as request_photo_zoom.
                    startPhotoZoom(Uri.parse("file://" + cacheUr));
                }
                break;
            case request_photo_zoom:
                if (resultCode == RESULT_OK) {
                    if (data != null)
                        setPicToView(data);
                }
                break;
            case request_xiangce:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        @SuppressWarnings("unchecked")
                        List<String> mSelectedImage = (List<String>) data
                                .getSerializableExtra("images");
                        // Only the first path in the returned "images" list is cropped.
                        startPhotoZoom(Uri.parse("file://" + mSelectedImage.get(0)));
                    }
                }
                break;
            case request_add_product_aatr:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        resultProductAttr(data);
                    }
                }
                break;

            default:
                break;
        }
    }

    // 将进行剪裁后的图片传递回来
    private void setPicToView(Intent picdata) {
        // Because startPhotoZoom asks for return-data, the cropped image arrives inline as the
        // "data" Bitmap extra rather than as a file.
        UploadPhoto.dismiss();//弹框消失
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            if (extras.getParcelable("data") != null) {
                Bitmap photo = extras.getParcelable("data");
                // Passed through MyUtil.resizeBitmap with 80dp converted to pixels for the current
                // screen density. The same bitmap is both displayed and written out.
                final Bitmap photo_temp = MyUtil.resizeBitmap(photo, MyUtil.dip2px(this, 80));
                img.setImageBitmap(photo_temp);
                img_delete.setVisibility(View.VISIBLE);
                // The JPEG is written off the main thread, which waits for it below, so submit and
                // delete see uploadUrl only once the file is whole. uploadUrl is assigned inside
                // this thread after the write succeeds.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String path = MyUtil.getSDPath() + "/" + MyApplication.IMAGE_CACHE_PATH + "/";
                            final File dirFile = new File(path);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                            // A fixed file name, so each new crop overwrites the previous one.
                            File myCaptureFile = new File(path + "headtemp.jpg");
                            final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                                    myCaptureFile));
                            photo_temp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                            bos.flush();
                            bos.close();
                            // If any step above throws, this assignment is skipped and uploadUrl
                            // keeps its previous value.
                            uploadUrl = myCaptureFile.getPath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
                try {
                    // Blocks the UI thread until the write finishes.
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        // Requests a square 1:1 crop scaled to 150 by 150 pixels and returned inside the result
        // Intent, which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, request_photo_zoom);
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            Message msg = new Message();
            // On a true "status" the form is copied into the local Goods the same way as in
            // settingProduct, but without the attribute JSON.
            if (response.getBoolean("status")) {
                msg.what = http_ok;
                if (product != null) {
                    product.setUnits(edt_units.getText().toString());
                    product.setTitle(edt_name.getText().toString());
                    if (edt_price2.getText().toString().equals("")) {
                        product.setBZF(0);
                    } else {
                        product.setBZF(Double.parseDouble(edt_price2.getText().toString()));
                    }
                    product.setGoodsMarkPrice(Double.parseDouble(edt_price.getText().toString()));
                    if (edt_index.getText().toString().equals("")) {
                        product.setOrderindex(0);
                    } else {
                        product.setOrderindex(Integer.parseInt(edt_index.getText().toString()));
                    }
                }

                if (uploadUrl != null) {
                    File myCaptureFile = new File(uploadUrl);
                    if (myCaptureFile.exists()) {
                        myCaptureFile.delete();
                    }
                }

                // org.json returns the text "null" for a JSON null. In that case the current
                // picture filename is kept, and otherwise the returned name replaces it.
                if (!response.getString("data").equals("null")) {
                    product.setGoodsMinPic(response.getString("data"));
                }
            } else {
                msg.what = http_faile;
            }
            // The "message" text is forwarded for both outcomes. A missing key, or a missing
            // "status", throws JSONException, so no Message is sent and the loading dialog is not
            // dismissed.
            msg.obj = response.getString("message");
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // The error body, when present, is decoded as GBK only for logging. The user
                // always sees the fixed "网络连接错误" text instead.
                Log.e("Volley", new String(error.networkResponse.data, "GBK"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = http_faile;
        msg.obj = "网络连接错误";
        handler.sendMessage(msg);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and finish the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is closed before either outcome is shown.
            if (LoadingDialog.isShowing()) {
                LoadingDialog.dismiss();
            }
            switch (msg.what) {
                case http_ok:
                    //刷新商品列表
                    AnyEventType type = new AnyEventType("productManager", "updateEvent");
                    type.setMethod("resetView");
                    type.setData(product);
                    EventBus.getDefault().post(type);
                    MToast.showToast(msg.obj.toString());
                    finish();
                    break;
                case http_faile:
                    MToast.showToast(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Presenter callbacks: sendBefore opens the progress dialog, and onSuccess and onError each
     * close it.
     */
    private ProductView productView = new ProductView() {
        @Override
        public void sendBefore() {
            showMessageDialog(R.string.string_current_edit_product_type);
        }

        @Override
        public void onSuccess() {
            closeMessageDialog();
            // closeActivity is called first. settingProduct then still reads the edit fields,
            // updates product, posts the event and calls finish.
            closeActivity();
            MToast.showToast(R.string.string_add_success);
            settingProduct();
        }

        @Override
        public void onResult(String data) {
            // A non-empty value from the server becomes the new picture filename. An empty one
            // keeps the current filename.
            if (!android.text.TextUtils.isEmpty(data)) {
                product.setGoodsMinPic(data);
            }
        }

        @Override
        public void onError(String error) {
            MToast.showToast(error);
            closeMessageDialog();
        }
    };

}
