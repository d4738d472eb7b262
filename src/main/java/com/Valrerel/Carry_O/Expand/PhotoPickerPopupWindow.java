/*
 * Shows a full-screen, dimmed popup with camera, album and cancel choices and an image at the top.
 * Callers use only the static show method, which hides the keyboard, builds the popup, optionally
 * swaps its image and anchors it to the bottom of the parent's window. A button click first
 * dismisses the popup and then hands the clicked view to the caller's listener, which can tell the
 * choices apart by view id. A tap released above the choice panel dismisses the popup without
 * calling the listener.
 */
package com.Valrerel.Carry_O.Expand;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Valrerel.Carry_O.R;

public class PhotoPickerPopupWindow extends PopupWindow {
    private String className = getClass().getName();

    private View contentView;
    private ImageView imageView;
    private LinearLayout cameraButton,albumButton,cancelButton;

    /**
     * Private, so instances are created only through show.
     */
    private PhotoPickerPopupWindow(Context context, final View.OnClickListener listener){
        super(context);
        contentView =((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_general_popupwindow, null);
        imageView=(ImageView) contentView.findViewById(R.id.general_popupwindow_imageview);
        //相机
        cameraButton=(LinearLayout)contentView.findViewById(R.id.general_popupwindow_camera);
        //相册
        albumButton=(LinearLayout) contentView.findViewById(R.id.general_popupwindow_album);
        //取消
        cancelButton=(LinearLayout) contentView.findViewById(R.id.general_popupwindow_cancel);
        // One wrapper serves all three buttons, so dismissal always comes before the callback,
        // including for cancel.
        View.OnClickListener l=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        };
        cancelButton.setOnClickListener(l);
        cameraButton.setOnClickListener(l);
        albumButton.setOnClickListener(l);
        //设置弹出窗体的View
        setContentView(contentView);
        //设置弹出窗体的宽
        setWidth(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        setHeight(LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        setBackgroundDrawable(dw);
        //contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {

            // Returns true for every touch, so the full-screen content view consumes them all.
            // Only ACTION_UP is acted on: y is in content-view coordinates, panelTop is the
            // panel's top within its own parent, and a release above that line closes the popup.
            public boolean onTouch(View v, MotionEvent event) {

                int panelTop = contentView.findViewById(R.id.general_popupwindow_root).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < panelTop) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Hides the keyboard, then shows the popup at the bottom of parent's window. An imageRes of 0
     * keeps the layout's image.
     */
    public static PhotoPickerPopupWindow show(Activity activity, View parent, View.OnClickListener listener,int imageRes) {
        //隐藏软键盘
        InputMethodManager im =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so this step is
        // skipped.
        if(activity.getCurrentFocus()!=null){
            im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
        //实例化弹出窗体
        PhotoPickerPopupWindow popupWindow=new PhotoPickerPopupWindow(activity, listener);
        if(imageRes!=0){
            popupWindow.imageView.setImageResource(imageRes);
        }
        //设置弹出窗体显示的位置
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popupWindow;
    }
}
