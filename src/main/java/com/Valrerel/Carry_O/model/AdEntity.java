/*
 * Holds one rotating ad: a click URL and an ImageView built in code from a cached image Uri or a
 * bundled drawable. The view is transient, so after deserialization getImage returns null until
 * setImage is called again.
 */
package com.Valrerel.Carry_O.model;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 轮播广告: 点击地址与显示用的图片
 */
public class AdEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Only read back here. Nothing in this class uses it to load the picture.
     */
    private String url;
    /** 轮播图的视图,不参与序列化 */
    private transient ImageView image;

    public AdEntity setId(int id) {
        this.id = id;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public AdEntity setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageView getImage() {
        return image;
    }

    /** 用缓存的图片文件生成轮播图 */
    public AdEntity setImage(Activity activity, Uri uri) {
        // Each call builds a new ImageView. A view made earlier is replaced, not reused.
        image = createImage(activity);
        image.setImageURI(uri);
        return this;
    }

    /** 用内置图片生成轮播图 */
    public AdEntity setImage(Activity activity, int drawableRes) {
        image = createImage(activity);
        image.setImageResource(drawableRes);
        return this;
    }

    private ImageView createImage(Activity activity) {
        ImageView view = new ImageView(activity);
        // FIT_XY stretches the picture to fill the view and ignores its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }
}
