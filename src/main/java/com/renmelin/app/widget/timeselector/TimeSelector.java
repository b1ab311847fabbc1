/*
 * Holds a start and end Date parsed in the constructor and a set of scrollable units. show builds
 * a WheelMain seeded with the start time, disables the wheels for units not in the set, and opens
 * an AlertDialog. Its positive button parses the wheel time, clamps it into the start-end range
 * and passes the result to ResultHandler.
 */
package com.renmelin.app.widget.timeselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvitra.app.R;
import com.renmelin.app.widget.timepicker.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * 在startDate到endDate之间选一个时间（"yyyy-MM-dd HH:mm"）的对话框。setScrollUnit列出可以滚动的单位，
 * 其余单位固定为起始时间的值；确定后把结果交给ResultHandler，超出范围的取最近的边界。
 */
public class TimeSelector {

	public interface ResultHandler {
		void handle(String time);
	}

	public enum SCROLLTYPE {
		YEAR, MONTH, DAY, HOUR, MINUTE
	}

	/**
	 * Ordered like the SCROLLTYPE constants, so ordinal() picks each unit's wheel.
	 */
	private static final int[] WHEEL_IDS = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private Context context;
	private ResultHandler handler;
	private Date startDate;
	private Date endDate;
	/**
	 * By default every unit can scroll until setScrollUnit narrows the set.
	 */
	private Set<SCROLLTYPE> scrollUnits = EnumSet.allOf(SCROLLTYPE.class);

	public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.context = context;
		this.handler = resultHandler;
		try {
			this.startDate = format.parse(startDate);
			this.endDate = format.parse(endDate);
		} catch (ParseException e) {
			// A string that does not match the pattern fails at construction time as an
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public void setScrollUnit(SCROLLTYPE... scrolltypes) {
		// Replaces the whole set; calling it with no arguments locks every wheel.
		scrollUnits = EnumSet.noneOf(SCROLLTYPE.class);
		scrollUnits.addAll(Arrays.asList(scrolltypes));
	}

	public void show() {
		View timepickerview = LayoutInflater.from(context).inflate(R.layout.timepicker, null);
		// Type 0 keeps the hour and minute wheels visible.
		final WheelMain wheelMain = new WheelMain(timepickerview, 0);
		// Set before initDateTimePicker, which reads it to size the text.
		wheelMain.screenheight = context.getResources().getDisplayMetrics().heightPixels;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
		for (SCROLLTYPE type : SCROLLTYPE.values()) {
			// A disabled wheel ignores touches, so that unit keeps the start date's value; a
			// locked day wheel can still be clamped when year or month changes.
			timepickerview.findViewById(WHEEL_IDS[type.ordinal()]).setEnabled(scrollUnits.contains(type));
		}
		new AlertDialog.Builder(context).setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Date selected;
						try {
							selected = format.parse(wheelMain.getTime());
						} catch (ParseException e) {
							// If the wheel text cannot be parsed, the start date is used.
							selected = startDate;
						}
						// Out-of-range picks snap to the nearer bound. With a range of 08:00 to
						// 18:00 on one day, 07:30 gives 08:00 and 19:10 gives 18:00.
						if (selected.before(startDate)) {
							selected = startDate;
						} else if (selected.after(endDate)) {
							selected = endDate;
						}
						// The result goes back through the same format, so it is minute-precise
						// "yyyy-MM-dd HH:mm"; cancel only closes the dialog.
						handler.handle(format.format(selected));
					}
				}).setNegativeButton("取消", null).show();
	}
}
