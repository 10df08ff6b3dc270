/*
 * Renames or deletes one product category, identified by the classid, index and class_name extras
 * the screen is started with. Both actions send a parameter map from paramsSplice through
 * ProductPresenter.modifyProductType, differing only in the isdelete flag. Each action has its own
 * ProductView that shows a progress dialog, reports success or error and closes the screen. On a
 * result, the outcome is placed in an Intent stored on the Global singleton rather than returned
 * through setResult, so the caller must read it from there.
 */
package com.torvalia.shopmanager.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvalia.shopmanager.BaseActivity_Business;
import com.torvalia.shopmanager.Global;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.pro.product.presenter.ProductPresenter;
import com.torvalia.shopmanager.pro.product.view.ProductView;
import com.torvalia.shopmanager.view.ClearEditText;
import com.torvalia.shopmanager.view.MAlertDialog;
import com.torvalia.shopmanager.view.MToast;

import java.util.LinkedHashMap;
import java.util.Map;

public class Activity_EditType extends BaseActivity_Business implements View.OnClickListener {

    private TextView mDeleteTypeTV, mSaveTypeNameTV;
    private ClearEditText mTypeNameED;
    private String className;
    /**
     * Both default to 0 when the extras are missing, and both are sent unchanged with either
     * request.
     */
    private int classIndex, classid;
    private ProductPresenter productPresenter;
    /**
     * Each value serves both as the isdelete request parameter and as the isdelete extra handed
     * back: 0 for rename, 1 for delete.
     */
    private static final int update = 0, delete = 1;
    private MAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_type);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mDeleteTypeTV = findView(R.id.mDeleteTypeTV);
        mTypeNameED = findView(R.id.mTypeNameED);
        mSaveTypeNameTV = findView(R.id.mSaveTypeNameTV);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        setToolBarTitle(R.string.string_edit_type);
        productPresenter = new ProductPresenter(this);
        // 类别id
        classid = getIntent().getIntExtra("classid", 0);
        classIndex = getIntent().getIntExtra("index", 0);
        // 类别名称
        className = getIntent().getStringExtra("class_name");
        // With no name passed, the field stays blank, so renaming is blocked until a name is
        // typed, but deletion still works.
        if (TextUtils.isEmpty(className)) {
            return;
        }
        mTypeNameED.setText(className);
    }


    /**
     * 初始化事件
     */
    private void initEvent() {
        setClick(this, mDeleteTypeTV, mSaveTypeNameTV);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mDeleteTypeTV:
                // 删除类别
                deleteType();
                break;
            case R.id.mSaveTypeNameTV:
                // 修改类别
                updateType();
                break;
        }
    }

    // 修改类别
    private void updateType() {
        String typeName = mTypeNameED.getText().toString();
        // An empty name stops here with a toast and sends nothing.
        if (TextUtils.isEmpty(typeName)) {
            MToast.showToast(R.string.string_input_type_name);
        } else {
            productPresenter.modifyProductType(paramsSplice(typeName, update), updateView);
        }
    }

    private ProductView updateView = new ProductView() {

        @Override
        public void sendBefore() {
            showMessageDialog(R.string.string_current_update_type_name);
        }

        @Override
        public void onSuccess() {
            closeMessageDialog();
            closeActivity();
            MToast.showToast(R.string.string_update_success);
        }

        // Reads the field again at callback time and hands it back with classid and the update
        // flag, for the caller to apply the new name.
        @Override
        public void onResult(String data) {
            String typeName = mTypeNameED.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("isdelete", update);
            intent.putExtra("class_name", typeName);
            intent.putExtra("classid", classid);
            Global.getInstance().setIntent(intent);
            finish();
        }

        // An error shows its message, then takes the same closing steps as success, without
        // leaving anything in Global.
        @Override
        public void onError(String error) {
            MToast.showToast(error);
            closeMessageDialog();
            closeActivity();
        }
    };

    // 关闭AlertDialog
    private void closeAlertDialog() {
        // Does nothing if the dialog was never created or is already closed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    // 删除类别
    private void deleteType() {
        MAlertDialog.Builder builder = new MAlertDialog.Builder(Activity_EditType.this);
        builder.setMessage(R.string.string_delete_type_message);
        builder.setCanBack(false);
        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeAlertDialog();
            }
        });

        builder.setPositiveButton(R.string.string_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion sends whatever name is in the field at that moment, which may be empty
                // or edited; the request also carries classid and index.
                String typeName = mTypeNameED.getText().toString();
                productPresenter.modifyProductType(paramsSplice(typeName, delete), deleteView);
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Mirrors updateView with the delete texts and flag, so the caller can tell a deletion from a
     * rename by the isdelete extra.
     */
    private ProductView deleteView = new ProductView() {

        @Override
        public void sendBefore() {
            showMessageDialog(R.string.string_current_delete_type_name);
        }

        @Override
        public void onSuccess() {
            closeMessageDialog();
            closeActivity();
            MToast.showToast(R.string.string_delete_success);
        }

        @Override
        public void onResult(String data) {
            String typeName = mTypeNameED.getText().toString();
            Intent intent = new Intent();
            // 是否删除
            intent.putExtra("isdelete", delete);
            intent.putExtra("class_name", typeName);
            intent.putExtra("classid", classid);
            Global.getInstance().setIntent(intent);
            finish();
        }

        @Override
        public void onError(String error) {
            MToast.showToast(error);
            closeMessageDialog();
            closeActivity();
        }
    };

    /**
     * 参数拼接
     *
     * @param typeName       类别名称
     * @param updateOrDelete 修改或删除
     * @return
     */
    private Map<String, Object> paramsSplice(String typeName, int updateOrDelete) {
        // Requires a logged-in business in MyApplication; a null one fails before any request is
        // sent.
        Business user_business = MyApplication.getInstence().getUser_business();
        // Linked, so parameters keep this order; renaming category 12 at index 3 to Drinks gives
        // token, classid=12, class_name=Drinks, index=3, isdelete=0.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("token", user_business.getToken());
        params.put("classid", classid);
        // 类别名称
        params.put("class_name", typeName);
        // 索引
        params.put("index", classIndex);
        // 是否删除 0：修改名称1：删除
        params.put("isdelete", updateOrDelete);
        return params;
    }
}
