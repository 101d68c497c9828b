/*
 * Detects a phone shake while the screen is in front and opens the shake-result screen. The
 * accelerometer listener is registered in onResume and removed in onPause, so events only arrive
 * while the activity is resumed. onSensorChanged accepts a reading when any axis exceeds 17 in
 * magnitude and more than a second has passed since the last accepted shake. An accepted shake
 * vibrates for half a second and starts SearchShakeResult.
 */
package com.landario.xiuai.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.TitleController;

public class SearchShake extends BaseActivity implements View.OnClickListener, SensorEventListener {

	/**
	 * Both fields are filled in initView. The lifecycle callbacks and the shake handler use them.
	 */
	SensorManager sensorManager = null;
	Vibrator vibrator = null;

	private MQuery mq;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.city_friend_search_shake);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		new TitleController(this).showLImg().setTitle("摇一摇").hideRText().setLClick(this);
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;

		}
	}

	/**
	 * Time in milliseconds of the last shake that passed the one-second gate. Starting at 0
	 * lets the first shake through.
	 */
	private long lasttime = 0l;

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the listener here means no shake can open the result screen while this activity
		// is paused.
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Accelerometer readings are delivered at the normal rate.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long ts = System.currentTimeMillis();

		// react to at most one shake per second
		if (ts > lasttime + 1000) {
			int sensorType = event.sensor.getType();
			float[] values = event.values;

			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// Readings are in m/s², and gravity alone gives about 9.8, so resting still never
				// passes this check. For example, (3.0, 18.2, 9.8) passes on the y axis because
				// 18.2 > 17.
				if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
					try {
						// Only a shake starts a new one-second window.
						lasttime = ts;
						// Vibrates for 500 ms.
						vibrator.vibrate(500);

						// Any exception thrown by vibrating or starting the activity is caught and
						// dropped. lasttime has already moved forward by then.
						ActivityJump.toShakeResult(SearchShake.this);

					} catch (Exception e) {
					}
				}
			}
		}
	}
}
