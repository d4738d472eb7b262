/*
 * Shows a date picker in a window 86% as wide as the screen, starting at the date of the
 * DateBuilder passed under "entity". On confirm it builds a new DateBuilder set to midnight of the
 * picked day and runs refresh on it. It returns that builder under the same key with RESULT_OK.
 * Back closes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.Valrerel.Carry_O.Activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.model.DateBuilder;

import java.util.Calendar;

/**
 * Class  : DateActivity
 * Desc   : 预约日期选择活动. 返回所选日期零点.
 */
public class DateActivity extends AppCompatActivity {
    private DateBuilder entity;

    private DatePicker  datePicker;

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);

        readEntity();
        adjustLayoutSize();
        bindViews();
        bindListeners();
    }

    /**
     * 读取传递的数据
     */
    private void readEntity() {
        try {
            // The extras must exist and hold a DateBuilder under "entity". bindViews reads its
            // date, so this must run first.
            entity = (DateBuilder) getIntent().getExtras().getSerializable("entity");

        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must put entity on DateBuilder");
        }
    }

    /**
     * 调整布局尺寸
     */
    private void adjustLayoutSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_date_root);
        // Example: a 1080-pixel-wide display gives a root width of (int)(1080 * 0.86) = 928
        // pixels; the height stays as the layout sets it.
        layout.getLayoutParams().width = (int) (point.x * 0.86);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        datePicker = (DatePicker) findViewById(R.id.activity_date_picker);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(entity.getDate());
        // Calendar months and DatePicker months are both zero-based, so the month passes through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        findViewById(R.id.activity_date_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_date_confirm).setOnClickListener(clickListener);
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_date_back:
                    finish();
                    break;

                case R.id.activity_date_confirm:
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.getInstance starts from the current time, and the six-field set
                    // leaves milliseconds untouched. So hours, minutes and seconds are zeroed here
                    // and milliseconds on the next line.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("entity", new DateBuilder().setDate(calendar.getTime()).refresh());
                    setResult(RESULT_OK, new Intent().putExtras(bundle));
                    finish();
                    break;
            }
        }
    };
}
