/*
 * Shows the user centre: avatar, verified name, phone, verification and guarantee badges, and a
 * grade bar, all read from the cached user info. refreshView fills them on every resume and
 * whenever the fragment's hidden state changes. When it is shown and logged in, a fresh user-info
 * query redraws them again on success. Tapping the avatar opens a camera-or-album popup aimed at a
 * cache file, and a readable crop is uploaded as the new head picture. Every other tapped entry is
 * passed to the hosting activity through OnViewClickListener.
 */
package com.Valrerel.Carry_O.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.UserClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.PhotoPickerPopupWindow;
import com.Valrerel.Carry_O.R;
import com.Valrerel.Carry_O.cache.PhotoPicker;
import com.Valrerel.Library.CircleImageView;
import com.Valrerel.Library.RoundProgressbar.TextRoundCornerProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainCentreFragment extends Fragment {
    private String tag = this.getClass().getName();
    /**
     * The hosting activity, set in onAttach. It receives every registered click except the avatar.
     */
    private OnViewClickListener listener;

    private CircleImageView avatarView;
    private ImageView autonymBadge;
    private ImageView protectBadge;
    private TextView nameText;
    private TextView phoneText;
    private TextRoundCornerProgressBar progressBar;

    /**
     * Cache file for the avatar photo. It is set on each avatar tap before the popup opens and is
     * read by the crop and the upload.
     */
    private Uri photoUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_centre, container, false);
        bindViews(view);
        setClickListeners(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in other screens show up when the user returns.
        refreshView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Redraws from the cached info at once through onResume. Then, only when shown and logged
        // in, it fetches fresh user info and redraws again on success.
        onResume();
        if (!hidden && ApplicationEx.getManager().isLoggedIn()) {
            ApplicationEx.getManager().queryMyselfInfo(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Any other result is ignored, and the cached values stay on screen.
                    switch (msg.what) {
                        case BaseClient.STATE_GLOBAL_SUCCEED:
                            refreshView();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity is cast at attach time. If it lacks the interface, the exception names
            // the context that failed.
            listener = (OnViewClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnViewClickListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode) {
            // Only successful results are handled; cancelled picks or crops change nothing.
            case Activity.RESULT_OK:
                // 51 拍照, 52 相册, 53 裁剪
                switch (requestCode) {
                    case 51:
                        // Square crop: a ratio of 1.0 with 256 by 256 output, written back over
                        // photoUri.
                        PhotoPicker.cropPhoto(this,photoUri,photoUri,1.0,256,256,0);
                        break;
                    case 52:
                        // An album pick is cropped from the returned URI into the same cache file.
                        PhotoPicker.cropPhoto(this,data.getData(),photoUri,1.0,256,256,0);
                        break;
                    case 53:
                        // The crop is decoded only to confirm it is a readable image. The upload
                        // then sends the file itself.
                        Bitmap croppedBitmap = null;
                        try {
                            InputStream in = getActivity().getContentResolver().openInputStream(photoUri);
                            croppedBitmap = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (croppedBitmap != null){
                            ApplicationEx.getManager().changeHeadPic(new File(photoUri.getPath()), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        case BaseClient.STATE_GLOBAL_SUCCEED:
                                            // Success shows no toast; only the avatar reload below
                                            // runs.
                                            break;
                                        // 文件过大
                                        case UserClient.STATE_CHANGEHEADPIC_BIGDATA:
                                            Toast.makeText(ApplicationEx.getAppContext(), "文件过大,头像更换失败.", Toast.LENGTH_SHORT).show();
                                            break;
                                        case BaseClient.STATE_GLOBAL_FAILURE:
                                            Toast.makeText(ApplicationEx.getAppContext(), "头像更换失败.", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                    // Runs for every result. The avatar is reloaded from the head
                                    // picture stored in the user info, without the caching options
                                    // refreshView uses.
                                    ImageLoader.getInstance().displayImage(ApplicationEx.getManager().getUserInfo().getHeadpic(), avatarView);
                                }
                            });
                        } else {
                            // A crop that can't be read is reported as a failed change, and
                            // nothing is uploaded.
                            Toast.makeText(ApplicationEx.getAppContext(), "头像更换失败.", Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
        }
    }

    private void bindViews(View view){
        avatarView = (CircleImageView)view.findViewById(R.id.fragment_main_centre_header);
        autonymBadge = (ImageView)view.findViewById(R.id.fragment_main_centre_autonym);
        protectBadge = (ImageView)view.findViewById(R.id.fragment_main_centre_protect);
        nameText = (TextView)view.findViewById(R.id.fragment_main_centre_name);
        phoneText = (TextView)view.findViewById(R.id.fragment_main_centre_phone);
        progressBar = (TextRoundCornerProgressBar)view.findViewById(R.id.fragment_main_centre_progress);
    }

    /**
     * Twelve views share one listener. The avatar is handled in this fragment, and the other
     * eleven go to the activity.
     */
    private void setClickListeners(View view){
        view.findViewById(R.id.fragment_main_centre_personage).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_header).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_bank).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_shop).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_insurance).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_message).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_tools).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_seting).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_about).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_share).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_contact).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_main_centre_talking).setOnClickListener(clickListener);
    }

    /**
     * Every view is null-checked because this can run through onHiddenChanged before onCreateView
     * has bound the views.
     */
    private void refreshView() {
        // The avatar needs both a login and bound views. A null or empty head picture falls back
        // to the default drawable.
        if (ApplicationEx.getManager().isLoggedIn() && avatarView != null) {
            if (ApplicationEx.getManager().getUserInfo().getHeadpic() != null
                    && ApplicationEx.getManager().getUserInfo().getHeadpic().length() > 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(ApplicationEx.getManager().getUserInfo().getHeadpic(), avatarView, options);
            } else {
                avatarView.setImageResource(R.drawable.fragment_centre_header_normal);
            }
        }
        // 认证状态 3 为认证成功
        if (nameText != null) {
            // Unlike the avatar, the text and badges are set without a login check. Only verify
            // state 3 shows the verified name; any other state shows a not-verified notice.
            nameText.setText(ApplicationEx.getManager().getUserInfo().getVerifyState()==3?
                    ApplicationEx.getManager().getUserInfo().getVerifyName():"尚未成功认证");
        }
        if (phoneText!=null){
            phoneText.setText(ApplicationEx.getManager().getUserInfo().getPhone());
        }
        if (autonymBadge != null) {
            autonymBadge.setVisibility(ApplicationEx.getManager().getUserInfo().getVerifyState()==3?
                    View.VISIBLE:View.GONE);
        }
        if (protectBadge != null) {
            // The guarantee badge shows only when the guarantee status is exactly 1.
            protectBadge.setVisibility(ApplicationEx.getManager().getUserInfo().getGuaranteeStatus()==1?
                    View.VISIBLE:View.GONE);
        }
        if (progressBar!=null){
            // The grade feeds both the bar and its label, so a grade of 80 shows a bar value of 80
            // and the label "80分".
            progressBar.setProgress(ApplicationEx.getManager().getUserInfo().getGrade());
            progressBar.setProgressText(ApplicationEx.getManager().getUserInfo().getGrade()+"分");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fragment_main_centre_header: {
                    // Set before the popup opens, so both camera and album target the same
                    // header.jpg cache file and replace any earlier one.
                    photoUri = Uri.fromFile(new File(getActivity().getExternalCacheDir().getPath()+"/header"+".jpg"));
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()){
                                case R.id.general_popupwindow_camera:
                                    PhotoPicker.openCamera(MainCentreFragment.this,photoUri,0);
                                    break;
                                case R.id.general_popupwindow_album:
                                    PhotoPicker.openAlbum(MainCentreFragment.this,photoUri,0);
                                    break;
                            }
                        }
                    };
                    // The avatar view anchors the popup, and its camera and album buttons call the
                    // listener above.
                    PhotoPickerPopupWindow.show(getActivity(),avatarView,listener,0);
                    break;
                }
                // Every other registered id is passed to the activity. The call is skipped if no
                // listener is set.
                default:
                    if (listener != null) {
                        listener.onViewClick(v);
                    }
                    break;
            }
        }
    };

    /**
     * Implemented by the hosting activity, which receives each non-avatar click together with the
     * tapped view.
     */
    public interface OnViewClickListener{
        void onViewClick(View v);
    }
}
