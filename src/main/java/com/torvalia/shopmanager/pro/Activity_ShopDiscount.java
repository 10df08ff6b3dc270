/*
 * Edits the business's list of amount/discount pairs, stored on the logged-in business as the JSON
 * string returned by getFull_Minus. The string is parsed into map, and one inflated row is added
 * per entry, or a single empty row when there are none. The user can add rows with the button or
 * remove them with each row's delete button. Saving rebuilds map from every row and passes it to
 * ShopPresenter.sendFullMinus, whose outcome is handled by saveShopDiscountView.
 */
package com.torvalia.shopmanager.pro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.shopmanager.BaseActivity_Business;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.pro.shop.presenter.ShopPresenter;
import com.torvalia.shopmanager.pro.shop.view.ShopView;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.StringUtils;
import com.torvalia.shopmanager.view.MToast;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

// 进货折扣
public class Activity_ShopDiscount extends BaseActivity_Business implements View.OnClickListener {

    private LinearLayout mShopGroupLL;
    private Button mAddShopDiscountBtn;
    private TextView mSaveShopDiscountTV;
    private ShopPresenter shopPresenter;
    /**
     * Linked, so rows appear and are sent in the parsed order; jsonToMap replaces the whole object
     * when stored data exists.
     */
    private Map<String, String> map = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_discount);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mAddShopDiscountBtn = findView(R.id.mAddShopDiscountBtn);
        mShopGroupLL = findView(R.id.mShopGroupLL);
        mSaveShopDiscountTV = findView(R.id.mSaveShopDiscountTV);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        setToolBarTitle(R.string.string_add_shop_discount);
        shopPresenter = new ShopPresenter(this);
        setShopDiscount();
    }

    /**
     * 设置满减折扣
     */
    private void setShopDiscount() {
        map.clear();
        String full_minus = MyApplication.getInstence().getUser_business().getFull_Minus();
        // An empty or missing string leaves map empty, which later yields one blank row.
        if (!TextUtils.isEmpty(full_minus)) {
            map = StringUtils.jsonToMap(full_minus);
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        setClick(this, mAddShopDiscountBtn, mShopGroupLL, mSaveShopDiscountTV);
        // Runs after initData, which must fill map first.
        if (map.size() == 0) {
            addShopDiscount();
        } else if (map.size() > 0) {
            Set<Map.Entry<String, String>> entries = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                String key = next.getKey();
                String value = next.getValue();
                // Loaded rows go through the two-argument method, so the five-row cap does not
                // apply to them; with five or more loaded rows, the add button then does nothing.
                addShopDiscount(key, value);
            }
        }
    }

    /**
     * 添加进货折扣条目
     */
    private void addShopDiscount() {
        int childCount = mShopGroupLL.getChildCount();
        // Caps rows added by the button at five; a sixth press is ignored without a message.
        if (childCount < 5) {
            addShopDiscount("", "");
        }
    }

    private void addShopDiscount(String key, String value) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_shop_dicount, null);
        final EditText editTextAll = findView(inflate, R.id.mItemAllCount);
        final EditText editTextDiscount = findView(inflate, R.id.mItemShopDiscountCount);
        final Button mItemShopDiscountDelete = findView(inflate, R.id.mItemShopDiscountDelete);
        editTextAll.setText(key);
        editTextDiscount.setText(value);
        mItemShopDiscountDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the delete button is a direct child of the row's LinearLayout root and
                // that the root sits directly in mShopGroupLL; otherwise the casts fail or the
                // wrong view is removed.
                LinearLayout parent= (LinearLayout) mItemShopDiscountDelete.getParent();
                LinearLayout grandFather = (LinearLayout) parent.getParent();
                int childCount = grandFather.getChildCount();
                // The last row is cleared instead of removed, so the container never becomes
                // empty.
                if (childCount==1) {
                    editTextAll.setText("");
                    editTextDiscount.setText("");
                }else {
                    grandFather.removeView(parent);
                    grandFather.requestLayout();
                }
            }
        });
        mShopGroupLL.addView(inflate);
        mShopGroupLL.requestLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mAddShopDiscountBtn:
                // 添加折扣
                addShopDiscount();
                break;
            case R.id.mSaveShopDiscountTV:
                // 保存折扣
                saveShopDiscount();
                break;
        }
    }

    /**
     * 保存折扣
     * 提交折扣
     */
    private void saveShopDiscount() {
        if (mShopGroupLL != null) {
            int childCount = mShopGroupLL.getChildCount();
            // The map is cleared before the rows are read, so entries removed from the screen are
            // not sent again.
            map.clear();
            for (int i = 0; i < childCount; i++) {
                View childAt = mShopGroupLL.getChildAt(i);
                EditText allCount = childAt.findViewById(R.id.mItemAllCount);
                EditText discount = childAt.findViewById(R.id.mItemShopDiscountCount);
                String key = allCount.getText().toString();
                String value = discount.getText().toString();
                // The first row with an empty field stops the save, focuses that field and sends
                // nothing; every row must have both values.
                if (TextUtils.isEmpty(key)) {
                    MToast.showToast(R.string.string_man_no_empty);
                    allCount.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(value)) {
                    MToast.showToast(R.string.string_jian_no_empty);
                    discount.requestFocus();
                    return;
                } else {
                    // A repeated amount keeps its first position with the later value, so rows
                    // 100/10 and 100/15 send {100=15}.
                    map.put(key, value);
                }
            }
        }
        shopPresenter.sendFullMinus(map, saveShopDiscountView);
        LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>获取的所有数据:" + map);
    }

    // 满减折扣
    private ShopView saveShopDiscountView = new ShopView() {

        @Override
        public void sendBefore() {
            showMessageDialog(R.string.string_current_add_shop_discount);
        }

        @Override
        public void onSuccess() {
            closeMessageDialog();
            closeActivity();
            MToast.showToast(R.string.string_add_success);
        }

        // The returned data is ignored; closing and the success message happen in onSuccess.
        @Override
        public void onResult(String data) {

        }

        @Override
        public void onError(String error) {
            // An error shows its message, then takes the same closing steps as success.
            MToast.showToast(error);
            closeMessageDialog();
            closeActivity();
        }
    };
}
