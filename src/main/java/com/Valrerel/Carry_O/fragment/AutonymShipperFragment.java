/*
 * Shows and submits the user's identity verification: a name, an ID number and a cropped ID photo.
 * On creation it queries the current verification record, then fills the form and sets the status
 * line according to the verify state. Tapping the photo opens a camera-or-album popup. The chosen
 * image is cropped into one cache file whose URI is kept in imageUri, and onActivityResult shows
 * the crop. Submit checks the inputs, uploads that file with the text, and locks the button until
 * the server answers through a Handler created on the UI thread.
 */
package com.Valrerel.Carry_O.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.UserClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.MessageDialog;
import com.Valrerel.Carry_O.Expand.PhotoPickerPopupWindow;
import com.Valrerel.Carry_O.Expand.ProgressDialog;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.cache.PhotoPicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AutonymShipperFragment extends Fragment{
    private String tag = this.getClass().getName();
    /**
     * Created and shown in loadData. Both the query handler and the submit handler dismiss it.
     */
    private ProgressDialog loadingDialog;
    private TextView statusText;
    private EditText name;
    private EditText number;
    private ImageView photo;
    private Button submit;

    /**
     * Cache file that holds the picked and then cropped ID photo. It is set each time a popup
     * option is tapped and is read by the crop result and by submit. It stays null until the user
     * opens the picker, which submit checks before uploading.
     */
    private Uri imageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views must be bound before loadData starts the query, because its handler writes
        // into them.
        View view = inflater.inflate(R.layout.fragment_autonym_shipper, container, false);
        bindViews(view);
        setClickListeners(view);
        loadData();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, album or crop leaves the photo view as
        // it was.
        switch (resultCode){
            case Activity.RESULT_OK:
                // 101 拍照, 102 相册, 103 裁剪
                switch (requestCode){
                    // The camera wrote straight into imageUri, so the photo is cropped in place. A
                    // ratio of 1.25 matches the 1000x800 output (1000 / 800 = 1.25).
                    case 101:
                        PhotoPicker.cropPhoto(this,imageUri,imageUri,1.25,1000,800,103);
                        break;
                    case 102:
                        // An album pick arrives as a URI in the result data. The crop still writes
                        // to imageUri, so submit always reads the same file.
                        PhotoPicker.cropPhoto(this,data.getData(),imageUri,1.25,1000,800,103);
                        break;
                    // The crop has finished writing imageUri, so the file is decoded into a Bitmap
                    // and shown. A failed read leaves croppedBitmap null and the previous image in
                    // place.
                    case 103:
                        Bitmap croppedBitmap = null;
                        try {
                            InputStream in = getActivity().getContentResolver().openInputStream(imageUri);
                            croppedBitmap = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (croppedBitmap != null){
                            photo.setImageBitmap(croppedBitmap);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Caches the form widgets that the query handler and the click listener write to later.
     */
    private void bindViews(View view){
        statusText = (TextView)view.findViewById(R.id.fragment_autonym_shipper_state);

        name = (EditText)view.findViewById(R.id.fragment_autonym_shipper_name_edittext);
        number = (EditText)view.findViewById(R.id.fragment_autonym_shipper_id_edittext);
        photo = (ImageView)view.findViewById(R.id.fragment_autonym_shipper_idphoto_imageview);
        submit = (Button)view.findViewById(R.id.fragment_autonym_shipper_submit);
    }

    /**
     * The photo container (not the ImageView itself) and the submit button share one listener that
     * branches on the view id.
     */
    private void setClickListeners(View view){
        view.findViewById(R.id.fragment_autonym_shipper_idphoto).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_autonym_shipper_submit).setOnClickListener(clickListener);
    }

    /**
     * Shows a loading dialog and asks the manager for the verification record. The handler fills
     * the form from the response and sets the status text, its colour and the submit button by
     * verify state. On failure it shows a dialog that closes the hosting activity. In every case
     * the loading dialog is dismissed at the end.
     */
    private void loadData(){
        loadingDialog = new ProgressDialog.ProgressDialogBuilder(getContext()).setMessage("正在获取中...").create();
        loadingDialog.show();
        ApplicationEx.getManager().queryVerify(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case BaseClient.STATE_GLOBAL_SUCCEED:
                        // msg.obj carries the response object. Any exception while reading its
                        // fields is only printed, so the status line and button below are still
                        // set.
                        JSONObject json = (JSONObject) msg.obj;
                        // Shared by the three branches that show the stored photo. The image is
                        // cached both in memory and on disk.
                        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
                        // 认证状态: 0 未申请, 1 审核中, 2 认证失败, 3 认证成功
                        switch (ApplicationEx.getManager().getUserInfo().getVerifyState()) {
                            // The branch comes from the verify state in the cached user info, not
                            // from the response. The response only supplies the name, number,
                            // photo path and remark.
                            case 0:
                                statusText.setText("尚未申请认证.");
                                statusText.setTextColor(Color.parseColor("#FF0000"));
                                submit.setEnabled(true);
                                submit.setText("确认提交");
                                break;
                            // Under review: the stored data is shown, but submit is disabled so it
                            // can't be changed.
                            case 1:
                                try {
                                    name.setText(json.getString("verifyname"));
                                    number.setText(json.getString("verifynumber"));
                                    // The response holds only a photo path, which is appended to a
                                    // fixed image host prefix.
                                    ImageLoader.getInstance().displayImage("https://pic.freight.example/" + json.getString("verifypic"), photo, options);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                statusText.setText("审核中...");
                                statusText.setTextColor(Color.parseColor("#FFFF00"));
                                submit.setEnabled(false);
                                submit.setText("审核中不可修改");
                                break;
                            case 2:
                                // Pre-set to empty so that, if reading the response throws before
                                // the remark, the status line shows no reason text.
                                String remark = "";
                                try {
                                    name.setText(json.getString("verifyname"));
                                    number.setText(json.getString("verifynumber"));
                                    ImageLoader.getInstance().displayImage("https://pic.freight.example/" + json.getString("verifypic"), photo, options);
                                    remark = json.getString("remark");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                statusText.setText("认证失败,请修改后重新提交资料.\n原因:" + remark);
                                statusText.setTextColor(Color.parseColor("#FF0000"));
                                submit.setEnabled(true);
                                // Failed review: the old data stays in the fields for editing, and
                                // submit reopens with a "confirm change" label.
                                submit.setText("确认修改");
                                break;
                            case 3:
                                try {
                                    name.setText(json.getString("verifyname"));
                                    number.setText(json.getString("verifynumber"));
                                    ImageLoader.getInstance().displayImage("https://pic.freight.example/" + json.getString("verifypic"), photo, options);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                statusText.setText("恭喜,认证成功.");
                                statusText.setTextColor(Color.parseColor("#00FF00"));
                                // Even when verified, submit stays enabled so new data can be sent
                                // for review again.
                                submit.setEnabled(true);
                                submit.setText("重新提交资料认证");
                                break;
                            // Any other state value: the status says fetching failed and only the
                            // button label is reset; its enabled flag is left unchanged.
                            default:
                                statusText.setText("获取状态失败...");
                                submit.setText("确认提交");
                                break;
                        }
                        break;
                    // On a failed query, the dialog's only button also finishes the hosting
                    // activity, so the user does not stay on an empty form after confirming.
                    case BaseClient.STATE_GLOBAL_FAILURE:
                        final MessageDialog dialog = new MessageDialog.MessageDialogBuilder(getContext())
                                .setTitle("提示")
                                .setMessage("加载数据失败,请稍后重试.")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                        getActivity().finish();
                                    }
                                }).create();
                        dialog.show();
                        break;
                }
                // Runs after every message, including result codes that no case matches.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * One listener for the photo area and the submit button, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fragment_autonym_shipper_idphoto:
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same cache path is used on every pick, so a new photo replaces
                            // the previous one and submit always uploads the latest crop.
                            imageUri = Uri.fromFile(new File(getContext().getExternalCacheDir().getPath()+"/autonym_shipper_idphoto"+".jpg"));
                            switch (v.getId()){
                                case R.id.general_popupwindow_camera:
                                    // The request code brings the result back to onActivityResult,
                                    // which then starts the crop.
                                    PhotoPicker.openCamera(AutonymShipperFragment.this,imageUri,101);
                                    break;
                                case R.id.general_popupwindow_album:
                                    PhotoPicker.openAlbum(AutonymShipperFragment.this,imageUri,102);
                                    break;
                            }
                        }
                    };
                    // photo anchors the popup, and the popup's camera and album buttons call the
                    // listener above.
                    PhotoPickerPopupWindow.show(getActivity(), photo, listener, 0);
                    break;
                case R.id.fragment_autonym_shipper_submit:
                    // Validation runs in order: empty name, then ID length, then photo presence.
                    // The first failure shows a toast and stops the submit.
                    String realname = name.getText().toString();
                    String idNumber = number.getText().toString();
                    if (realname.equals("")){
                        Toast.makeText(getActivity(),"真实姓名不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The ID number must have exactly 18 characters, so a 17- or 19-character
                    // entry is rejected here. No other format check is made.
                    if (idNumber.length()!=18){
                        Toast.makeText(getActivity(),"您输入的证件号码不正确,请核对后重试.",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The photo is read from imageUri's path, so it must be the local file that
                    // the crop wrote.
                    if (imageUri!=null && new File(imageUri.getPath()).exists()) {
                        //证件照片存在时才提交资料
                        ApplicationEx.getManager().submitVerify(realname, idNumber, new File(imageUri.getPath()), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what){
                                    // On failure only the button is restored; no message is shown.
                                    case BaseClient.STATE_GLOBAL_FAILURE:
                                        submit.setEnabled(true);
                                        submit.setText("确认提交");
                                        break;
                                    // Success keeps the button locked with the same label loadData
                                    // uses for the under-review state.
                                    case BaseClient.STATE_GLOBAL_SUCCEED:
                                        Toast.makeText(ApplicationEx.getAppContext(), "资料提交成功,审核之后将第一时间通知到您!", Toast.LENGTH_SHORT).show();
                                        statusText.setText("提交审核中...");
                                        submit.setEnabled(false);
                                        submit.setText("审核中不可修改");
                                        break;
                                    // 文件过大
                                    case UserClient.STATE_SUBMITVERIFY_BIGDATA:
                                        Toast.makeText(ApplicationEx.getAppContext(), "文件数据太大,资料提交失败.请稍后重试!", Toast.LENGTH_SHORT).show();
                                        submit.setEnabled(true);
                                        submit.setText("确认提交");
                                        break;
                                    default:
                                        break;
                                }
                                // Dismisses the dialog created in loadData, for every result code.
                                loadingDialog.dismiss();
                            }
                        });
                        // The button is locked right after the call is started, so a second tap
                        // can't send the request again. Only the handler re-enables it.
                        submit.setEnabled(false);
                        submit.setText("正在提交中...");
                        // Returns so the missing-photo toast below appears only when no cropped
                        // file exists.
                        return;
                    }
                    Toast.makeText(getActivity(), "您还未选择证件照片,请核对后重试.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
