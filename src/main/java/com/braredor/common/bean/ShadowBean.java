package com.braredor.common.bean;

/**
 * The upload's reply: the task id and the index that the upload sent.
 */
public class ShadowBean {

    private String id;
    private Integer index;

    public String getId() {
        return id;
    }

    public Integer getIndex() {
        return index;
    }
}
