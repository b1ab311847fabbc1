/*
 * Creates or edits one local verification record for a six-character tag number. initParam loads a
 * Verification_Task_Record and its RecordAddition by the "record_id" extra, or builds new ones,
 * taking the number from a scanned "urlString" when one is given. initView binds both objects to
 * the form, the photo grid and the check-item list, so it must run after initParam. A tag query
 * (VerificationQueryRegNumTask) reports back through callBack to fill in location fields. Photos
 * are decoded off the main thread, and handler refreshes the grid afterwards. On confirm, the form
 * is checked, the record is inserted, updated or overwritten through DBManager, and
 * RecordsActivity opens.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.google.zxing.client.android.CaptureActivity;
import com.sybenia.adapter.VerificationGridNewAdapter;
import com.sybenia.adapter.VerificationNewRecordAdapter;
import com.sybenia.entity.RecordAddition;
import com.sybenia.entity.Verification_Task;
import com.sybenia.entity.Verification_Task_Record;
import com.sybenia.image.CapturesActivity;
import com.sybenia.task.VerificationQueryRegNumCallBack;
import com.sybenia.task.VerificationQueryRegNumTask;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.PicHelper;
import com.sybenia.widget.LinearListView;
import com.sybenia.widget.ScrollGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The query task calls callBack after a search-button press or, in onCreate, for a number taken
 * from a scanned URL.
 */
public class VerificationRecordNewActivity extends Activity implements VerificationQueryRegNumCallBack {
    private DBManager dbManager;

    private Verification_Task_Record verifiRecord;
    private RecordAddition addition;

    private Button autoinput_back;
    private Button autoinput_confirm;

    private EditText beizhu_edit, code_number_edit, code_two_edit;
    private ImageButton search, barcode;
    /**
     * Upper bound for the remark, checked on confirm: 100 characters pass, 101 are rejected with a
     * toast.
     */
    public static final int Beizhu_Max_Length = 100;
    private VerificationGridNewAdapter adapter;    //照片GridView 适配器
    private VerificationNewRecordAdapter verifiAdapter;//核查记录的listview

    private ScrollGridView grid;//照片
    private LinearListView verifi_lv;//核查记录
    /**
     * Set by takepic and read later by the worker thread in onActivityResult, both to find the
     * full-size camera file and to name its compressed copy.
     */
    private String picName = "";
    private Bitmap mBitmap;
    // 屏幕宽度和高度
    private int screenWidth = 0;
    private int screenHegiht = 0;
    /**
     * Copied from onActivityResult so the worker thread can tell whether the photo belongs to
     * request 0, the only one stored as short_range.
     */
    private int requestCode;
    /**
     * Starts as the "imgPath" extra, which becomes short_range of a new record, then is replaced
     * by the compressed file path after each photo.
     */
    private String picPath = "";//拍照文件路径
    /**
     * Number that callBack puts back into the tag field when a query returns no task; empty means
     * the field is left as typed.
     */
    private String lastRegNum;//最后一次输入框中的表号
    private String lastSearchNum;//查询一次后的编号
    private int record_id;//传进来的记录id
    private String urlString = null;//扫描的字符串
    /**
     * Six characters cut from urlString in initParam; when present, it prefills and locks the tag
     * field and triggers a query in onCreate.
     */
    private String regNum;//扫描的表号


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 刷新照片列表
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    Toast.makeText(VerificationRecordNewActivity.this, "保存图片异常，请重新拍摄", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 监听器：按钮事件
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.autoinput_back:     // 返回
                    finish();
                    break;

                case R.id.autoinput_ok:     // 确定
                    // The tag must be exactly six characters long; an empty field also fails this
                    // length test.
                    if (code_number_edit.getText().toString().equals("") || code_number_edit.getText().toString().length() != 6) {
                        Toast.makeText(VerificationRecordNewActivity.this, "请输入正确电梯编号，应为6位数字", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    verifiRecord.regNum = code_number_edit.getText().toString();
                    verifiRecord.beizhu = beizhu_edit.getText().toString();

                    //核查的那几项有为错误的，则备注不能为空
                    if (isCorrectRecord(verifiRecord) && "".equals(verifiRecord.beizhu)) {
                        Toast.makeText(VerificationRecordNewActivity.this, "有错误项，备注不能为空！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    //备注的长度不可超过100
                    if (beizhu_edit.getText().toString().length() > Beizhu_Max_Length) {
                        Toast.makeText(VerificationRecordNewActivity.this, "备注长度不能超过100 位!", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // A close-range photo is required; it comes from the "imgPath" extra for a new
                    // record or from a request-0 photo handled in onActivityResult.
                    if (verifiRecord.short_range == null || "".equals(verifiRecord.short_range)) {
                        Toast.makeText(VerificationRecordNewActivity.this, "请拍摄核查近景图片！", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    //保存记录到本地
                    {

                        addition.regNum = code_number_edit.getText().toString();
                        addition.bindRegNum = code_two_edit.getText().toString();

                        // Defaults are "main" and "0"; both values are passed on to
                        // RecordsActivity and decide its "tab" extra below.
                        String version = getSharedPreferences("androidpn_client", MODE_PRIVATE).getString("version", "main");
                        String companyType = getSharedPreferences("androidpn_client", MODE_PRIVATE).getString("companyType", "0");
                        // Four outcomes. The number is already stored: an edit of that same row
                        // updates it, an edit of another row asks before merging, and a new record
                        // asks before overwriting by number. The number is not stored: an edit
                        // updates the row, and a new record inserts a row.
                        if (dbManager.IsVerificationTaskRecordRegNum(verifiRecord.regNum)) {
                            if (record_id > 0) {
                                // The row that holds the number is this record, so it is updated
                                // in place without asking.
                                if (dbManager.queryVerificationTaskRecordByRegNum(verifiRecord.regNum).id == record_id) {
                                    // The addition is saved first so that its row follows the
                                    // number now in the field before the record row is rewritten.
                                    saveAddition();
                                    dbManager.modifyVerificationTaskRecord(verifiRecord);
                                    Toast.makeText(VerificationRecordNewActivity.this, "编号已存在，已更新记录信息", Toast.LENGTH_SHORT).show();
                                    // Tab choice: "main5" gives tab 2; "main3" gives tab 3 for
                                    // companyType "0" and 2 for "1"; any other pair puts no "tab"
                                    // extra. The same choice repeats at each exit below.
                                    Intent intent = new Intent();
                                    intent.setClass(VerificationRecordNewActivity.this, RecordsActivity.class);
                                    intent.putExtra("version", version);
                                    intent.putExtra("companyType", companyType);
                                    //判断是主版本
                                    if ("main5".equals(version)) {
                                        intent.putExtra("tab", 2);
                                    } else if ("main3".equals(version)) {
                                        if ("0".equals(companyType)) {
                                            intent.putExtra("tab", 3);
                                        } else if ("1".equals(companyType)) {
                                            intent.putExtra("tab", 2);
                                        }
                                    }
                                    startActivity(intent);
                                    finish();
                                } else {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(VerificationRecordNewActivity.this);
                                    dialog.setCancelable(true);
                                    dialog.setMessage("修改后的编号在本地已存在，是否覆盖吗？");
                                    dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveAddition();
                                            // The edited row is deleted first. verifiRecord then
                                            // takes the id of the row already holding the new
                                            // number, so the modify writes this form's data onto
                                            // that row and one row remains.
                                            dbManager.deleteVerificationTaskRecord(record_id + "");

                                            verifiRecord.id = dbManager.queryVerificationTaskRecordByRegNum(verifiRecord.regNum).id;
                                            dbManager.modifyVerificationTaskRecord(verifiRecord);
                                            Toast.makeText(VerificationRecordNewActivity.this, "编号已存在，已更新设备信息", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent();
                                            intent.setClass(VerificationRecordNewActivity.this, RecordsActivity.class);
                                            intent.putExtra("version", version);
                                            intent.putExtra("companyType", companyType);
                                            //判断是主版本
                                            if ("main5".equals(version)) {
                                                intent.putExtra("tab", 2);
                                            } else if ("main3".equals(version)) {
                                                if ("0".equals(companyType)) {
                                                    intent.putExtra("tab", 3);
                                                } else if ("1".equals(companyType)) {
                                                    intent.putExtra("tab", 2);
                                                }
                                            }
                                            startActivity(intent);
                                            finish();
                                        }

                                    });
                                    // "否" only closes the dialog; nothing is saved and the form
                                    // keeps its edits.
                                    dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    dialog.show();
                                }
                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(VerificationRecordNewActivity.this);
                                dialog.setCancelable(true);
                                dialog.setMessage("本地已有该标签编号记录，是否覆盖吗？");
                                dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveAddition();
                                        // A new record has no id yet, so the stored row is matched
                                        // by its number instead.
                                        dbManager.modifyVerificationTaskRecordByRegum(verifiRecord);
                                        Toast.makeText(VerificationRecordNewActivity.this, "任务已存在，覆盖任务信息", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        intent.setClass(VerificationRecordNewActivity.this, RecordsActivity.class);
                                        intent.putExtra("version", version);
                                        intent.putExtra("companyType", companyType);
                                        //判断是主版本
                                        if ("main5".equals(version)) {
                                            intent.putExtra("tab", 2);
                                        } else if ("main3".equals(version)) {
                                            if ("0".equals(companyType)) {
                                                intent.putExtra("tab", 3);
                                            } else if ("1".equals(companyType)) {
                                                intent.putExtra("tab", 2);
                                            }
                                        }
                                        startActivity(intent);
                                        finish();
                                    }

                                });
                                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // Here the addition is saved before either branch, since neither
                            // branch asks for confirmation.
                            saveAddition();
                            if (record_id > 0) {
                                // The number was changed to one that is not stored yet, so the
                                // existing row is rewritten by its id.
                                dbManager.modifyVerificationTaskRecord(verifiRecord);
                                Toast.makeText(VerificationRecordNewActivity.this, "编号已修改，已更新记录信息", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setClass(VerificationRecordNewActivity.this, RecordsActivity.class);
                                intent.putExtra("version", version);
                                intent.putExtra("companyType", companyType);
                                //判断是主版本
                                if ("main5".equals(version)) {
                                    intent.putExtra("tab", 2);
                                } else if ("main3".equals(version)) {
                                    if ("0".equals(companyType)) {
                                        intent.putExtra("tab", 3);
                                    } else if ("1".equals(companyType)) {
                                        intent.putExtra("tab", 2);
                                    }
                                }
                                startActivity(intent);
                                finish();
                            } else {
                                // A new record goes in with task_id 0 and the time set in
                                // initParam.
                                dbManager.insertVerificationTaskRecord(verifiRecord);
                                Toast.makeText(VerificationRecordNewActivity.this, "记录已保存", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setClass(VerificationRecordNewActivity.this, RecordsActivity.class);
                                intent.putExtra("version", version);
                                intent.putExtra("companyType", companyType);
                                //判断是主版本
                                if ("main5".equals(version)) {
                                    intent.putExtra("tab", 2);
                                } else if ("main3".equals(version)) {
                                    if ("0".equals(companyType)) {
                                        intent.putExtra("tab", 3);
                                    } else if ("1".equals(companyType)) {
                                        intent.putExtra("tab", 2);
                                    }
                                }
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                    break;

                case R.id.barcode:
                    // 条码扫描
                    Intent barIntent = new Intent();
                    barIntent.setClass(VerificationRecordNewActivity.this, CaptureActivity.class);
                    barIntent.putExtra("index", "barcode");
                    startActivityForResult(barIntent, 128);
                    break;

                case R.id.search:
                    //查询表号
                    if (code_number_edit.getText().toString().equals("") || code_number_edit.getText().toString().length() != 6) {
                        Toast.makeText(VerificationRecordNewActivity.this, "请输入正确标签，标签应为6位数字", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The keyboard is hidden before the query starts. The task gets false here,
                    // while onCreate passes true for a scanned number.
                    InputMethodManager imm = (InputMethodManager) VerificationRecordNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(code_number_edit.getWindowToken(), 0);
                    VerificationQueryRegNumTask task = new VerificationQueryRegNumTask(VerificationRecordNewActivity.this, code_number_edit.getText().toString(), false);
                    task.setVerificationQueryRegNumCallBack(VerificationRecordNewActivity.this);
                    task.execute();
                    break;

                default:
                    break;
            }
        }
    };


    private void initView() {
        // 屏幕宽度和高度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHegiht = displayMetrics.heightPixels;

        autoinput_back = (Button) findViewById(R.id.autoinput_back);
        autoinput_confirm = (Button) findViewById(R.id.autoinput_ok);

        beizhu_edit = (EditText) findViewById(R.id.beizhu_edit);
        code_two_edit = (EditText) findViewById(R.id.code_two_edit);
        code_number_edit = (EditText) findViewById(R.id.code_number_edit);
        barcode = (ImageButton) findViewById(R.id.barcode);
        search = (ImageButton) findViewById(R.id.search);

        grid = (ScrollGridView) findViewById(R.id.grid_view);
        verifi_lv = (LinearListView) findViewById(R.id.verifi_list);

        // Both adapters hold the same verifiRecord object, so later changes to it show after a
        // refresh or a new adapter.
        adapter = new VerificationGridNewAdapter(this, verifiRecord);
        grid.setAdapter(adapter);

        verifiAdapter = new VerificationNewRecordAdapter(this, verifiRecord);
        verifi_lv.setAdapter(verifiAdapter);

        beizhu_edit.setText(verifiRecord.beizhu);
        code_two_edit.setText(addition.bindRegNum);
        code_number_edit.setText(verifiRecord.regNum);
        // editable is 1 only when initParam took the number from a scanned URL, which locks the
        // tag field.
        if (addition != null && addition.editable == 1) { // editable==1  判断是否修改，
            code_number_edit.setEnabled(false);
        }
        //已上传的情况下，不可修改
        if ("已上传".equals(verifiRecord.status)) {
            code_number_edit.setEnabled(false);
            barcode.setEnabled(false);
            search.setEnabled(false);
            autoinput_confirm.setEnabled(false);
            autoinput_confirm.setTextColor(getResources().getColor(R.color.grgray));
        }
    }

    // 获取参数
    private boolean initParam() {
        dbManager = new DBManager(this);
        // A missing extra gives 0, which means a new record.
        record_id = getIntent().getIntExtra("record_id", 0);
        picPath = getIntent().getStringExtra("imgPath");
        //扫描二维码得到标签
        urlString = getIntent().getStringExtra("urlString");
        lastRegNum = "";
        if (urlString != null) {
            // The six characters that start seven positions after "ZYT" are taken. For example,
            // with "ZYT" at index 10, characters 17 to 22 become regNum. Without "ZYT", regNum
            // stays null.
            int index = urlString.indexOf("ZYT");
            if (index > -1) {
                regNum = urlString.substring(index + 7, index + 13);  //截取标签编号
            }
        }
        // Editing an existing record loads it and its addition. lastRegNum remembers the number as
        // loaded, which the field returns to when a query finds nothing.
        if (record_id > 0) {
            verifiRecord = dbManager.queryVerificationTaskRecordByID(record_id + "");
            if (verifiRecord != null) {
                addition = dbManager.queryRecordAdditionByVerification(verifiRecord.regNum);
                lastRegNum = verifiRecord.regNum;
                if (addition == null) {
                    addition = new RecordAddition();
                    addition.regNum = verifiRecord.regNum;
                    addition.recordType = 1;
                }
            }
        }
        // This is reached for a new record, or when no row matched record_id.
        if (verifiRecord == null) {
            verifiRecord = new Verification_Task_Record();
            //任务id填0
            verifiRecord.task_id = 0;
            verifiRecord.time = getTime();
            verifiRecord.short_range = picPath;
            //记录任务的状态：未上传
            verifiRecord.status = "未上传";
            addition = new RecordAddition();
            addition.recordType = 1;
            // A scanned number becomes the record's number, and editable 1 locks the field in
            // initView.
            if (regNum != null && !"".equals(regNum)) {
                verifiRecord.regNum = regNum;
                addition.regNum = verifiRecord.regNum;
                addition.editable = 1;
            }
        }
        return true;
    }

    // 设置监听事件
    private void setClickListener() {
        autoinput_back.setOnClickListener(listener);
        autoinput_confirm.setOnClickListener(listener);

        barcode.setOnClickListener(listener);
        search.setOnClickListener(listener);
    }

    /**
     * 覆盖菜单键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so that no options menu opens; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verificationrecord_new_activity);

        // initParam must come first, since initView and setClickListener use the objects and views
        // it prepares.
        if (initParam()) {
            initView();
            setClickListener();
            // A number from a scanned URL is queried at once, so the form opens already filled in.
            if (regNum != null && !"".equals(regNum)) {
                VerificationQueryRegNumTask task = new VerificationQueryRegNumTask(VerificationRecordNewActivity.this, regNum, true);
                task.setVerificationQueryRegNumCallBack(VerificationRecordNewActivity.this);
                task.execute();
            }
        } else {
            finish();
        }
    }

    /**
     * 照相
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void takepic(int request) {
        // The camera writes the full image to picName in the base picture folder. The request code
        // comes back in onActivityResult, where 0 sets the close-range photo and 128 stays
        // reserved for scans.
        if (!"已上传".equals(verifiRecord.status)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 获取照片的存储路径，设置拍照（命名、存储、大小、格式等属性）
            File baseFile = PicHelper.getPicBaseFile();
            picName = PicHelper.gePicName();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(baseFile, picName)));
            startActivityForResult(takePictureIntent, request);
        }
    }

    /**
     * 查看照片
     */
    public void zoompic(String path) {
        //传照片的路径----浏览大图
        Intent intent = new Intent();
        // CapturesActivity gets the file path in the "path" extra and shows the full-size image.
        intent.setClass(VerificationRecordNewActivity.this, CapturesActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int request, int resultCode, final Intent data) {
        // Cancelled or failed results are ignored, so picName and short_range stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            requestCode = request;
            if (requestCode == 128) {
                //扫描二维码返回标签
                String barUrl = data.getStringExtra("barcode");
                if (barUrl != null && !"".equals(barUrl)) {
                    // The code counts only if all three CheckFormat checks pass. Its decoded value
                    // goes into the bound-number field, not the tag field.
                    if (CheckFormat.isFormat(barUrl) && CheckFormat.crcSuccess(barUrl) && CheckFormat.isTwoCode(barUrl)) { //判断是否我们系统生成的二维码
                        code_two_edit.setText(CheckFormat.getCode(barUrl));
                    } else {
                        Toast.makeText(this, "该二维码不属于广告编号！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Decoding and compressing run on a worker thread after a 250 ms pause, and
                // results reach the UI only through handler.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.currentThread().sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap = null;
                        // The file path is rebuilt from the same base folder and picName that
                        // takepic gave the camera.
                        bitmap = PicHelper.createPic_2(
                                PicHelper.getPicBaseFile().getAbsolutePath()
                                        + "/" + picName, screenWidth, screenHegiht);
                        if (bitmap == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            // A landscape bitmap is turned 90 degrees so that the stored image is
                            // portrait; for example, 1600x1200 becomes 1200x1600. The source is
                            // recycled because createBitmap returned a new bitmap.
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90);
                                mBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), bitmap.getHeight(),
                                        matrix, true);
                                bitmap.recycle();
                            } else {
                                mBitmap = bitmap;
                            }
                            //压缩照片的存储路径
                            File compressFile = new File(PicHelper.getCompressPicBaseFile(), picName);
                            picPath = compressFile.getAbsolutePath();
                            // The compressed copy keeps picName, is saved at quality 80 in the
                            // compressed folder, and its path replaces picPath.
                            PicHelper.saveCompressPic(mBitmap, compressFile, 80);
                            // Only request 0 stores the path on the record; other request codes
                            // still compress the photo and refresh the grid.
                            if (requestCode == 0 && picPath != null && !"".equals(picPath)) {
                                verifiRecord.short_range = picPath;
                            }
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
                thread.start();
            }
        }
        super.onActivityResult(request, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // dbManager is created in initParam, so it is closed here when the activity ends.
        if (dbManager != null) {
            dbManager.close();
        }
        super.onDestroy();
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        // Minute precision, with no seconds; this string becomes the time of a new record.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    private void saveAddition() {
        // The addition is looked up under the number now in the form. If no row holds it, the
        // addition's old row, if any, is deleted and a new row is inserted. If a row exists, the
        // addition takes that row's id and drops its own row when the ids differ. For example, own
        // id 5 and stored id 9 delete row 5, then modify row 9.
        RecordAddition addition_regNum = dbManager.queryRecordAdditionByVerification(addition.regNum);
        if (addition_regNum == null) {
            if (addition.id > 0) {
                dbManager.deleteRecordAddition(addition);
            }
            dbManager.insertRecordAddition(addition);
        } else {
            if (addition.id > 0 && addition.id != addition_regNum.id) {
                dbManager.deleteRecordAddition(addition);
                addition.id = addition_regNum.id;
            } else if (addition.id <= 0) {
                addition.id = addition_regNum.id;
            }

            dbManager.modifyRecordAddition(addition);
        }
    }

    /**
     * The checks stop at the first flag equal to 1; all eight flags at 0 or other values give
     * false.
     */
    private boolean isCorrectRecord(Verification_Task_Record record) {
        boolean correct = false;
        if (record.regNum_correct == 1) {
            correct = true;
        } else if (record.useNumber_correct == 1) {
            correct = true;
        } else if (record.Regist_number_correct == 1) {
            correct = true;
        } else if (record.area_correct == 1) {
            correct = true;
        } else if (record.address_correct == 1) {
            correct = true;
        } else if (record.buildingName_correct == 1) {
            correct = true;
        } else if (record.building_correct == 1) {
            correct = true;
        } else if (record.unit_correct == 1) {
            correct = true;
        }
        return correct;
    }


    @Override
    public void callBack(Verification_Task task) {
        if (task != null && verifiRecord != null) {
            //查询结果
            verifiRecord.address = task.address;
            // Only the address, area and buildingName flags are reset to 0 here; the other check
            // flags keep their values.
            verifiRecord.address_correct = 0;
            verifiRecord.area = task.area;
            verifiRecord.area_correct = 0;
            verifiRecord.buildingName = task.buildingName;
            verifiRecord.buildingName_correct = 0;
            verifiRecord.building = task.building;
            verifiRecord.unit = task.unit;
            verifiRecord.Regist_number = task.Regist_number ;
            verifiRecord.useNumber = task.useNumber ;
            // eleStopFlag stores the task's task_id as text.
            verifiRecord.eleStopFlag = task.task_id + "";
            verifiAdapter = new VerificationNewRecordAdapter(VerificationRecordNewActivity.this, verifiRecord);
            // A new adapter is attached, not a refresh, so the list is rebuilt from the updated
            // record.
            verifi_lv.setAdapter(verifiAdapter);
            // After a successful query, the queried number is the one the field returns to when a
            // later query finds nothing.
            lastRegNum = task.regNum;
        } else {
            //查询结果为空---任务无
            if (lastRegNum != null && !"".equals(lastRegNum)) {
                // The tag field goes back to the last loaded or successfully queried number; if
                // none is known, the typed value stays.
                code_number_edit.setText(lastRegNum);
            }
        }
    }

}
