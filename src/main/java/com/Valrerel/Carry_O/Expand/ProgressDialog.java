/*
 * Builds a themed progress dialog from a fixed layout. The builder holds only an optional message,
 * and each create call inflates the layout, fills in the message when one was given and returns a
 * new dialog.
 */
package com.Valrerel.Carry_O.Expand;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;

public class ProgressDialog extends Dialog {
    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class ProgressDialogBuilder {
        private Context context;
        private String message;

        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public ProgressDialogBuilder setMessage(String m) {
            this.message = m;
            return this;
        }

        public ProgressDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ProgressDialog dialog = new ProgressDialog(context, R.style.Liux_Theme_Base_DialogEx);
            View layout = inflater.inflate(R.layout.view_general_progress_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // With a null message the layout's own text stays in place.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.general_dialog_message)).setText(message);
            }
            //Dialog相关
            dialog.setContentView(layout);
            // Same sizing as MessageDialog: 80 percent of the display width, for example 576 px
            // from 720 px, stored in the window's attributes object.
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
