/*
 * Shows a product page in a WebView, loading the URL from the good_url intent extra with
 * JavaScript on. Its WebViewClient answers link navigations by reloading good_url, so the view
 * stays on that page.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.utils.TitleController;

/**商品详情
 * 
 */
public class FragmentMallGoodBanner extends BaseActivity implements View.OnClickListener{
	
	private WebView webView;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_mall_goodbanner);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		new TitleController(this).setLClick(this).setTitle("商品信息").hideRText();
		webView = (WebView) findViewById(R.id.webview);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.loadUrl(getIntent().getStringExtra("good_url"));
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true drops the requested url, so a tapped link reloads the product
				// page instead of leaving it.
				view.loadUrl(getIntent().getStringExtra("good_url"));
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		default:
			break;
		}
	}
}
