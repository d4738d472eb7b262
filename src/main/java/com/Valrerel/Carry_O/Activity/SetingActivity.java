/*
 * Settings screen with two controls: clearing the image disk cache and a silence switch. The cache
 * size is found by walking the cache directory recursively and formatted into KB, MB, GB or TB.
 * The silence switch maps to JPush silence hours, and UserController stores it as 0 or 1. On
 * create, the stored value sets the checkbox and applies the JPush hours again before the listener
 * is attached.
 */
package com.Valrerel.Carry_O.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.controller.UserController;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SetingActivity extends AppCompatActivity {

    private String className = getClass().getName();

    UserController userController = UserController.getInstance();

    private View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //返回键
                case R.id.activity_seting_back:
                    finish();
                    break;
                //清空缓存
                case R.id.activity_seting_clear:
                    ImageLoader imageLoader =ImageLoader.getInstance();
                    // After clearing, "0KB" is shown directly without measuring again; note that
                    // formatSize itself writes "0K" for under 1 KB.
                    imageLoader.clearDiskCache();
                    cacheSizeText.setText("0KB");
                    break;
            }
        }
    };
    private TextView cacheSizeText;

    private CheckBox silenceCheckBox;

    private CompoundButton.OnCheckedChangeListener silenceListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stays 0 for any id other than the silence checkbox, which is the only view this
            // listener is attached to.
            int silence=0;
            switch (buttonView.getId()) {
                case R.id.activity_seting_silence:
                    if (isChecked) {
                        // Checked stores 1 with hours 0:00 to 0:00; unchecked stores 0 with hours
                        // 0:00 to 23:59.
                        JPushInterface.setSilenceTime(ApplicationEx.getAppContext(),0,0,0,0);
                        silence=1;
                    } else {
                        JPushInterface.setSilenceTime(ApplicationEx.getAppContext(),0,0,23,59);
                        silence=0;
                    }
                    break;
            }
            userController.setSilence(silence);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);

        initToolbar();
        initViews();
        bindListeners();
    }

    private void initViews(){
        //设置清空缓存内容
        cacheSizeText=(TextView)findViewById(R.id.activity_seting_clear_text);
        try {
            // If measuring fails, the text stays as set in the layout.
            cacheSizeText.setText(calculateCacheSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        silenceCheckBox = (CheckBox)findViewById(R.id.activity_seting_silence);
        // Values other than 0 and 1 leave both the checkbox and JPush as they are.
        switch (userController.getSilence()){
            case 0:
                silenceCheckBox.setChecked(false);
                JPushInterface.setSilenceTime(ApplicationEx.getAppContext(),0,0,23,59);
                break;
            case 1:
                silenceCheckBox.setChecked(true);
                JPushInterface.setSilenceTime(ApplicationEx.getAppContext(),0,0,0,0);
                break;
        }
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_seting_toolbar);
        this.setSupportActionBar(toolbar);
    }

    //绑定单击监听
    private void bindListeners() {
        findViewById(R.id.activity_seting_back).setOnClickListener(clickListener);
        // Attached after initViews has set the checkbox, so that initial setChecked does not write
        // the value back through setSilence.
        silenceCheckBox.setOnCheckedChangeListener(silenceListener);
        findViewById(R.id.activity_seting_clear).setOnClickListener(clickListener);
    }

    //计算图片缓存大小
    public String calculateCacheSize() throws Exception {
        return formatSize(getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
    }

    //取得文件夹大小
    public long getFileSize(File f) throws Exception {
        long size = 0;
        try {
            // listFiles returns null for a path that is not a readable directory; the resulting
            // exception is caught, and the total summed so far is returned.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    //格式化文件大小
    public String formatSize(double size) {
        String fileSizeString = "";
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            fileSizeString = "0K";
        } else {
            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                fileSizeString = (int) (megaByte*1024) + "KB";
            } else {
                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    fileSizeString = (int) (gigaByte*1024) + "MB";
                } else {
                    double teraBytes = gigaByte / 1024;
                    if (teraBytes < 1) {
                        fileSizeString= (int) (teraBytes*1024) + "GB";
                    } else {
                        fileSizeString = (int) teraBytes + "TB";
                    }
                }
            }
        }
        return fileSizeString;
    }
}
