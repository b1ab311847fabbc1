/*
 * An Android screen that edits a text message, display mode, movement speed and stay time for the
 * device in deviceIdActivity.device_nowid, then posts them to a server. onCreate builds the query
 * and add URLs from the stored server address and port, wires the views, and starts a GetDataTask
 * to load the current values. The public setters and updateParams let those values be stored in
 * fields and shown. dialogListener turns picks from two single-choice dialogs into code strings,
 * the stay time is normalised when its field loses focus, and the send button packs every field
 * into a SendDataTask.
 */
package com.renmelin.app.devicemanage.messagereport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.deviceIdActivity;

public class screenReportActivity extends Activity implements View.OnClickListener {

    /**
     * Static and assigned in onCreate, so both URLs hold a value only after the first onCreate has
     * run.
     */
    private static String ScreenReport_INIT_URL;
    private static String ScreenReport_SEND_URL;

    /**
     * Read once when the activity is constructed; later changes to device_nowid do not reach this
     * instance.
     */
    private String device_ID = deviceIdActivity.device_nowid;
    private AlertDialog mAlertDialog;
    /**
     * Tells the shared dialogListener which dialog is open: 0 is display mode and 1 is move speed;
     * 2 is set when the stay-time field is clicked.
     */
    private int mType;
    /**
     * Indexes into displayItems and moveSpeedItems; both start at 0 and are passed as the
     * preselected row when a dialog opens.
     */
    private int dispItemsIndex;
    private int movSpItemsIndex;
    private ImageButton send, set, back;
    private EditText showMsg, stayTime;

    private TextView displayMode, moveSpeed;

    /**
     * Values sent to the server: minArea holds the display-mode code, maxArea the speed code,
     * light the stay seconds and minlw the message text.
     */
    private String minArea, maxArea, light, minlw;

    // 5种显示方式
    String[] displayItems = {"立即显示", "从右向左移", "从左向右移", "从上向下移", "从下向上移"};
    // 3种移动速度
    String[] moveSpeedItems = {"慢", "中", "快"};

    /**
     * Sent unchanged in every request, together with opt.
     */
    private String nightMinArea = "17";
    private String opt = "add";

    /**
     * 对话框选项的选择监听
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

        // Runs when a row is tapped; which is the row index, and mType decides which field it
        // updates.
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (mType) {
                // Display rows map to non-sequential codes: row 2 (left to right) sends "3" and
                // row 4 (bottom to top) sends "2". updateParams applies the reverse mapping.
                case 0:
                    dispItemsIndex = which;
                    displayMode.setText(displayItems[dispItemsIndex]);
                    if (which == 0) {
                        minArea = "0"; // 立即显示
                    } else if (which == 1) {
                        minArea = "1"; // 从右向左移
                    } else if (which == 2) {
                        minArea = "3"; // 从左向右移
                    } else if (which == 3) {
                        minArea = "6"; // 从上往下移
                    } else if (which == 4) {
                        minArea = "2"; // 从下往上移
                    }
                    break;
                // Speed rows map to "20", "10" and "3", so a smaller code means faster movement.
                case 1:
                    movSpItemsIndex = which;
                    moveSpeed.setText(moveSpeedItems[movSpItemsIndex]);
                    if (which == 0) {
                        maxArea = "20";// 慢
                    } else if (which == 1) {
                        maxArea = "10";// 中
                    } else if (which == 2) {
                        maxArea = "3"; // 快
                    }

                    break;

                default:
                    break;
            }

            // Closes the dialog after one choice, because single-choice dialogs stay open by
            // default.
            dialog.dismiss();
        }
    };

    private String pid1 = null;

    /**
     * 检查一段字符串数字的合法性
     */
    private String checkIsNumber(String number) {
        // Start of the digits that are kept; it stays 0 when the string has no leading zero.
        int index = 0;

        for (int i = 0; i < number.length(); i++) {
            // Any char outside '0'..'9' (48..57) makes the whole input invalid, and the method
            // returns "".
            int ch = number.charAt(i);
            if (ch < 48 || ch > 57) {
                number = "";
                return number;
            }
            // Only strings that start with '0' are trimmed. The scan stops at the first char that
            // differs from the one before it, or at the last char. So "007" yields "7", "000"
            // yields "0", and "0" or "" are returned unchanged.
            if (number.charAt(0) == '0') {
                if (i != 0) {
                    if (number.charAt(i) != number.charAt(i - 1)
                            || i == number.length() - 1) {
                        // 过滤了多个字符串数字的前置0，取其中一个0，而且如果是最后一个尾数0，就必须直接输出，而不能被过滤掉
                        index = i;
                        break;
                    }
                }

            }

        }
        Log.d("checkIsNumber", number.substring(index));
        return number.substring(index);
    }

    /**
     * 对话框窗口的视图生成器
     */
    private AlertDialog createAlertDialog(String title, int index,
                                          String[] items) {
        // The dialog is rebuilt on each click so the preselected row matches the latest index.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 第2个参数是默认指向的项(0即显示窗口时指向第一项)
        builder.setTitle(title).setSingleChoiceItems(items, index,
                dialogListener);

        return builder.create();

    }

    public String getLight() {
        return light;
    }

    public String getMaxArea() {
        return maxArea;
    }

    public String getMinArea() {
        return minArea;
    }

    public String getMinlw() {
        return minlw;
    }

    @Override
    public void onClick(View v) {
        // Reads both fields from the layout by id instead of using the stored EditText references;
        // they resolve to the same ids.
        if (v == this.send) {

            minlw = ((EditText) findViewById(R.id.showMsg)).getText()
                    .toString();
            light = ((EditText) findViewById(R.id.stayTime)).getText()
                    .toString();

            // Drops the "/秒" suffix added on focus loss, so "15/秒" sends "15" and the
            // permanent-stay text sends "0".
            if (light.indexOf("/") != -1) {
                light = light.substring(0, light.indexOf("/"));
                Log.d("substring light", light);
            }
            SendDataTask sendDataHelper = new SendDataTask(this,
                    ScreenReport_SEND_URL);

            // This array's order is the order SendDataTask receives: pid1 (null until setPid1
            // runs), device id, opt, display code, speed code, seconds, nightMinArea, message.
            sendDataHelper.execute(new String[]{pid1, this.device_ID, opt,
                    minArea, maxArea, light, nightMinArea, minlw});
        } else {
            if (v == this.set) {

            } else {
                if (v == this.back) {
                    this.finish();

                } else {
                    if (v == this.displayMode) {
                        // mType must be set before the dialog is shown so the shared listener
                        // updates the right field.
                        mType = 0;
                        mAlertDialog = createAlertDialog("请选择显示方式",
                                dispItemsIndex, displayItems);

                        mAlertDialog.show();
                    } else if (v == this.moveSpeed) {
                        mType = 1;
                        mAlertDialog = createAlertDialog("请选择移动速度",
                                movSpItemsIndex, moveSpeedItems);
                        mAlertDialog.show();
                    } else if (v == stayTime) {
                        // Clicking clears the field so a new number can be typed; this field uses
                        // no dialog.
                        mType = 2;
                        stayTime.setText("");

                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenreport);// 页面渲染

        // Server host and port come from stored local settings, so both URLs follow any change to
        // those settings.
        LocalAddress localAdd = AppLocalData.getLocalAddress(this);
        ScreenReport_INIT_URL = "http://" + localAdd.getDeviceServer() + ":"
                + localAdd.getDevicePort() + "/czbamobileweb/sjba/queryLedMobile.do";
        ScreenReport_SEND_URL = "http://" + localAdd.getDeviceServer() + ":"
                + localAdd.getDevicePort() + "/czbamobileweb/sjba/addLedMobile.do";


        send = (ImageButton) findViewById(R.id.send);
        back = (ImageButton) findViewById(R.id.back);
        displayMode = (TextView) findViewById(R.id.displayMode);
        moveSpeed = (TextView) findViewById(R.id.moveSpeed);
        stayTime = (EditText) findViewById(R.id.stayTime);

        showMsg = (EditText) findViewById(R.id.showMsg);

        send.setOnClickListener(this);
        back.setOnClickListener(this);
        displayMode.setOnClickListener(this);
        moveSpeed.setOnClickListener(this);
        stayTime.setOnClickListener(this);

        // Clears the field and opens the keyboard, then returns false so the EditText still
        // handles the touch normally.
        stayTime.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stayTime.setText("");
                // 获得焦点
                v.requestFocus();
                // 弹出键盘
                InputMethodManager InpMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                InpMgr.showSoftInput(v, 0);
                return false;
            }
        });
        // 监听stayTime是不是失去焦点
        stayTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only loss of focus is handled. Empty or zero input becomes the permanent-stay
                // text, and a bare number such as "015" becomes "15/秒". Text that already contains
                // "/秒" is left unchanged, and non-digit input falls back to permanent stay.
                if (hasFocus == false) {
                    // 失去焦点
                    String str = stayTime.getText().toString();
                    if (str.equals("")) {
                        stayTime.setText("0/秒（永久停留）");
                    } else {
                        // 如果不含有秒的字符串
                        if (str.indexOf("/秒") == -1) {
                            if (checkIsNumber(str).equals("")
                                    || checkIsNumber(str).equals("0")) {
                                stayTime.setText("0/秒（永久停留）");
                            } else {
                                str = checkIsNumber(str);
                                stayTime.setText(str + "/秒");
                            }

                        }

                    }

                }

            }
        });


        // Started last, after ScreenReport_INIT_URL and the views are set up; the activity is
        // passed to the task twice.
        GetDataTask getDataHelper = new GetDataTask(screenReportActivity.this,
                screenReportActivity.this);
        getDataHelper.execute(new String[]{ScreenReport_INIT_URL, device_ID});
    }

    public void setLight(String light) {
        this.light = light;
    }

    public void setMaxArea(String maxArea) {
        this.maxArea = maxArea;
    }

    public void setMinArea(String minArea) {
        this.minArea = minArea;
    }

    public void setMinlw(String minlw) {
        this.minlw = minlw;
    }

    public void setPid1(String pid1) {
        this.pid1 = pid1;
    }

    /**
     * 将初始化数据更新到Activity
     */
    public void updateParams() {
        // minArea, maxArea, light and minlw must all be set before this call, since each one is
        // compared with equals.
        Log.d("minArea", minArea);
        Log.d("maxArea", maxArea);
        Log.d("light", light);
        Log.d("minlw", minlw);
        // Reverses the dialogListener mapping. An unknown code keeps the previous index, so the
        // label shown may not match the stored code.
        if (minArea.equals("0")) {
            dispItemsIndex = 0;
        } else if (minArea.equals("1")) {
            dispItemsIndex = 1;
        } else if (minArea.equals("3")) {
            dispItemsIndex = 2;
        } else if (minArea.equals("6")) {
            dispItemsIndex = 3;
        } else if (minArea.equals("2")) {
            dispItemsIndex = 4;
        }
        if (maxArea.equals("20")) {
            movSpItemsIndex = 0;
        } else if (maxArea.equals("10")) {
            movSpItemsIndex = 1;
        } else if (maxArea.equals("3")) {
            movSpItemsIndex = 2;
        }
        displayMode.setText(displayItems[dispItemsIndex]);
        moveSpeed.setText(moveSpeedItems[movSpItemsIndex]);

        // A stay of "0" is shown as the permanent-stay text, the same text onFocusChange writes.
        if (light.equals("0")) {
            stayTime.setText("0/秒（永久停留）");
        } else {
            stayTime.setText(light + "/秒");
        }

        showMsg.setText(minlw);
    }
}
