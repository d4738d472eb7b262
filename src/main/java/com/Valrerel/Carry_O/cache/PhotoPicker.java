/*
 * Starts the system camera, gallery and crop activities from a fragment, so each result comes back
 * to that fragment. Each method maps a requestCode of 0 to its own default constant. A typical
 * flow is openCamera or openAlbum first, then cropPhoto on the returned image.
 */
package com.Valrerel.Carry_O.cache;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * 拍照、相册选图、裁剪. 结果回到 fragment 的 onActivityResult; requestCode 为 0 时使用默认值
 * 51 拍照, 52 相册, 53 裁剪.
 */
public class PhotoPicker {

    private static final int REQUEST_CAMERA = 51;
    private static final int REQUEST_ALBUM = 52;
    private static final int REQUEST_CROP = 53;

    /**
     * 拍照, 照片写入 out
     */
    public static void openCamera(Fragment fragment, Uri out, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        // The photo is written to out, so the caller reads the image from that Uri rather than
        // from the result intent.
        fragment.startActivityForResult(intent, requestCode == 0 ? REQUEST_CAMERA : requestCode);
    }

    /**
     * 相册选图, 选中的图片以 data.getData() 返回 (out 留给随后的裁剪)
     */
    public static void openAlbum(Fragment fragment, Uri out, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The chosen image arrives as the result intent's data Uri, which is the src to pass to
        // cropPhoto.
        fragment.startActivityForResult(intent, requestCode == 0 ? REQUEST_ALBUM : requestCode);
    }

    /**
     * 裁剪, 结果写入 dst
     *
     * @param aspect 宽高比, 如 1.25 = 5:4
     * @param outW   输出宽
     * @param outH   输出高
     */
    public static void cropPhoto(Fragment fragment, Uri src, Uri dst, double aspect, int outW, int outH, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        // The crop activity must read src and write dst, so both URI permissions are granted.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The ratio is sent as integers scaled by 100. For example, aspect 1.25 becomes aspectX
        // 125 over aspectY 100, and aspect 1.0 becomes 100:100.
        intent.putExtra("aspectX", (int) Math.round(aspect * 100));
        intent.putExtra("aspectY", 100);
        intent.putExtra("outputX", outW);
        intent.putExtra("outputY", outH);
        // With return-data false, the cropped image is not placed in the result intent and is read
        // from dst instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        fragment.startActivityForResult(intent, requestCode == 0 ? REQUEST_CROP : requestCode);
    }
}
