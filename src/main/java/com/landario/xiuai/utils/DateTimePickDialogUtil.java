/*
 * Shows a dialog with a date picker and a 24-hour time picker, preset from initDateTime or the
 * current time. Both pickers report changes to onDateChanged, which rebuilds dateTime from their
 * current values and copies it into the dialog title. The OK button computes it once more and
 * writes it to the given TextView, while Cancel does nothing.
 */
package com.landario.xiuai.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.landario.xiuai.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框: 确定后把 "yyyy-MM-dd HH:mm" 写进传入的TextView
 */
public class DateTimePickDialogUtil implements OnDateChangedListener, OnTimeChangedListener {
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	private String dateTime;

	/**
	 * initDateTime: 初始时间 "yyyy-MM-dd HH:mm", 为空时取当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	private Calendar initCalendar() {
		Calendar calendar = Calendar.getInstance();
		if (!TextUtil.isEmpty(initDateTime)) {
			try {
				// Parsing uses the device locale; text that does not match keeps the calendar at
				// now.
				calendar.setTime(new SimpleDateFormat(FORMAT, Locale.getDefault()).parse(initDateTime));
			} catch (ParseException e) {
				// 格式不对时用当前时间
			}
		}
		return calendar;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		Calendar calendar = initCalendar();
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		// Computes dateTime before the builder so the title starts with the preset value; ad is
		// still null here, so this call sets no title.
		onDateChanged(null, 0, 0, 0);

		ad = new AlertDialog.Builder(activity).setTitle(dateTime).setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reads the pickers again so the text matches their final state even if no
						// change callback fired.
						onDateChanged(null, 0, 0, 0);
						inputDate.setText(dateTime);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
		return ad;
	}

	/**
	 * Time changes reuse onDateChanged, which ignores its arguments.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// 从两个控件读出选中的日期和时间
		Calendar calendar = Calendar.getInstance();
		// DatePicker and Calendar months are both zero-based, so no adjustment is needed; seconds
		// keep the current time, but the format drops them.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		dateTime = new SimpleDateFormat(FORMAT, Locale.getDefault()).format(calendar.getTime());
		if (ad != null) {
			ad.setTitle(dateTime);
		}
	}
}
