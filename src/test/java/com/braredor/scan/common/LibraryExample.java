/*
 * Runs the shadow library the way a host app would. It copies each image named in the images
 * property into a page folder under out, starts ShadowUtils in a Robolectric activity and pumps
 * the main looper until onFinish. It then prints the size of each page's filter-5 image. If the
 * plan property holds JSON, it also shows the subscribe dialog, prints its texts and closes it.
 */
package com.braredor.scan.common;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braredor.common.file.FileCommonUtils;
import com.braredor.common.weight.model.FileItemTableModel;
import com.braredor.scan.common.interfaces.OnShadowListener;
import com.braredor.scan.common.utils.ShadowUtils;
import com.google.gson.Gson;
import com.jk.fufeicommon.bean.FufeiCommonPlanBean;
import com.jk.fufeicommon.dialog.FufeiCommonSubscribeDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library as a host app starts it: -Dimages=a.png,b.jpg -Dout=DIR -Dplan=JSON (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<FileItemTableModel> items = new ArrayList<>();
        String[] images = System.getProperty("images").split(",");
        for (int i = 0; i < images.length; i++) {
            // Page i lives in out/page<i> and asks for filter 5, the file checked at the end.
            FileItemTableModel item = new FileItemTableModel(System.getProperty("out") + "/page" + i, 5);
            File page = new File(FileCommonUtils.getAbsolutePath(item) + FileCommonUtils.getFileName(0));
            // A page that already has its file 0 keeps it, so a rerun does not copy over it.
            if (!page.exists()) {
                page.getParentFile().mkdirs();
                Files.copy(new File(images[i]).toPath(), page.toPath());
            }
            items.add(item);
        }
        // A one-element array lets the anonymous listener set the flag.
        boolean[] finished = new boolean[1];
        new ShadowUtils(activity, items, new OnShadowListener() {
            @Override
            public void onLog(String log) {
                System.out.println(log);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        // Retrofit callbacks are posted to the main looper, which Robolectric runs only when
        // idled; 3000 rounds of 10 ms wait about 30 s at most.
        for (int i = 0; i < 3000 && !finished[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs any work posted after the flag was set or the wait ran out.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finished: " + finished[0]);
        for (FileItemTableModel item : items) {
            String path = FileCommonUtils.getAbsolutePath(item) + FileCommonUtils.getFileName(5);
            Bitmap image = BitmapFactory.decodeFile(path);
            // Existence is checked first because decodeFile gives null for a missing file.
            System.out.println(path + (!new File(path).exists() ? ": missing" : ": " + image.getWidth() + "x" + image.getHeight()));
        }
        if (System.getProperty("plan") != null) {
            FufeiCommonSubscribeDialog dialog = new FufeiCommonSubscribeDialog(activity);
            dialog.setCurrentDate(new Gson().fromJson(System.getProperty("plan"), FufeiCommonPlanBean.PlanData.class));
            dialog.show();
            for (int id : new int[]{R.id.tv_start_time, R.id.tv_end_time, R.id.tv_subscribe_one, R.id.tv_price, R.id.daoqi_message}) {
                System.out.println(((TextView) dialog.findViewById(id)).getText());
            }
            // The looper is idled so that any posted dismissal has run before isShowing is read.
            dialog.findViewById(R.id.close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("dialog showing: " + dialog.isShowing());
        }
    }
}
