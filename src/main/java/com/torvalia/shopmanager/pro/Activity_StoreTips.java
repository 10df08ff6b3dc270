/*
 * Lets the business user edit the shop's tips text and save it. onCreate runs initView, initData
 * and initEvent in that order. A TextWatcher keeps a character-count label in step with the input
 * field. initData pre-fills the field from the application's current business user. The save click
 * passes the text and the anonymous ShopView to StoreTipsPresenter, and that view's callbacks open
 * and close a progress dialog and close the screen on success.
 */
package com.torvalia.shopmanager.pro;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvalia.shopmanager.BaseActivity_Business;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.pro.shop.presenter.StoreTipsPresenter;
import com.torvalia.shopmanager.pro.shop.view.ShopView;
import com.torvalia.shopmanager.view.MToast;

public class Activity_StoreTips extends BaseActivity_Business implements View.OnClickListener {
    private TextView mInputWordTV;
    private EditText mInputContentET;
    private TextView mSaveStoreTipTV;

    private StoreTipsPresenter storeTipsPresenter;
    /**
     * Both onSuccess and onError close the dialog. Only onSuccess finishes the activity, so after a
     * failed save the typed text stays for another try. onResult is ignored.
     */
    private ShopView storeTipsView = new ShopView() {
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

        @Override
        public void onError(String message) {
            MToast.showToast(message);
            closeMessageDialog();
        }

        @Override
        public void onResult(String data) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_tips);
        // initView must run first: initData calls setNumber and setText, which need the label and
        // field that initView looks up.
        initView();
        initData();
        initEvent();
    }

    private void setNumber(int length) {
        // The count is passed as the format argument of the string_input_word resource.
        mInputWordTV.setText(getString(R.string.string_input_word, length));
    }

    private void initView() {
        mInputWordTV = findView(R.id.mInputWordTV);
        mInputContentET = findView(R.id.mInputContentET);
        mSaveStoreTipTV = findView(R.id.mSaveStoreTipTV);

        // textWatcher is declared further down but is a field initializer, so it is already set
        // before onCreate runs and is not null here.
        mInputContentET.addTextChangedListener(textWatcher);
    }
    /*监听字数*/
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the length from the field itself. The field holds the same text as s, so
            // typing "abc" shows 3.
            setNumber(mInputContentET.getText().length());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void initData() {
        setToolBarTitle(R.string.string_add_store_tips);
        // This resets the count to 0 first. If a stored tip is set below, the watcher attached in
        // initView fires and replaces it with the tip's length, so this call must come before
        // setText.
        setNumber(0);
        storeTipsPresenter = new StoreTipsPresenter(this);
        // The tip comes from the app-wide business user object. A null or empty tip leaves the
        // field blank and the count at 0.
        String store_tip = MyApplication.getInstence().getUser_business().getTips();

        if (!TextUtils.isEmpty(store_tip)) {
            mInputContentET.setText(store_tip);
        }
    }

    private void initEvent() {
        mSaveStoreTipTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSaveStoreTipTV: {
                saveStoreTips();
            }
            break;
        }
    }

    /*保存*/
    private void saveStoreTips() {
        String storeContent = mInputContentET.getText().toString();

        // The raw field text is sent with no trimming and no empty check in this class.
        storeTipsPresenter.sendStoreTips(storeContent, storeTipsView);
    }

}
