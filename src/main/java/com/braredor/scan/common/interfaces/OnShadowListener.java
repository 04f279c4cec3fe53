/*
 * Gets log lines while shadows are lifted, and a call when the run ends.
 */
package com.braredor.scan.common.interfaces;

public interface OnShadowListener {

    void onLog(String log);

    void onFinish();
}
