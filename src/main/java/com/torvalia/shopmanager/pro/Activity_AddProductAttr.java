/*
 * Lets the user edit up to three product attributes, each a name with a number, and returns them
 * to the caller. Existing attributes arrive as a SerializableMap under the extra productAttr and
 * are copied into map, which fills the row fields in insertion order. Saving validates the rows,
 * rebuilds map from the fields, returns it as the result under the same key with RESULT_OK, and
 * then finishes.
 */
package com.torvalia.shopmanager.pro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvalia.shopmanager.BaseActivity_Business;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.SerializableMap;
import com.torvalia.shopmanager.view.MToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Activity_AddProductAttr extends BaseActivity_Business implements View.OnClickListener {

    private EditText mProductAttrOne, mProductAttrTwo, mProductAttrThree, mProductAttrOneNumber, mProductAttrTwoNumber, mProductAttrThreeNumber;
    private TextView mSaveAddProductTV;
    private SerializableMap myMap;
    /**
     * Linked, so loaded entries fill rows in their incoming order and saved entries keep the order
     * of the rows.
     */
    private Map<String, Object> map = new LinkedHashMap<>();
    private Map<View, View> viewMap = new LinkedHashMap<>();
    /**
     * Holds each row's name field and number field; onCreate must run initView before initData,
     * because the labels are placed by index into this list.
     */
    private List<EditText[]> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_attr);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mProductAttrOne = findView(R.id.mProductAttrOne);
        mProductAttrTwo = findView(R.id.mProductAttrTwo);
        mProductAttrThree = findView(R.id.mProductAttrThree);
        mProductAttrOneNumber = findView(R.id.mProductAttrOneNumber);
        mProductAttrTwoNumber = findView(R.id.mProductAttrTwoNumber);
        mProductAttrThreeNumber = findView(R.id.mProductAttrThreeNumber);
        mSaveAddProductTV = findView(R.id.mSaveAddProductTV);
        viewList.add(new EditText[]{mProductAttrOne, mProductAttrOneNumber});
        viewList.add(new EditText[]{mProductAttrTwo, mProductAttrTwoNumber});
        viewList.add(new EditText[]{mProductAttrThree, mProductAttrThreeNumber});
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A missing extra or a null inner map leaves all three rows empty.
        myMap = (SerializableMap) getIntent().getSerializableExtra("productAttr");
        if (myMap != null) {
            Map<String, Object> attrMap = myMap.getMap();
            if (attrMap != null) {
                map.putAll(attrMap);
                addProductAttrLabel();
            }
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        setClick(this, mSaveAddProductTV);
    }

    /**
     * 商品属性标签
     */
    private void addProductAttrLabel() {
        if (map != null) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                String key = next.getKey();
                // String.valueOf turns a null value into the text null rather than failing.
                String value = String.valueOf(next.getValue());
                // Entry n goes to row n, so the incoming map may hold at most three entries; a
                // fourth would index past viewList.
                EditText[] editTexts = viewList.get(index);
                editTexts[0].setText(key);
                editTexts[1].setText(value);
                index += 1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSaveAddProductTV:
                saveProductAttr();
                break;
        }
    }

    /**
     * 保存商品属性
     */
    private void saveProductAttr() {
        SerializableMap resultMap = new SerializableMap();
        // The shared map is emptied before validation, so the result is built only from what the
        // fields show now.
        map.clear();
        String attrOneName = mProductAttrOne.getText().toString();
        String attrTwoName = mProductAttrTwo.getText().toString();
        String attrThreeName = mProductAttrThree.getText().toString();
        String attrOneNumber = mProductAttrOneNumber.getText().toString();
        String attrTwoNumber = mProductAttrTwoNumber.getText().toString();
        String attrThreeNumber = mProductAttrThreeNumber.getText().toString();

        // Row one must be complete, while rows two and three must be complete or fully empty; for
        // example, a name in row two with no number shows the row-two message and nothing is
        // returned.
        if (!TextUtils.isEmpty(attrOneName) && !TextUtils.isEmpty(attrOneNumber)) {
            if ((!TextUtils.isEmpty(attrTwoName) && !TextUtils.isEmpty(attrTwoNumber)) || (TextUtils.isEmpty(attrTwoName) && TextUtils.isEmpty(attrTwoNumber))) {
                if ((!TextUtils.isEmpty(attrThreeName) && !TextUtils.isEmpty(attrThreeNumber)) || (TextUtils.isEmpty(attrThreeName) && TextUtils.isEmpty(attrThreeNumber))) {
                    if (!TextUtils.isEmpty(attrOneName) && !TextUtils.isEmpty(attrOneNumber)) {
                        // Rows are added in order, so a repeated name keeps its first position but
                        // takes the later row's number; rows color/1 and color/2 return only
                        // color=2.
                        map.put(attrOneName, attrOneNumber);
                    }

                    if (!TextUtils.isEmpty(attrTwoName) && !TextUtils.isEmpty(attrTwoNumber)) {
                        map.put(attrTwoName, attrTwoNumber);
                    }

                    if (!TextUtils.isEmpty(attrThreeName) && !TextUtils.isEmpty(attrThreeNumber)) {
                        map.put(attrThreeName, attrThreeNumber);
                    }

                    resultMap.setMap(map);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("productAttr", resultMap);
                    intent.putExtras(bundle);
                    // The caller receives the map in the Intent extras under productAttr, the same
                    // key it used to pass the old attributes in.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    MToast.showToast(R.string.string_input_attr_3_all_info);
                }
            } else {
                MToast.showToast(R.string.string_input_attr_2_all_info);
            }
        } else {
            MToast.showToast(R.string.string_input_attr_1_all_info);
        }
    }
}
