package com.braredor.common.weight.model;

/**
 * One scanned page: its folder holds the page's image per filter.
 */
public class FileItemTableModel {

    private String resultPath;
    private ExtensionFieldBean extensionFieldBean;

    public FileItemTableModel(String resultPath, int filterSelectedPos) {
        this.resultPath = resultPath;
        this.extensionFieldBean = new ExtensionFieldBean(filterSelectedPos);
    }

    public String getResultPath() {
        return resultPath;
    }

    public ExtensionFieldBean getExtensionFieldBean() {
        return extensionFieldBean;
    }
}
