package com.braredor.common.bean;

/**
 * The check's reply: the task id and, once ready, the image without shadows.
 */
public class ShadowResultBean {

    private String imgId;
    private String image_base64;

    public String getImgId() {
        return imgId;
    }

    public String getImage_base64() {
        return image_base64;
    }
}
