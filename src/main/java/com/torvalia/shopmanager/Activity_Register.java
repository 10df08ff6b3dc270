/*
 * Opens the platform's registration agreement in a WebView, titled with the register screen
 * string; the URL comes from UrlUtil.getAgreementUrl.
 */
package com.torvalia.shopmanager;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvalia.shopmanager.util.UrlUtil;

/**
 * 注册：显示平台的注册协议
 */
public class Activity_Register extends BaseActivity_Business {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setToolBarTitle(R.string.screens_register_title);
		WebView webView = findView(R.id.webView);
		// 协议内的链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(UrlUtil.getAgreementUrl());
	}
}
