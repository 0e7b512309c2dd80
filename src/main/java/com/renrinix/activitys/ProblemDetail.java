/*
 * Shows one inspection problem's details and its before and after photo albums, and lets the user
 * cancel or close the problem. onCreate reads the problemId extra and, only when it is non-empty,
 * starts three independent requests: the problem record, then the before album, then the after
 * album. Each request fills its part of the screen when its response arrives. The problem's status
 * decides whether the cancel or the close button appears, and either action asks for confirmation
 * first. A successful cancel or close returns RESULT_OK with the problemId and finishes the
 * screen; close first tries to upload any after photos that are local files.
 */
package com.renrinix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.asynctask.UploadFileAsyncTask;
import com.renrinix.asynctask.UploadImageAsyncTask;
import com.renrinix.beans.ViewImageBean;
import com.renrinix.config.Config;
import com.renrinix.dialogs.ConfirmDialogUI;
import com.renrinix.flowlayout.FlowLayout;
import com.renrinix.utils.CherryUtils;
import com.renrinix.utils.UrlUtils;
import com.renrinix.utils.UtilsDate;
import com.renrinix.views.swipeBackViews.SwipeBackActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemDetail extends SwipeBackActivity {

    private static final int MAX_PHOTO = 8;
    @Bind(R.id.ib_common_go_back_btn)
    ImageButton ib_common_go_back_btn;
    @Bind(R.id.tv_common_title)
    TextView tv_common_title;

    @Bind(R.id.btn_close)
    Button btnClose;

    @Bind(R.id.btn_cancel)
    Button btnCancel;

    @Bind(R.id.tv_description)
    TextView tvDescription;
    @Bind(R.id.tv_reform)
    TextView tvReform;
    @Bind(R.id.tv_precaution)
    TextView tvPrecaution;
    @Bind(R.id.tv_responsible)
    TextView tvResponsible;
    @Bind(R.id.tv_limit_time)
    TextView tvLimitTime;

    @Bind(R.id.fl_photo_before)
    FlowLayout flPhotoBefore;

    @Bind(R.id.fl_photo_after)
    FlowLayout flPhotoAfter;

    /**
     * Id of the problem shown, taken from the launching intent. Every request on this screen sends
     * it, and results carry it back to the caller.
     */
    private String problemId;

    private JSONObject problemObj;

    /**
     * Side length in pixels of each square thumbnail; it holds 0 until the first layout pass of
     * flPhotoBefore sets it.
     */
    private int photoWidth;

    /**
     * URLs in the order the thumbnails were added. This matches the child order of flPhotoBefore
     * and flPhotoAfter, so a child's index is also its position in these lists when the viewer
     * opens.
     */
    private List<String> beforeImages = new ArrayList<>();
    private List<String> afterImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_detail);
        ButterKnife.bind(this);
        problemId = getIntent().getStringExtra("problemId");
        // A missing or empty problemId finishes the screen at once, before the title is set or any
        // request is made.
        if (TextUtils.isEmpty(problemId)) {
            defaultFinish();
        } else {
            initViewsAndEvents();
        }
    }


    void initViewsAndEvents() {
        tv_common_title.setText(getResources().getText(R.string.title_problem_detail));
        // The width is only known after layout, so it is read in a global layout listener that
        // removes itself on its first call and therefore runs once.
        flPhotoBefore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flPhotoBefore.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Fits four thumbnails per row, each with the thumb space as a margin on both
                // sides. For a layout 1080 px wide and an 8 px space: (1080 - 8*2*4) / 4 = 254 px
                // per thumbnail.
                photoWidth = (int) ((flPhotoBefore.getMeasuredWidth() - getResources().getDimension(R.dimen.photo_thumb_space) * 2 * 4) / 4);
            }
        });

        // The three loads run without waiting for each other. Only the problem request shows and
        // hides the loading dialog.
        loadProblem();

        loadBeforePhotos();

        loadAfterPhotos();

    }

    private void loadProblem() {
        showLoadingDialog("");
        // This request receives mAsyncTasks; the two album loads below do not.
        new RequestResultTask(mAsyncTasks) {
            @Override
            public void onSuccess(Object data) {
                // The record is kept in problemObj as well as being shown.
                problemObj = (JSONObject) data;
                showProblem(problemObj);
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showShortToast(errorMsg);
            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(R.string.title_tip_err);
            }

            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                hideLoadingDialog();
            }
        }.setUrl("http://www.inspection-app.example/problem/getProblem.action")
                .addParams("problemId", problemId)
                .start();
    }

    private void showProblem(JSONObject problemObj) {
        tvDescription.setText(problemObj.getString("description"));
        tvReform.setText(problemObj.getString("reform"));
        tvPrecaution.setText(problemObj.getString("precaution"));
        tvResponsible.setText(problemObj.getString("responsible"));
        // limitTime is read as a date and formatted by UtilsDate.getDateStr before display.
        tvLimitTime.setText(UtilsDate.getDateStr(problemObj.getDate("limitTime")));
        // Status 0 reveals only the cancel button and status 1 only the close button. Any other
        // value leaves both buttons as the layout defines them.
        int status = problemObj.getIntValue("status");
        if (status == 0) {//显示撤销按钮
            btnCancel.setVisibility(View.VISIBLE);
        } else if (status == 1) {//显示关闭按钮
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    private void loadBeforePhotos() {
        new RequestResultTask() {
            @Override
            public void onSuccess(Object data) {
                JSONObject albumObj = (JSONObject) data;
                JSONArray imageList = albumObj.getJSONArray("imageList");
                // A null or empty imageList hides the whole section by setting the flow layout's
                // parent to GONE, not just the flow layout itself.
                if (imageList == null || imageList.isEmpty()) {
                    ((View) flPhotoBefore.getParent()).setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < imageList.size(); i++) {
                        JSONObject imgObj = imageList.getJSONObject(i);
                        // One thumbnail per image id, added in the server's list order.
                        addBeforePhoto(imgObj.getLong("id"));
                    }
                }

            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showShortToast(errorMsg);
            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(R.string.title_tip_err);
            }
        }.setUrl("http://www.inspection-app.example/album/getOneAlbumWithImageList.action")
                .addParams("albumName", "before")
                .addParams("category", "problem")
                .addParams("dataId", problemId)
                .start();
    }

    private void addBeforePhoto(Long imageId) {
        final View view = View.inflate(this, R.layout.item_photo, null);
        // Square thumbnail photoWidth on a side, with the thumb space as its margin on all four
        // sides, matching the width formula in initViewsAndEvents.
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(photoWidth, photoWidth);
        int margin = (int) getResources().getDimension(R.dimen.photo_thumb_space);
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
        flPhotoBefore.addView(view);
        ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        // The URL is built from the image id alone, with the other three arguments null. It is
        // loaded into the thumbnail and also stored for the viewer.
        String url = UrlUtils.createGetImageUrl(imageId, null, null, null);
        CherryUtils.loadHttpImage(url, ivPhoto, Config.IMAGE_PIXELS_MIDDLE, true, mAsyncTasks, -1, null);
        beforeImages.add(url);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image list is rebuilt from beforeImages on every click, so it includes
                // thumbnails added after this listener was attached. The index is also looked up
                // at click time.
                Bundle bundle = new Bundle();
                ArrayList<ViewImageBean> images = new ArrayList<>();

                for (String s : beforeImages) {
                    images.add(new ViewImageBean(s, ""));
                }

                bundle.putSerializable("images", images);
                bundle.putInt("index", flPhotoBefore.indexOfChild(view));
                startActivity(ViewImage.class, bundle);
            }
        });

        // Thumbnails on this screen are view-only, so the delete button from the item layout is
        // hidden.
        view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
    }

    /**
     * Same request as loadBeforePhotos but for the after album; the results go to flPhotoAfter and
     * afterImages.
     */
    private void loadAfterPhotos() {
        new RequestResultTask() {
            @Override
            public void onSuccess(Object data) {
                JSONObject albumObj = (JSONObject) data;
                JSONArray imageList = albumObj.getJSONArray("imageList");
                if (imageList == null || imageList.isEmpty()) {
                    ((View) flPhotoAfter.getParent()).setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < imageList.size(); i++) {
                        JSONObject imgObj = imageList.getJSONObject(i);
                        addAfterPhoto(imgObj.getLong("id"));
                    }
                }

            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showShortToast(errorMsg);
            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(R.string.title_tip_err);
            }
        }.setUrl("http://www.inspection-app.example/album/getOneAlbumWithImageList.action")
                .addParams("albumName", "after")
                .addParams("category", "problem")
                .addParams("dataId", problemId)
                .start();
    }

    private void addAfterPhoto(Long imageId) {
        final View view = View.inflate(this, R.layout.item_photo, null);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(photoWidth, photoWidth);
        int margin = (int) getResources().getDimension(R.dimen.photo_thumb_space);
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
        flPhotoAfter.addView(view);
        ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        String url = UrlUtils.createGetImageUrl(imageId, null, null, null);
        CherryUtils.loadHttpImage(url, ivPhoto, Config.IMAGE_PIXELS_MIDDLE, true, mAsyncTasks, -1, null);
        // These entries are server URLs, which uploadPhotos skips because they are not local
        // files.
        afterImages.add(url);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                ArrayList<ViewImageBean> images = new ArrayList<>();

                for (String s : afterImages) {
                    images.add(new ViewImageBean(s, ""));
                }

                bundle.putSerializable("images", images);
                bundle.putInt("index", flPhotoAfter.indexOfChild(view));
                startActivity(ViewImage.class, bundle);
            }
        });

        view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Shows the loading dialog without a message; onReturn below hides it.
     */
    private void cancelProblem() {
        showLoadingDialog();
        new RequestResultTask(mAsyncTasks) {
            @Override
            public void onSuccess(Object data) {
                // On success the caller receives RESULT_OK with the problemId in the result
                // intent, and the screen finishes.
                Intent intent = new Intent();
                intent.putExtra("problemId", problemId);
                setResult(RESULT_OK, intent);
                defaultFinish();
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showShortToast(errorMsg);
            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(R.string.title_tip_err);
            }

            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                hideLoadingDialog();
            }
        }.setUrl("http://www.inspection-app.example/problem/cancelProblem.action")
                .addParams("problemId", problemId)
                .start();
    }

    @OnClick({R.id.ib_common_go_back_btn, R.id.btn_cancel, R.id.btn_close})
    public void onClick(View v) {
        // Buttons are told apart by identity against the bound fields, so this relies on those
        // fields having been assigned at bind time.
        if (v == ib_common_go_back_btn) {
            defaultFinish();
        } else if (v == btnCancel) {
            // The server is only asked to cancel after the user presses OK in the confirmation
            // dialog; closing below follows the same pattern.
            new ConfirmDialogUI(ProblemDetail.this, "确定要取消该问题吗?") {

                public void onBtnOkClick() {
                    cancelProblem();
                }
            };
        } else if (v == btnClose) {
            new ConfirmDialogUI(ProblemDetail.this, "确定要关闭该问题吗?") {

                public void onBtnOkClick() {
                    closeProblem();
                }
            };
        }
    }

    private void closeProblem() {
        showLoadingDialog();
        new RequestResultTask(mAsyncTasks) {
            @Override
            public void onSuccess(Object data) {
                // The problem is closed on the server first, and the after photos are handled only
                // after that call succeeds. A business or network error stops here with a toast.
                uploadPhotos(problemId);
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showShortToast(errorMsg);
            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(R.string.title_tip_err);
            }

            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                hideLoadingDialog();
            }
        }.setUrl("http://www.inspection-app.example/problem/closeProblem.action")
                .addParams("problemId", problemId)
                .start();
    }

    /**
     * Ends with RESULT_OK either after the upload task completes or at once when afterImages is
     * empty.
     */
    private void uploadPhotos(final String problemId) {
        if (!afterImages.isEmpty()) {
            final UploadImageAsyncTask task = new UploadImageAsyncTask() {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    hideLoadingDialog();
                    showShortToast("关闭问题成功");
                    Intent intent = new Intent();
                    intent.putExtra("problemId", problemId);
                    setResult(RESULT_OK, intent);
                    defaultFinish();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // values[0] is a zero-based index and values[1] the total, so index 0 with
                    // count 3 reads as photo 1 of 3.
                    int index = values[0];
                    int count = values[1];
                    setLoadingDialogMessage("正在上传第" + (index + 1) + "张照片,共" + count + "张...");
                }
            };
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("albumName", "after");
            requestParams.put("category", "problem");
            requestParams.put("dataId", problemId);
            List<UploadFileAsyncTask.UploadFileTaskParam> params = new ArrayList<>();
            // Every file param shares the same requestParams map, which names the after album of
            // this problem.
            for (String s : afterImages) {
                File file = new File(s);
                // Photos loaded from the server are already in its album: only local files are sent.
                if (!file.isFile()) {
                    continue;
                }
                params.add(new UploadFileAsyncTask.UploadFileTaskParam("http://www.inspection-app.example/image/uploadImageToAlbum.action", requestParams, file));
            }
            showLoadingDialog("开始上传照片...");
            // When no entry is a local file, params is empty and the task is started with an empty
            // list.
            task.start(params);
        } else {
            // With no after photos, this reports success and returns the same result as the upload
            // path, without starting a task.
            showShortToast("关闭问题成功");
            Intent intent = new Intent();
            intent.putExtra("problemId", problemId);
            setResult(RESULT_OK, intent);
            defaultFinish();
        }
    }
}
