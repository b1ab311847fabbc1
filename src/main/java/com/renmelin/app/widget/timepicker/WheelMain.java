/*
 * Sets up five WheelViews from the timepicker layout. initDateTimePicker must run before getTime,
 * because it finds and fills the wheels. A listener on year and month keeps the day wheel's range
 * equal to that month's length. getTime turns the wheel indexes back into "yyyy-MM-dd HH:mm".
 */
package com.renmelin.app.widget.timepicker;

import android.view.View;

import com.pelvitra.app.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日、时、分五个滚轮组成的时间选择（布局timepicker），getTime给出"yyyy-MM-dd HH:mm"。
 */
public class WheelMain {

	/**
	 * The year wheel index is year minus 1990; a year outside 1990–2100 is clamped, because that
	 * wheel does not wrap.
	 */
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private View view;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	/**
	 * Must be set before initDateTimePicker, because the text size is computed from it there; 0
	 * keeps the WheelView default.
	 */
	public int screenheight;
	// 0：年月日时分；其他：只选年月日
	private int type;

	public WheelMain(View view, int type) {
		this.view = view;
		this.type = type;
	}

	/**
	 * @param month 从0开始的月份（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The month argument is 0-based, so it is the wheel index directly; the wheel shows index
		// + 1.
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(year, month)));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// Days are stored 0-based, so day 15 becomes index 14.
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(h);

		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);

		// 年或月变化时，日的范围随之变为该月的天数
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The month index is already 0-based, just as Calendar expects.
				int days = daysOfMonth(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem());
				wv_day.setAdapter(new NumericWheelAdapter(1, days));
				// Clamps the day when the month gets shorter. Day 31 (index 30) in a 30-day month
				// becomes index 29.
				if (wv_day.getCurrentItem() > days - 1) {
					wv_day.setCurrentItem(days - 1);
				}
			}
		};
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		// Integer division comes first: a height of 1920 gives 19 * 3 = 57 px, and any height
		// under 100 gives 0.
		int textSize = screenheight / 100 * 3;
		if (textSize > 0) {
			wv_year.TEXT_SIZE = textSize;
			wv_month.TEXT_SIZE = textSize;
			wv_day.TEXT_SIZE = textSize;
			wv_hours.TEXT_SIZE = textSize;
			wv_mins.TEXT_SIZE = textSize;
		}
		// Hidden hour and minute wheels still keep their values, and getTime still prints them.
		if (type != 0) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	private static int daysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes the time fields so only year, month and day decide the month's length;
		// getActualMaximum gives 29 for February in a leap year.
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		// Adds 1 to the 0-based month and day indexes. A fixed locale keeps the digits ASCII so
		// that SimpleDateFormat can parse the string.
		return String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d",
				START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem() + 1,
				wv_day.getCurrentItem() + 1, wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
