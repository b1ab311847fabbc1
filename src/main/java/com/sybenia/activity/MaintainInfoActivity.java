/*
 * Shows the maintenance record for a scanned code. onCreate reads the scanned text and title from
 * the Intent and builds the query address from the stored server and port. It then calls
 * getListInfomation, which fetches the record on a background thread. That thread stores the four
 * result fields and posts message 1 on success, or 0 on any failure, to the handler, which closes
 * the progress dialog and fills the views on the main thread.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;

import org.json.JSONObject;

public class MaintainInfoActivity extends Activity {
    private Button back_bt;          /// 返回 按钮

    /**
     * 维保提交信息
     */
    private TextView subTimeTextView, ywKindTextView, maintainUnitTextView,
            maintainTelTextView;

    private String subTime = null;
    private String ywKind = null;
    private String maintainUnit = null;
    private String maintainTel = null;

    private String urlString = "";          /// 编码值
    private String basciURL = "";          /// http地址
    /**
     * ywKind from the server names one of these by its index "0" to "4"; any other value is shown
     * as it came.
     */
    private String[] ywkindArray = new String[]{"半月保", "季度保", "半年保", "年保", "其它"};
    private TextView title;
    private String title_tv = "";// 设定的名称
    private ProgressDialog progressDialog;     /// 提示进度条
    /**
     * Runs on the main thread and is the only place the views are updated after a request. It
     * reads the fields the worker thread set just before posting message 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted when the server returns null, or when extracting the code, the request or
                // JSON parsing throws.
                case 0:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(MaintainInfoActivity.this, "维保信息获取失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    // 更新 维保信息
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Submit time and kind are filled only when ywKind is non-null and not a
                    // single space, but unit and phone below are always set.
                    if (ywKind != null && !" ".equals(ywKind)) {
                        subTimeTextView.setText(subTime);
                        try {
                            // A numeric kind picks the label, so "2" shows 半年保. "7" throws
                            // ArrayIndexOutOfBoundsException and "abc" throws
                            // NumberFormatException; both are RuntimeExceptions, so the catch
                            // shows the raw text.
                            ywKindTextView.setText(ywkindArray[new Integer(ywKind)]);
                        } catch (RuntimeException e) {
                            ywKindTextView.setText(ywKind);
                        }

                    }
                    maintainUnitTextView.setText(maintainUnit);
                    maintainTelTextView.setText(maintainTel);

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // urlString is the scanned text that must contain the "ZYT" marker checked in
        // getListInfomation.
        urlString = getIntent().getStringExtra("urlString");
        title_tv = getIntent().getStringExtra("title");
        setContentView(R.layout.maintaininfo_activity);
        title = (TextView) findViewById(R.id.item_title_tv);
        if (title_tv != null && !title_tv.equals("")) {
            title.setText(title_tv);
        }
        back_bt = (Button) findViewById(R.id.maintain_back_bt);
        back_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MaintainInfoActivity.this.finish();
            }
        });

        subTimeTextView = (TextView) findViewById(R.id.subTimeTextView);
        ywKindTextView = (TextView) findViewById(R.id.ywKindTextView);
        maintainUnitTextView = (TextView) findViewById(R.id.maintainUnitTextView);
        maintainTelTextView = (TextView) findViewById(R.id.maintainTelTextView);
        LocalAddress localAddress = AppLocalData.getLocalAddress(MaintainInfoActivity.this);
        // The server and port come from the saved LocalAddress; the code is passed separately to
        // MyHttpUtil.getInfoByCode.
        basciURL = "http://" + localAddress.getLabelServer() + ":"
                + localAddress.getLabelPort()
                + "/twoCodemobileweb/sjba/queryEleInfoMobile.do?";
        // Must run after the views are found, because the handler writes to them when the result
        // arrives.
        getListInfomation();

    }

    /**
     * 内容详情
     */
    public void getListInfomation() {

        final int index;
        // Without the marker no dialog is shown and no request is made; only the error toast
        // appears.
        index = urlString.indexOf("ZYT");
        if (index != -1) {   // 包含编码信息

            progressDialog = new ProgressDialog(MaintainInfoActivity.this);
            progressDialog.setMessage("正在获取维保信息...");
            progressDialog.show();
            new Thread() {
                public void run() {
                    try {
                        // Takes 24 characters starting 7 past the marker: if "ZYT" is at index 10,
                        // characters 17 to 40 are used. Text shorter than that throws here, and
                        // the catch posts message 0.
                        String mCodeStr = urlString.subSequence(index + 7, index + 31).toString();  // 编码值
                        Log.e("basciURL", basciURL);
                        String result = MyHttpUtil.getInfoByCode(basciURL, mCodeStr);
                        if (result != null) {  /// 结果
                            Log.e("getListInfomation", result);

                            JSONObject detailsJsonObject = new JSONObject(result);
                            // JSONObject.getString throws JSONException when a key is missing, so
                            // any absent field is reported as failure rather than left null.
                            subTime = detailsJsonObject.getString("subTime");
                            ywKind = detailsJsonObject.getString("ywKind");
                            maintainUnit = detailsJsonObject.getString("maintenUnit");
                            maintainTel = detailsJsonObject.getString("mainteTelephone");
                            /// 向handle传递值
                            Message msg;
                            msg = handler.obtainMessage();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            Message msg;
                            msg = handler.obtainMessage();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg;
                        msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                }


            }.start();
        } else {
            Toast.makeText(MaintainInfoActivity.this, "维保信息错误", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Swallows the menu key so nothing opens on it; all other keys get the default handling,
     * including back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
