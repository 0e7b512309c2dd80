/*
 * Shows a task's remark questionnaire with yes/no answers, descriptions and up to eight photos,
 * and saves the edits. onCreate runs loadPcoRemark, whose success builds one row per question and
 * then loads the photos already on the server. save posts the edited JSON, then uploadPhotos sends
 * new local images, then removePhotos deletes the server images marked for removal and finishes.
 * The question rows' listeners write straight into the parsed questions array, so save only has to
 * serialize it back. A status of 0 makes the screen editable; any other status leaves it
 * read-only.
 */
package com.renrinix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.asynctask.UploadFileAsyncTask;
import com.renrinix.asynctask.UploadImageAsyncTask;
import com.renrinix.base.BaseActivity;
import com.renrinix.beans.ViewImageBean;
import com.renrinix.config.Config;
import com.renrinix.dialogs.SelectPhotoDialog;
import com.renrinix.flowlayout.FlowLayout;
import com.renrinix.utils.BitmapUtil;
import com.renrinix.utils.BucketHelper;
import com.renrinix.utils.CherryUtils;
import com.renrinix.utils.DataConvert;
import com.renrinix.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PcoRemarkActivity extends BaseActivity {

    @Bind(R.id.ll_container)
    LinearLayout llContainer;

    @Bind(R.id.btn_save)
    Button btnSave;

    @Bind(R.id.fl_photo_container)
    FlowLayout flPhotoContainer;

    @Bind(R.id.btn_add_photo)
    View btnAddPhoto;


    /**
     * Photo limit. The container always holds the add button as its last child, so eight photos
     * means nine children.
     */
    private static final int MAX_PHOTO = 8;


    private String taskId;
    /**
     * Holds the remark returned by the server; save replaces it with the saved copy, whose id is
     * used for the photo calls.
     */
    private JSONObject pcoRemarkObj;

    /**
     * Side length of each square thumbnail; it stays 0 until the first layout pass in initEvents
     * sets it.
     */
    private int photoWidth;

    /**
     * Parsed from remarkContent. Its objects are edited in place by the row listeners and
     * re-serialized in save.
     */
    private JSONArray questions;
    /**
     * Local paths of newly added photos that have not been uploaded yet.
     */
    private List<String> imageFiles = new ArrayList<>();
    /**
     * Server image ids the user deleted. They are sent to the server only after the save succeeds.
     */
    private List<Long> removeImages = new ArrayList<>();
    /**
     * Sources for the full-screen viewer, holding URLs for server images and paths for local ones.
     * It is kept in the same order as the thumbnails, so a thumbnail's child index is also its
     * index here.
     */
    private List<String> viewImages = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pco_remark);
        ButterKnife.bind(this);
        taskId = getIntent().getStringExtra("taskId");
        // Without a task id there is nothing to load, so the screen closes at once.
        if (TextUtils.isEmpty(taskId)) {
            defaultFinish();
        } else {
            // The layout listener is registered before loading so that photoWidth can be measured.
            initEvents();
            loadPcoRemark();
        }
    }

    private void loadPcoRemark() {
        showLoadingDialog("");
        new RequestResultTask(mAsyncTasks) {
            @Override
            public void onSuccess(Object data) {
                // Photos are loaded only after the remark arrives, because the album is looked up
                // by the remark's id.
                pcoRemarkObj = (JSONObject) data;
                showPcoRemark(pcoRemarkObj);
                loadPhotos(pcoRemarkObj.getString("id"));
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showShortToast(errorMsg);
                // Both failure paths close the screen, since there is no remark to show or edit.
                defaultFinish();
            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(R.string.title_tip_err);
                defaultFinish();
            }

            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                hideLoadingDialog();
            }
        }.setUrl("http://www.app-server.example/pcoRemark/getTaskPcoRemark.action")
                .addParams("taskId", taskId)
                .start();
    }

    private void showPcoRemark(JSONObject pcoRemarkObj) {
        String remarkContentStr = pcoRemarkObj.getString("remarkContent");
        Integer status = pcoRemarkObj.getInteger("status");
        // The save bar and the add-photo button are visible only while the status is 0.
        if (status == 0) {
            ((View) btnSave.getParent()).setVisibility(View.VISIBLE);
            btnAddPhoto.setVisibility(View.VISIBLE);
        }
        // remarkContent is itself a JSON array string, with one object per question carrying
        // question, type, selected and description.
        questions = JSON.parseArray(remarkContentStr);
        for (int i = 0; i < questions.size(); i++) {
            final JSONObject obj = questions.getJSONObject(i);
            String question = obj.getString("question");
            String type = obj.getString("type");
            String selected = obj.getString("selected");
            String description = obj.getString("description");

            View view = View.inflate(this, R.layout.item_pco_remark_question, null);
            llContainer.addView(view);

            TextView tvQuestion = (TextView) view.findViewById(R.id.tv_question);
            tvQuestion.setText(question);
            final RadioButton rbYes = (RadioButton) view.findViewById(R.id.rb_yes);
            RadioButton rbNo = (RadioButton) view.findViewById(R.id.rb_no);
            // A stored answer that matches neither rbYes's value nor rbNo's value leaves both
            // buttons unchecked.
            if ("是".equals(selected)) {
                rbYes.setChecked(true);
            } else if ("否".equals(selected)) {
                rbNo.setChecked(true);
            }
            // Questions of type input hide the yes/no group and keep only the description field.
            if ("input".equals(type)) {
                ((View) rbYes.getParent()).setVisibility(View.GONE);
            }
            // One listener serves both buttons. It reacts only to the button that becomes checked
            // and writes the matching value into this question's object.
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (buttonView == rbYes) {
                            obj.put("selected", "是");
                        } else {
                            obj.put("selected", "否");
                        }
                    }
                }
            };
            rbYes.setOnCheckedChangeListener(onCheckedChangeListener);
            rbNo.setOnCheckedChangeListener(onCheckedChangeListener);

            final EditText etDescription = (EditText) view.findViewById(R.id.et_description);
            etDescription.setText(description);
            etDescription.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit is copied into the question object right away, so no extra step is
                    // needed to collect the answers when saving.
                    obj.put("description", s.toString());
                }
            });

            // Listeners are still attached when the status is not 0, but disabling the inputs
            // stops the user from changing anything.
            if (status != 0) {
                rbYes.setEnabled(false);
                rbNo.setEnabled(false);
                etDescription.setEnabled(false);
            }
        }
    }


    @OnClick({R.id.btn_add_photo, R.id.btn_save})
    public void onClick(View v) {
        if (v == btnSave) {
            save();
        } else if (v == btnAddPhoto) {
            // The number of photos still allowed is MAX_PHOTO minus the photos already shown.
            // Because childCount includes the add button, 3 photos give 4 children, and 8 - 4 + 1
            // = 5 more may be picked.
            new SelectPhotoDialog(this, MAX_PHOTO - flPhotoContainer.getChildCount() + 1, false, 0, 0).setTitle("添加图片").show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == Config.RC_TAKE_PHOTO) {
                // A camera shot is read from the fixed temp file and resized to a new temp file
                // before it is added as a thumbnail.
                File temp = BitmapUtil.resizeBitmapToTempFile(Config.TAKE_PHOTO_TEMP_FILE, Config.IMAGE_PIXELS_BIG);
                addPhoto(temp.getPath());
            } else if (requestCode == Config.RC_SELECT_IMAGE) {
                // The picker returns a list of chosen images, and each one is resized to its own
                // temp file.
                @SuppressWarnings("unchecked")
                ArrayList<BucketHelper.ImageItem> images = (ArrayList<BucketHelper.ImageItem>) data.getExtras().getSerializable("images");
                for (int i = 0; i < images.size(); i++) {
                    BucketHelper.ImageItem ii = images.get(i);
                    File temp = BitmapUtil.resizeBitmapToTempFile(ii.imagePath, Config.IMAGE_PIXELS_BIG);
                    addPhoto(temp.getPath());
                }
            }
        }
    }

    private void loadPhotos(String pcoRemarkId) {
        new RequestResultTask() {
            @Override
            public void onSuccess(Object data) {
                JSONObject obj = (JSONObject) data;
                JSONArray l = obj.getJSONArray("imageList");
                // An album with a missing or empty image list simply shows no existing photos.
                if (l == null || l.isEmpty()) {
                    return;
                }
                for (int i = 0; i < l.size(); i++) {
                    JSONObject imgObj = l.getJSONObject(i);
                    // Each server image is added by its id. Its URL is built from that id in
                    // addExistPhoto.
                    addExistPhoto(imgObj.getLong("id"));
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
        }.setUrl("http://www.app-server.example/album/getOneAlbumWithImageList.action")
                .addParams("category", "pcoremark")
                .addParams("dataId", pcoRemarkId)
                .start();
    }


    private void addPhoto(final String imageFile) {
        int childCount = flPhotoContainer.getChildCount();
        final View view = View.inflate(this, R.layout.item_photo, null);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(photoWidth, photoWidth);
        int margin = (int) getResources().getDimension(R.dimen.photo_thumb_space);
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
        // Inserting at childCount - 1 places the new thumbnail just before the add button, which
        // stays last.
        flPhotoContainer.addView(view, childCount - 1);
        ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        CherryUtils.loadFileImage(imageFile, ivPhoto, Config.IMAGE_PIXELS_MIDDLE, false, mAsyncTasks, -1, null);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read when the photo is tapped, not when it is added, so it stays
                // correct after earlier photos are deleted.
                viewPhotos(flPhotoContainer.indexOfChild(view));
            }
        });

        View btnDelete = view.findViewById(R.id.btn_delete);
        Integer status = pcoRemarkObj.getInteger("status");
        if (status == 0) {
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting a new photo only drops it from the pending upload list. Nothing is
                    // sent to the server for it.
                    flPhotoContainer.removeView(view);
                    imageFiles.remove(imageFile);
                    //同步删除viewImages中对应的图片
                    viewImages.remove(imageFile);
                    // Once there are fewer than nine children, meaning fewer than eight photos,
                    // the add button is shown again.
                    if (flPhotoContainer.getChildCount() < MAX_PHOTO + 1) {
                        btnAddPhoto.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            btnDelete.setVisibility(View.GONE);
        }

        // The path is recorded for uploading and for viewing in the same order in which the
        // thumbnail was inserted.
        imageFiles.add(imageFile);
        //同步添加到viewImages中，进行查看大图时使用
        viewImages.add(imageFile);
        // With eight photos plus the add button, the container has nine children and the button is
        // hidden.
        if (flPhotoContainer.getChildCount() >= MAX_PHOTO + 1) {
            btnAddPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Every image is passed to the viewer, which opens at the tapped position.
     */
    private void viewPhotos(int index) {
        Bundle bundle = new Bundle();
        ArrayList<ViewImageBean> images = new ArrayList<>();
        for (String s : viewImages) {
            images.add(new ViewImageBean(s, ""));
        }
        bundle.putSerializable("images", images);
        bundle.putInt("index", index);
        startActivity(ViewImage.class, bundle);
    }

    private void addExistPhoto(final Long imageId) {
        int childCount = flPhotoContainer.getChildCount();
        final View view = View.inflate(this, R.layout.item_photo, null);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(photoWidth, photoWidth);
        int margin = (int) getResources().getDimension(R.dimen.photo_thumb_space);
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
        flPhotoContainer.addView(view, childCount - 1);
        ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        // The display URL is built from the image id alone. The same URL string is later used to
        // remove the entry from viewImages.
        final String url = UrlUtils.createGetImageUrl(imageId, null, null, null);
        CherryUtils.loadHttpImage(url, ivPhoto, Config.IMAGE_PIXELS_MIDDLE, true, mAsyncTasks, -1, null);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPhotos(flPhotoContainer.indexOfChild(view));
            }
        });

        viewImages.add(url);

        View btnDelete = view.findViewById(R.id.btn_delete);
        Integer status = pcoRemarkObj.getInteger("status");
        if (status == 0) {
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting an existing photo only queues its id. The server copy is removed by
                    // removePhotos after a successful save.
                    removeImages.add(imageId);
                    //同步删除viewImages中对应的图片
                    viewImages.remove(url);
                    flPhotoContainer.removeView(view);
                    if (flPhotoContainer.getChildCount() < MAX_PHOTO + 1) {
                        btnAddPhoto.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            btnDelete.setVisibility(View.GONE);
        }

        if (flPhotoContainer.getChildCount() >= MAX_PHOTO + 1) {
            btnAddPhoto.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        flPhotoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the width is computed once from the first
                // measured layout.
                flPhotoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Four thumbnails fit in each row, and each has a margin on both sides. For
                // example, a width of 1080 with a spacing of 10 gives (1080 - 80) / 4 = 250.
                photoWidth = (int) ((flPhotoContainer.getMeasuredWidth() - getResources().getDimension(R.dimen.photo_thumb_space) * 2f * 4f) / 4f);
                // The add button is sized to match the photo thumbnails.
                btnAddPhoto.getLayoutParams().width = photoWidth;
                btnAddPhoto.getLayoutParams().height = photoWidth;
            }
        });
    }


    private void save() {
        // The button is disabled to block a second save while the request is running.
        btnSave.setEnabled(false);
        showLoadingDialog("");

        // The edited questions are written back as a string, matching the string form that was
        // read from remarkContent.
        pcoRemarkObj.put("remarkContent", questions.toJSONString());

        new RequestResultTask(mAsyncTasks) {
            @Override
            public void onSuccess(Object data) {
                pcoRemarkObj = (JSONObject) data;
                // The remark returned by the server replaces the local copy, and its id is passed
                // on to the photo upload.
                uploadPhotos(pcoRemarkObj.getString("id"));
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
                btnSave.setEnabled(true);
                hideLoadingDialog();
            }
        }.setUrl("http://www.app-server.example/pcoRemark/savePcoRemark.action")
                .addParams("jsonPcoRemark", pcoRemarkObj.toJSONString())
                .start();
    }


    private void uploadPhotos(String pcoRemarkId) {
        // Photo uploads happen only after the remark is saved, because each upload uses the saved
        // remark's id as its dataId.
        if (!imageFiles.isEmpty()) {
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("category", "pcoremark");
            requestParams.put("dataId", pcoRemarkId);

            List<UploadFileAsyncTask.UploadFileTaskParam> params = new ArrayList<>();
            for (String s : imageFiles) {
                File file = new File(s);
                params.add(new UploadFileAsyncTask.UploadFileTaskParam("http://www.app-server.example/image/uploadImageToAlbum.action", requestParams, file));
            }

            UploadImageAsyncTask task = new UploadImageAsyncTask(mAsyncTasks) {
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Removals run after the upload task finishes, so the screen closes only after
                    // both steps.
                    removePhotos();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // Progress arrives as a zero-based index followed by the total count, so the
                    // message shows index + 1.
                    int index = values[0];
                    int count = values[1];
                    setLoadingDialogMessage("正在上传第" + (index + 1) + "张照片,共" + count + "张...");
                }
            };
            btnSave.setEnabled(false);
            showLoadingDialog("开始处理照片...");
            task.start(params);
        } else {
            // With no new photos, the flow goes straight to the removal step.
            removePhotos();
        }
    }


    private void removePhotos() {
        if (!removeImages.isEmpty()) {
            showLoadingDialog("");
            new RequestResultTask(mAsyncTasks) {
                @Override
                public void onSuccess(Object data) {
                    // RESULT_OK is set only after the removals succeed. On an error the screen
                    // stays open.
                    setResult(RESULT_OK);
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
            }.setUrl("http://www.app-server.example/image/removeImagesFromAlbum.action")
                    .addParams("category", "pcoremark")
                    .addParams("dataId", pcoRemarkObj.getString("id"))
                    .addParams("jsonImageIds", DataConvert.toString(removeImages))
                    .start();
        } else {
            // With nothing to remove, the save is complete, so the dialog is hidden and the screen
            // returns RESULT_OK.
            hideLoadingDialog();
            setResult(RESULT_OK);
            defaultFinish();
        }
    }

}
