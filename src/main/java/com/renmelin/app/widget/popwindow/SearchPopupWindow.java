/*
 * Shows a bottom-anchored popup for picking a time window and starting a remote file search over a
 * DeviceCom link. Tapping the start time opens a wheel picker in an AlertDialog. Confirming writes
 * the start text and derives an end two hours later, with both formatted through df. The search
 * button dismisses the popup and passes whatever the two text views show to a new
 * RemoteFileManager, and reset restores the placeholder texts. A touch released above the panel's
 * top edge closes the popup. start() builds the window and shows it at the bottom of parent.
 */
package com.renmelin.app.widget.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.devicecom.DeviceCom;
import com.renmelin.app.devicecom.remotefile.RemoteFileManager;
import com.renmelin.app.widget.timepicker.ScreenInfo;
import com.renmelin.app.widget.timepicker.WheelMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
public class SearchPopupWindow extends PopupWindow {
    // Two hours in milliseconds: 3,600,000 × 2 = 7,200,000. This is added to the chosen start to
    // get the end.
    static final int Time_interval = 3600000 * 2;
    private View mMenuView;

    private TextView tv_starttime;
    private TextView tv_endtime;
    private Button btn_search;
    private Button btn_reset;
    // Reloaded from the current clock on each start-time click and passed to the picker as its
    // initial value. month holds Calendar's zero-based month.
    private int year, month, day, hour, min;
    // Used for both parse and format, so wheelMain.getTime() must yield text in exactly this
    // pattern or parsing throws.
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public SearchPopupWindow(final Activity context, final DeviceCom dCom,
                             final String deviceid, final boolean net_on) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog, null);

        tv_starttime = (TextView) mMenuView.findViewById(R.id.start_time_select);
        tv_endtime = (TextView) mMenuView.findViewById(R.id.end_time_select);

        btn_search = (Button) mMenuView.findViewById(R.id.btn_search);
        btn_reset = (Button) mMenuView.findViewById(R.id.btn_reset);

        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果

        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // This is the top of pop_layout inside the content view, and a release above it
                // counts as a touch outside the panel. Returning true consumes every event on the
                // root view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restores the placeholder and clears the end. Search sends these texts unchanged
                // unless a time is picked again.
                tv_starttime.setText("选择时间");
                tv_endtime.setText("");
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then runs the search with the displayed strings as they are,
                // placeholder included.
                dismiss();
                RemoteFileManager rm = new RemoteFileManager(context, dCom,
                        deviceid, net_on);
                rm.startSearch(tv_starttime.getText().toString(),
                        tv_endtime.getText().toString());

            }
        });
        tv_starttime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh Calendar on each click, so the picker always opens at the current time
                // rather than the last choice.
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DATE);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                min = calendar.get(Calendar.MINUTE);
                View timepickerview = LayoutInflater.from(context).inflate(
                        R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(context);
                final WheelMain wheelMain = new WheelMain(timepickerview, 0);
                wheelMain.screenheight = screenInfo.getHeight();

                wheelMain.initDateTimePicker(year, month, day, hour, min);
                new AlertDialog.Builder(context).setTitle("选择时间")
                        .setView(timepickerview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The start is written before parsing. If parsing throws, the
                                // start shows the new time while the end keeps its old text.
                                tv_starttime.setText(wheelMain.getTime());
                                try {
                                    Date end_date = df.parse(wheelMain.getTime());
                                    // End = start + Time_interval, added in epoch milliseconds.
                                    // For example, a start of 23:30 gives 01:30 on the next day.
                                    tv_endtime
                                            .setText(df.format(new Date(end_date.getTime()
                                                    + Time_interval)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

    }

    public static PopupWindow start(Activity context, View parent,
                                    DeviceCom dCom, String deviceid, boolean net_on) {
        SearchPopupWindow pop = new SearchPopupWindow(context, dCom, deviceid,
                net_on);
        // Shown at the bottom, centred horizontally, with no offset. The returned window lets the
        // caller dismiss it later.
        pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return pop;
    }

}
