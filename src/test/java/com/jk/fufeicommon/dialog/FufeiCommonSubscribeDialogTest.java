/*
 * Tests how FufeiCommonSubscribeDialog fills its texts from a PlanData, sizes and places its
 * window, and closes on the close view. Dates are compared with today plus the trial days, in the
 * form yyyy.MM.dd.
 */
package com.jk.fufeicommon.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.jk.fufeicommon.R;
import com.jk.fufeicommon.bean.FufeiCommonPlanBean.PlanData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FufeiCommonSubscribeDialogTest {

    private Activity activity;
    private FufeiCommonSubscribeDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new FufeiCommonSubscribeDialog(activity);
    }

    @Test
    public void showsTrialDaysPlanAndClosesOnClose() {
        // A 12-month plan at 68.00, with three trial days at 0.01.
        dialog.setCurrentDate(new PlanData(12, "68.00", 3, 0, "0.01"));
        dialog.show();

        assertEquals(date(0), text(R.id.tv_start_time));
        assertEquals(date(3), text(R.id.tv_end_time));
        assertEquals("0.01元开启3天试用体验", text(R.id.tv_subscribe_one));
        // The price drops its trailing zeros, so "68.00" shows as "68", and 12 months shows the
        // unit 年.
        assertEquals(activity.getString(R.string.str_subscribe_four, "年", "68"), text(R.id.tv_price));
        assertEquals("试用期到期前24小时", text(R.id.daoqi_message));
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The window is 4.2/5 of the screen width, truncated: a 1080-pixel screen gives 907.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 4.2 / 5), attributes.width);
        assertEquals(Gravity.CENTER, attributes.gravity);
        assertEquals(R.style.bottomToTopAnim, attributes.windowAnimations);
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());

        dialog.findViewById(R.id.close).performClick();
        // Idling lets the dismissal finish before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void trialHoursPlanEndsToday() {
        // There is no show call, so setCurrentDate alone must set the texts; zero trial days ends
        // the trial today.
        dialog.setCurrentDate(new PlanData(1, "9.90", 0, 12, "1.00"));

        assertEquals(date(0), text(R.id.tv_end_time));
        // The trial price "1.00" shows as "1", and the trial length is given in hours.
        assertEquals("1元开启12小时试用体验", text(R.id.tv_subscribe_one));
        assertEquals("试用期到期", text(R.id.daoqi_message));
    }

    @Test
    public void priceUnitFollowsMonths() {
        // Each months value is paired with the unit expected for it in the price text.
        int[] months = {12, 24, 1, 3, 26, 0};
        String[] units = {"年", "2年", "月", "3月", "2月", "日"};
        for (int i = 0; i < months.length; i++) {
            dialog.setCurrentDate(new PlanData(months[i], "68.00", 3, 0, "0.01"));
            assertEquals(activity.getString(R.string.str_subscribe_four, units[i], "68"), text(R.id.tv_price));
        }
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Today moved by the given days, in the format that the dialog shows.
     */
    private static String date(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy.MM.dd").format(calendar.getTime());
    }
}
