/*
 * Builds a themed confirmation dialog from a fixed layout. The builder collects a title, a message
 * and up to two buttons with listeners, and create inflates the layout and applies them. A missing
 * button is hidden along with the divider between the buttons, and the button row is made visible
 * only for a button that has both text and a listener. A click passes the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to the caller's listener, and the dialog does not dismiss
 * itself.
 */
package com.Valrerel.Carry_O.Expand;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;

public class MessageDialog extends Dialog {
    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters return the builder so calls can be chained. Nothing is inflated until create, and
     * each create call makes a new dialog.
     */
    public static class MessageDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View customView;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setMessage(String m) {
            this.message = m;
            return this;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener onClickListener) {
            this.positiveText = text;
            this.positiveListener = onClickListener;
            return this;
        }

        public MessageDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener onClickListener) {
            this.negativeText = text;
            this.negativeListener = onClickListener;
            return this;
        }

        /**
         * Reads the builder's fields at call time and sets the title even when it is null. A
         * non-null message fills the message view. Only when the message is null does customView
         * replace the children of the content area.
         */
        public MessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context,R.style.Liux_Theme_Base_DialogEx);
            View layout = inflater.inflate(R.layout.view_general_message_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //标题
            ((TextView) layout.findViewById(R.id.general_dialog_title)).setText(title);
            //动作
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.general_dialog_positive_text)).setText(positiveText);
                // Only this branch switches the operation row to VISIBLE. Text without a listener
                // shows the label with no click handler, and the row keeps its visibility from the
                // layout.
                if (positiveListener != null) {
                    layout.findViewById(R.id.general_dialog_operation).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.general_dialog_positive).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                //如果没有左按钮，则将其和相应分割线隐藏
                layout.findViewById(R.id.general_dialog_positive).setVisibility(View.GONE);
                // Both buttons share one divider, so removing either button removes it.
                layout.findViewById(R.id.general_dialog_line).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.general_dialog_negative_text)).setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.general_dialog_operation).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.general_dialog_negative).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                //如果没有右按钮，则将其和相应分割线隐藏
                layout.findViewById(R.id.general_dialog_negative).setVisibility(View.GONE);
                layout.findViewById(R.id.general_dialog_line).setVisibility(View.GONE);
            }
            //具体消息内容
            if (message != null) {
                ((TextView) layout.findViewById(R.id.general_dialog_message)).setText(message);
            } else if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id.general_dialog_content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.general_dialog_content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            //Dialog相关
            dialog.setContentView(layout);
            // Computes 80 percent of the default display width, for example 864 px from 1080 px,
            // and writes it into the attributes object returned by getAttributes.
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            //适应屏幕大小
            p.width = (int) (size.x * 0.8);
            return dialog;

        }
    }
}
