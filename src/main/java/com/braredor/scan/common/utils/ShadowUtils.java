/*
 * Generates the "filter 5" output file for each item that selects filter 5 and lacks that file.
 * Generation uploads the item's base image to a remote service, then polls by the returned task id
 * and writes the returned base64 image to disk. When the service returns no image or gives up, a
 * native filter is run on the device instead. Work starts in the constructor, and uploads and
 * checks run concurrently. The shared maps and finishCount tie each reply back to its item and
 * decide when to dismiss the dialog and call onFinish.
 */
package com.braredor.scan.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.jk.camera.ImageNativeUtils;
import com.jk.camera.MyExecutor;
import com.jk.fufeicommon.utils.FufeiCommonLogUtil;
import com.braredor.common.bean.ShadowBean;
import com.braredor.common.bean.ShadowResultBean;
import com.braredor.common.file.FileCommonUtils;
import com.braredor.common.http.Cb_NetApi;
import com.braredor.common.http.OkHttpApi;
import com.braredor.common.http.OkHttpService;
import com.braredor.common.http.bean.BaseBean;
import com.braredor.common.http.util.NetWorkListener;
import com.braredor.common.utils.AppKitUtil;
import com.braredor.common.utils.MD5ToolsUtil;
import com.braredor.common.weight.model.FileItemTableModel;
import com.braredor.scan.common.R;
import com.braredor.scan.common.interfaces.OnShadowListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShadowUtils {

    /**
     * Positions stored in totalList and in map are indexes into this list.
     */
    private List<FileItemTableModel> fileItemTableModels;
    private Activity context;
    private OkHttpApi okHttpApi;
    private ProgressDialog progressDialog;
    /**
     * Maps a task id from the upload reply to the item's position; check callbacks use it to find
     * which item a result belongs to, and release clears it.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Counts queued items whose upload/check chain has ended; for example, with 3 queued, two
     * check successes plus one upload failure reach 3 and trigger finishing.
     */
    private int finishCount;

    private OnShadowListener onShadowListener;
    private List<Integer> totalList = new ArrayList<>();//需要上传的条目位置
    /**
     * Stays true for the three-argument constructor, so that constructor always shows the dialog.
     */
    private boolean isShowDialog = true;
    /**
     * Per task id, the number of "not ready" (102) replies seen so far; it bounds the retries.
     */
    private Map<String, Integer> failMap = new HashMap<>();


    /**
     * Processing begins inside the constructor, so the listener must be usable before it returns.
     */
    public ShadowUtils(Activity context, List<FileItemTableModel> newList, boolean isShowDialog, OnShadowListener onShadowListener) {
        this.context = context;
        this.fileItemTableModels = newList;
        this.isShowDialog = isShowDialog;
        this.onShadowListener = onShadowListener;
        dealFile();
    }

    public ShadowUtils(AppCompatActivity context, List<FileItemTableModel> newList, OnShadowListener onShadowListener) {
        this.context = context;
        this.fileItemTableModels = newList;
        this.onShadowListener = onShadowListener;
        dealFile();
    }

    /**
     * Picks the items that need a filter file, then fires one upload per item without waiting for
     * the previous one.
     */
    private void dealFile() {
        if (isShowDialog)
            setOnProgressDialog();
        okHttpApi = OkHttpService.getInstance().apiImageShadowService(context);

        //检查是否已有存放的文件，如果有 不加入队列
        for (int i = 0; i < fileItemTableModels.size(); i++) {
            FileItemTableModel model = fileItemTableModels.get(i);
            // Items with another filter, and filter-5 items whose file already exists, fall
            // through to the progress step below.
            if (model.getExtensionFieldBean().getFilterSelectedPos() == 5) {//只检查滤镜
                //还没有此滤镜文件时加入队列
                String absolutePath = FileCommonUtils.getAbsolutePath(model);
                // The filter output path is the item's directory plus the name for index 5; its
                // existence means it was generated before.
                String fileName = absolutePath + FileCommonUtils.getFileName(5);
                File file = new File(fileName);
                if (!file.exists()) {
                    totalList.add(i);
                    continue;
                }
            }
            //无需上传的条目直接计入进度
            if (progressDialog != null) {
                // The dialog's max is the total item count, so skipped items must advance the bar
                // here.
                progressDialog.setProgress(progressDialog.getProgress() + 1);
            }
        }
        // With nothing queued, finishing happens synchronously during construction; release and
        // onFinish run only if a listener was given.
        if (totalList.size() == 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (onShadowListener != null) {
                release();//释放map
                onShadowListener.onFinish();
            }
            return;
        }

        //把没有的需要下载的滤镜  逐条添加到上传队列中
        for (int position : totalList) {
            FileItemTableModel itemTableModel = fileItemTableModels.get(position);
            String absolutePath = FileCommonUtils.getAbsolutePath(itemTableModel);
            // The uploaded source is the item's base image (name index 0), not the filter file.
            String fileName = absolutePath + FileCommonUtils.getFileName(0);
            //上传 等待返回
            onUploadImage(fileName, position);

        }
    }

    /**
     * Builds the form from the app's "SOFT" metadata, the base64 image and a signature, then
     * enqueues the request asynchronously.
     */
    private void onUploadImage(String filePath, int index) {
        Map<String, String> map = new HashMap<>();
        String image_base64 = MD5ToolsUtil.imageToBase64(filePath);
        File file = new File(filePath);
        String fileMD5 = MD5ToolsUtil.getFileMD5(file);
        String apiKey = "YOUR_API_KEY";

        String soft = AppKitUtil.getAppMetaData(context, "SOFT");
        // The signature is the MD5 of soft, then the file's MD5, then the key, concatenated in
        // that order.
        String sign = MD5ToolsUtil.getMD5(soft + fileMD5 + apiKey);

        map.put("soft", soft);
        map.put("image_base64", image_base64);
        map.put("sign", sign);
        FufeiCommonLogUtil.e("http", "正在上传" + index);
        onShadowListener.onLog(getStringDateFile() + "------正在上传");
        // The index is sent with the request; the reply's getIndex value is what later maps the
        // task id back to a position.
        NetWorkUtils.getInstance().apiService().getImageShadowTest(map, index)
                .enqueue(new Callback<BaseBean<ShadowBean>>() {  //请求队列中排序 回调回来时需要用
                    @Override
                    public void onResponse(Call<BaseBean<ShadowBean>> call, Response<BaseBean<ShadowBean>> response) {
                        FufeiCommonLogUtil.e("http", "正在上传chengg" + index);
                        onShadowListener.onLog(getStringDateFile() + "------上传成功");
                        BaseBean<ShadowBean> body = response.body();
                        // Acceptance needs code 200, data and a non-empty id; anything else ends
                        // this item with no file and no local fallback.
                        if (body != null && body.getCode() == 200 && body.getData() != null && !TextUtils.isEmpty(body.getData().getId())) {
                            // Records id to position before polling so the check reply can be
                            // matched.
                            ShadowUtils.this.map.put(body.getData().getId(), body.getData().getIndex());
                            onCheckFile(body.getData().getId());
                        } else {
                            finishCount += 1;
                            if (finishCount == totalList.size()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (onShadowListener != null) {
                                    release();//释放map
                                    onShadowListener.onFinish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseBean<ShadowBean>> call, Throwable t) {
                        //发生异常
                        FufeiCommonLogUtil.e("http", "上传失败===" + t.getMessage());
                        onShadowListener.onLog(getStringDateFile() + "------上传失败" + t.getMessage());

                        // A transport failure also ends the item, so the remaining items can still
                        // reach the finish count.
                        finishCount += 1;
                        if (finishCount == totalList.size()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (onShadowListener != null) {
                                release();//释放map
                                onShadowListener.onFinish();
                            }
                        }
                    }
                });
    }

    /**
     * 通过id查询处理结果
     *
     * @param id 上传返回的任务id
     */
    private void onCheckFile(String id) {
        // Queries the task result, signing with the id in place of the file MD5; this method is
        // also re-entered from the retry path.
        FufeiCommonLogUtil.e("http", "正在查询id为===" + id);
        onShadowListener.onLog(getStringDateFile() + "------正在查询id=" + id);
        Map<String, String> map = new HashMap<>();
        String soft = AppKitUtil.getAppMetaData(context, "SOFT");
        String apiKey = "YOUR_API_KEY";
        String sign = MD5ToolsUtil.getMD5(soft + id + apiKey);

        map.put("soft", soft);
        map.put("id", id);
        map.put("sign", sign);
        Cb_NetApi.getImageShadowCheck(okHttpApi, map, id, new NetWorkListener<BaseBean<ShadowResultBean>>() {
            @Override
            public void onSucc(BaseBean<ShadowResultBean> bean) {
                // Counted before branching, so both empty and full results end the item here.
                finishCount += 1;
                if (bean == null || bean.getData() == null || TextUtils.isEmpty(bean.getData().getImage_base64())) {
                    // An empty image with data present falls back to the local filter for the
                    // position mapped from imgId.
                    if (bean != null && bean.getData() != null) {
                        Integer position = ShadowUtils.this.map.get(bean.getData().getImgId());
                        loadLocalFilter(position);
                    }
                    //服务器返回空
                } else {
                    FufeiCommonLogUtil.e("http", "查询接口成功id为===" + bean.getData().getImgId());
                    onShadowListener.onLog(getStringDateFile() + "------查询接口成功");
                    if (progressDialog != null) {
                        progressDialog.setProgress(progressDialog.getProgress() + 1);
                    }
                    // The position is looked up by the result's imgId, which must equal the
                    // upload's id for the map to hit.
                    Integer position = ShadowUtils.this.map.get(bean.getData().getImgId());
                    FileItemTableModel model = fileItemTableModels.get(position);
                    if (model != null) {
                        String absolutePath = FileCommonUtils.getAbsolutePath(model);
                        String fileName = absolutePath + FileCommonUtils.getFileName(5);
                        // Decodes the returned base64 straight into the filter-5 path next to the
                        // base image.
                        MD5ToolsUtil.base64ToFile(bean.getData().getImage_base64(), fileName);
                    }
                    FufeiCommonLogUtil.e("http", "查询接口成功,文件写入成功");
                }
                // The last item to end, whichever callback it arrives in, dismisses the dialog and
                // notifies the listener.
                if (finishCount == totalList.size()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (onShadowListener != null) {
                        release();//释放map
                        onShadowListener.onFinish();
                    }
                }
            }

            @Override
            public void onNetError(Throwable e) {
                FufeiCommonLogUtil.e("http", "查询接口失败==" + e.getMessage());
                onShadowListener.onLog(getStringDateFile() + "------查询接口失败==" + e.getMessage());
                finishCount += 1;
                if (finishCount == totalList.size()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (onShadowListener != null) {
                        release();//释放map
                        onShadowListener.onFinish();
                    }
                }
            }

            @Override
            public void onFail(BaseBean<ShadowResultBean> bean) {
                FufeiCommonLogUtil.e("http", "查询接口失败==");
                // With the activity gone or finishing, it returns with finishCount unchanged and
                // without retrying.
                if (context == null || context.isFinishing()) {
                    return;
                }
                onShadowListener.onLog(getStringDateFile() + "------查询接口失败" + (bean != null ? bean.getCode() : ""));

                if (bean != null && bean.getData() != null) {
                    // Code 102 means the result is not ready yet: replies 1 to 49 schedule a
                    // retry, and the 50th gives count 50, which is not below 50, so the local
                    // filter runs.
                    if (bean.getCode() == 102) {
                        //结果未就绪，稍后重试
                        Integer currentCount = failMap.get(bean.getData().getImgId());
                        currentCount = currentCount == null ? 0 : currentCount;
                        currentCount += 1;
                        failMap.put(bean.getData().getImgId(), currentCount);
                        if (currentCount < 50) {
                            // The retry runs on a background executor, sleeping 100 ms before
                            // querying again, so the caller's thread is not blocked.
                            MyExecutor.INSTANCE.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                    onCheckFile(bean.getData().getImgId());
                                }
                            });
                            // Returning here keeps the item pending, so finishCount is not
                            // advanced while a retry is outstanding.
                            return;
                        }
                    }

                    // Other failure codes, and exhausted retries, produce the file locally
                    // instead.
                    Integer position = ShadowUtils.this.map.get(bean.getData().getImgId());
                    loadLocalFilter(position);
                }
                // Counted even when the reply or its data is null, so such an item still ends.
                finishCount += 1;
                if (finishCount == totalList.size()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (onShadowListener != null) {
                        release();//释放map
                        onShadowListener.onFinish();
                    }
                }
            }
        });
    }

    /**
     * A horizontal bar sized to every item in the list, which a touch outside it does not dismiss.
     */
    private void setOnProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMax(fileItemTableModels.size());
        progressDialog.setMessage(context.getString(R.string.str_create_filter_file));
        progressDialog.setCanceledOnTouchOutside(false);//点击屏幕其他区域不会消失
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    /**
     * Advances progress, decodes the base image, applies the native filter with argument 0, and
     * saves it under the filter-5 name in the model's result path.
     */
    private void loadLocalFilter(int position) {
        if (progressDialog != null) {
            progressDialog.setProgress(progressDialog.getProgress() + 1);
        }
        FileItemTableModel model = fileItemTableModels.get(position);
        if (model != null) {
            String itemPic = FileCommonUtils.getAbsolutePath(model) + FileCommonUtils.getFileName(0);
            Bitmap source = BitmapFactory.decodeFile(itemPic);
            Bitmap filtered = ImageNativeUtils.nativeButiStrong(source, 0);
            FileCommonUtils.saveBitmapToGallery(true, model.getResultPath(), FileCommonUtils.getFileName(5), filtered);
        }
    }

    /**
     * Clears both maps just before onFinish, so ids from this run cannot match later replies.
     */
    private void release() {
        map.clear();
        failMap.clear();
    }

    /**
     * Timestamps log lines as year-month-day hours.minutes.seconds:milliseconds, building a new
     * formatter on each call.
     */
    public String getStringDateFile() {
        Date currentTime = new Date();//获取当前时间
        //格式化输出
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss:SSS");
        return formatter.format(currentTime);
    }
}
