/*
 * Holds the subscribe dialog's views, each looked up once by id right after its layout is
 * inflated.
 */
package com.jk.fufeicommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jk.fufeicommon.R;

/**
 * The view binding of layout fufeicommon_dialog_subscribe.
 */
public final class FufeicommonDialogSubscribeBinding {

    private final LinearLayout rootView;
    public final TextView close;
    public final TextView tvStartTime;
    public final TextView tvEndTime;
    public final TextView tvSubscribeOne;
    public final TextView tvPrice;
    public final TextView daoqiMessage;

    private FufeicommonDialogSubscribeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById gives null for an id the layout lacks, and the field then holds that null.
        close = rootView.findViewById(R.id.close);
        tvStartTime = rootView.findViewById(R.id.tv_start_time);
        tvEndTime = rootView.findViewById(R.id.tv_end_time);
        tvSubscribeOne = rootView.findViewById(R.id.tv_subscribe_one);
        tvPrice = rootView.findViewById(R.id.tv_price);
        daoqiMessage = rootView.findViewById(R.id.daoqi_message);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FufeicommonDialogSubscribeBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's XML layout params are not applied here; the cast needs the
        // layout's root to be a LinearLayout, or it throws ClassCastException.
        return new FufeicommonDialogSubscribeBinding(
                (LinearLayout) inflater.inflate(R.layout.fufeicommon_dialog_subscribe, null, false));
    }
}
