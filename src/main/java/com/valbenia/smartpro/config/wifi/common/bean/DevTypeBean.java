package com.valbenia.smartpro.config.wifi.common.bean;

/**
 * One pickable model of the Wi-Fi pairing list: product id, display name, icon resource and
 * category (WifiConfigUtils.DEV_TYPE_*).
 */
public class DevTypeBean {
    private String productId;
    private String name;
    private int image;
    private int type;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
