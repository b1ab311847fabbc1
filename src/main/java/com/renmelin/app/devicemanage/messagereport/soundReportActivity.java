/*
 * A screen for setting the voice broadcast text of the current device. onCreate builds the update
 * URL from the stored server address and port, and fills the text field from the "volumeContext"
 * entry of a private SharedPreferences store. It also wires the two buttons: send posts the device
 * id and text through a SendDataTask, and back closes the screen.
 */
package com.renmelin.app.devicemanage.messagereport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.deviceIdActivity;

/**
 * 语音播报内容设置
 */
public class soundReportActivity extends Activity {
    private ImageButton snd_send, snd_back;
    /**
     * Static, so this field and settings are shared by all instances and refer to whatever the
     * latest onCreate assigned.
     */
    static EditText snd_msg;

    private static String SoundReport_SEND_URL;

    public static final String PREFS_ID = "SoundReportStore";

    static SharedPreferences settings;

    private String device_ID = deviceIdActivity.device_nowid;

    private String volumeContext;

    private static String DNS_URL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soundreport);// 页面渲染

        LocalAddress localAdd = AppLocalData.getLocalAddress(this);
        SoundReport_SEND_URL = "http://" + localAdd.getDeviceServer() + ":"
                + localAdd.getDevicePort() + "/czbamobileweb/sjba/updateDevVoluContexMobile.do";


        snd_msg = (EditText) findViewById(R.id.snd_msg);
        snd_send = (ImageButton) findViewById(R.id.snd_send);
        snd_back = (ImageButton) findViewById(R.id.pick_back);

        settings = getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);

        // Falls back to the prompt text when no value is stored, so the field first shows that
        // prompt.
        String volumeContextStr = settings.getString("volumeContext",
                "请输入播报内容！");

        snd_msg.setText(volumeContextStr);
        snd_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                volumeContext = snd_msg.getText().toString();
                // 如果用户输入为空，发提示
                if (volumeContext.equals("")) {
                    Toast.makeText(soundReportActivity.this, "请输入播报内容！",
                            Toast.LENGTH_SHORT).show();
                } else {

                    SendDataTask sendDataHelper = new SendDataTask(
                            soundReportActivity.this, SoundReport_SEND_URL);
                    // The device id comes first, then the text; SendDataTask gets the URL when it
                    // is constructed.
                    sendDataHelper.execute(new String[]{device_ID,
                            volumeContext});

                }
            }

        });
        snd_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundReportActivity.this.finish();
            }

        });
    }

}
