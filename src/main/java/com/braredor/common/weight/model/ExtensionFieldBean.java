/*
 * Holds the filter number chosen for a page, fixed at construction.
 */
package com.braredor.common.weight.model;

public class ExtensionFieldBean {

    private int filterSelectedPos;//选中的滤镜

    public ExtensionFieldBean(int filterSelectedPos) {
        this.filterSelectedPos = filterSelectedPos;
    }

    public int getFilterSelectedPos() {
        return filterSelectedPos;
    }
}
