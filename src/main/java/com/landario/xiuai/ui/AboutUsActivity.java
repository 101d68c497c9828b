/*
 * Shows the About Us text. initView sets up the title bar and sends one cached POST to
 * Urls.ABOUTUS, and the reply's data.content goes into about_us. Because byCachePost is used, the
 * last good text still shows when the server cannot be reached.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.TitleController;

/**
 * 关于我们: 文字取自服务器 data.content
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener,
		NetAccess.NetAccessListener {

	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_aboutus);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("关于我们").hideRText().setLClick(this);
		mq = new MQuery(this);
		// No params are set, so the cache key is the URL followed by "{}".
		mq.request().setFlag("about").byCachePost(Urls.ABOUTUS, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's left button is routed to this listener.
		case R.id.layout_left:
			finish();
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (NetResult.isSuccess(this, success, object, error)) {
			JSONObject data = JSONObject.parseObject(object).getJSONObject("data");
			// A reply without data leaves the text as it was.
			if (data != null) {
				mq.id(R.id.about_us).text(data.getString("content"));
			}
		}
	}
}
