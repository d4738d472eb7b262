/*
 * Drives an empty-state tip block that already sits in an inflated layout, finding its views by
 * fixed ids in either an activity or a view. As a ResultCallback it shows the block only for empty
 * results and sets its main text and an optional detail line.
 */
package com.Valrerel.Carry_O.Expand;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.callback.ResultCallback;

public class GeneralTipView implements ResultCallback {
    private static String tag="ListTipView";
    private LinearLayout rootLayout;
    private TextView textView;
    private TextView extTextView;

    public GeneralTipView(Activity activity,String tip){
        rootLayout=(LinearLayout) activity.findViewById(R.id.general_tip_root);
        textView=(TextView) activity.findViewById(R.id.general_tip_text);
        extTextView=(TextView) activity.findViewById(R.id.general_tip_ext_text);
        textView.setText(tip);
    }

    public GeneralTipView(View view,String tip){
        rootLayout=(LinearLayout) view.findViewById(R.id.general_tip_root);
        textView=(TextView) view.findViewById(R.id.general_tip_text);
        extTextView=(TextView) view.findViewById(R.id.general_tip_ext_text);
        textView.setText(tip);
    }

    /**
     * Hides the detail line. The whole block is VISIBLE only when isEmpty is true and GONE
     * otherwise.
     */
    @Override
    public void onResult(boolean isEmpty,String tip) {
        textView.setText(tip);
        extTextView.setVisibility(View.GONE);
        rootLayout.setVisibility(isEmpty?View.VISIBLE:View.GONE);
    }

    /**
     * Like onResult, but it fills the detail line and shows it.
     */
    @Override
    public void onResultDetailed(boolean isEmpty,String tip,String dtip) {
        textView.setText(tip);
        extTextView.setText(dtip);
        extTextView.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(isEmpty?View.VISIBLE:View.GONE);
    }
}
