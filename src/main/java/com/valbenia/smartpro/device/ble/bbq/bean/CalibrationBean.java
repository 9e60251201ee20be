/*
 * Groups five Android view references for one calibration row: a container layout, two text views
 * and two image views. The constructor takes all five at once, and each setter replaces one
 * reference. It holds no listeners and no logic. Because it holds views, they stay reachable for
 * as long as this object is.
 */
package com.valbenia.smartpro.device.ble.bbq.bean;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CalibrationBean {
    private RelativeLayout layout;
    private TextView unitText;
    private TextView compenText;
    private ImageView subImage;
    private ImageView addImage;

    /**
     * Arguments are stored as given. Null views are accepted here, and the failure shows up only
     * when a caller uses them.
     */
    public CalibrationBean(RelativeLayout layout, TextView unitText, TextView compenText, ImageView subImage, ImageView addImage) {
        this.layout = layout;
        this.unitText = unitText;
        this.compenText = compenText;
        this.subImage = subImage;
        this.addImage = addImage;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public TextView getUnitText() {
        return unitText;
    }

    public void setUnitText(TextView unitText) {
        this.unitText = unitText;
    }

    public TextView getCompenText() {
        return compenText;
    }

    public void setCompenText(TextView compenText) {
        this.compenText = compenText;
    }

    public ImageView getSubImage() {
        return subImage;
    }

    public void setSubImage(ImageView subImage) {
        this.subImage = subImage;
    }

    public ImageView getAddImage() {
        return addImage;
    }

    public void setAddImage(ImageView addImage) {
        this.addImage = addImage;
    }
}
