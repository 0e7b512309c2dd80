/*
 * Runs a form for recording a problem against a device: the user fills in text fields, picks a
 * deadline date and attaches up to MAX_PHOTO resized photos, then submits. Submission first posts
 * the form as JSON. Only after the server returns the new problem id are the collected photo files
 * uploaded to that id, and then the screen closes with RESULT_OK. The list imageFiles mirrors the
 * thumbnails in flPhotoContainer, which keeps the add-photo button after them. The temp files it
 * lists are deleted when a thumbnail is removed or when the activity is destroyed.
 */
package com.renrinix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.asynctask.UploadFileAsyncTask;
import com.renrinix.asynctask.UploadImageAsyncTask;
import com.renrinix.base.BaseActivity;
import com.renrinix.config.Config;
import com.renrinix.dialogs.SelectDateDialog;
import com.renrinix.dialogs.SelectPhotoDialog;
import com.renrinix.flowlayout.FlowLayout;
import com.renrinix.utils.BitmapUtil;
import com.renrinix.utils.BucketHelper;
import com.renrinix.utils.CherryUtils;
import com.renrinix.utils.DataConvert;
import com.renrinix.utils.UtilsDate;
import com.renrinix.validation.TextValidator;
import com.renrinix.validation.ValidationModel;
import com.renrinix.validation.validations.RegexValidation;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemAddActivity extends BaseActivity {
    /**
     * Upper bound on attached photos. The container then holds MAX_PHOTO thumbnails plus the add
     * button, hence the MAX_PHOTO + 1 checks below.
     */
    public static final int MAX_PHOTO = 8;
    @Bind(R.id.ib_common_go_back_btn)
    ImageButton ib_common_go_back_btn;
    @Bind(R.id.tv_common_title)
    TextView tv_common_title;
    @Bind(R.id.et_description)
    EditText etDescription;
    @Bind(R.id.et_reform)
    EditText etReform;
    @Bind(R.id.et_precaution)
    EditText etPrecaution;
    @Bind(R.id.et_responsible)
    EditText etResponsible;
    @Bind(R.id.tv_limit_time)
    TextView tvLimitTime;
    @Bind(R.id.fl_photo_container)
    FlowLayout flPhotoContainer;
    @Bind(R.id.btn_add_photo)
    View btnAddPhoto;
    @Bind(R.id.btn_submit)
    Button btn_submit;
    /**
     * Read from the launching intent's deviceId extra and sent unchanged with the problem; it
     * stays null if the extra is absent.
     */
    private String deviceId;
    private TextValidator validator;
    /**
     * Default deadline, computed once at construction as the current date shifted by 3 through
     * UtilsDate.addDate. It is replaced when the user picks a date.
     */
    private Date limitTime = UtilsDate.addDate(new Date(), 3);
    /**
     * Side length in pixels of each square thumbnail. It is set on the first layout pass and is
     * zero until then.
     */
    private int photoWidth;
    //已初始选择好的照片文件
    private List<File> imageFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getStringExtra("deviceId");
        setContentView(R.layout.activity_problem_add);
        // Binding must come before initViewsAndEvents and the validator, since both read the bound
        // fields.
        ButterKnife.bind(this);
        initViewsAndEvents();
        // Only etDescription is validated, so the other text fields may be submitted empty.
        validator = new TextValidator(this)
                .add(new ValidationModel(etDescription,
                        new RegexValidation(null, "请输入问题描述", "", true)))
                .execute();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
    }

    void initViewsAndEvents() {
        tv_common_title.setText(getResources().getText(R.string.title_problem_add));
        tvLimitTime.setText(UtilsDate.getDateStr(limitTime));
        flPhotoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener unregisters itself on its first call, so the size is computed once,
                // from the first measured width.
                flPhotoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Fits four thumbnails per row: each has a margin on both sides, so eight margins
                // are subtracted before dividing by four. Example: a width of 1000 px and spacing
                // of 10 px give (1000 - 80) / 4 = 230 px.
                photoWidth = (int) ((flPhotoContainer.getMeasuredWidth() - getResources().getDimension(R.dimen.photo_thumb_space) * 2 * 4) / 4);
                // The add button gets the same size so it lines up with the thumbnails inserted
                // before it.
                btnAddPhoto.getLayoutParams().width = photoWidth;
                btnAddPhoto.getLayoutParams().height = photoWidth;
            }
        });
    }

    private void submit() {
        if (validator.validate()) {
            JSONObject problemObj = new JSONObject();
            problemObj.put("description", etDescription.getText().toString());
            problemObj.put("reform", etReform.getText().toString());
            problemObj.put("precaution", etPrecaution.getText().toString());
            problemObj.put("responsible", etResponsible.getText().toString());
            problemObj.put("limitTime", limitTime);
            // Config.getCustomerObj must already be populated here, since its id is read to link
            // the problem to a customer.
            problemObj.put("customerId", Config.getCustomerObj().get("id"));
            problemObj.put("deviceId", deviceId);

            showLoadingDialog();
            new RequestResultTask(mAsyncTasks) {
                @Override
                public void onSuccess(Object data) {
                    // The result payload is taken as the new problem's id, and the photo upload
                    // attaches every image to that id.
                    String problemId = DataConvert.toString(data);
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
                    // Hides the dialog shown before the request; uploadPhotos shows its own dialog
                    // for the upload phase.
                    hideLoadingDialog();
                }
            }.setUrl("http://www.service.example/problem/addProblem.action")
                    .addParams("jsonProblem", problemObj.toJSONString())
                    .start();
        }
    }

    @OnClick({R.id.ib_common_go_back_btn, R.id.tv_limit_time, R.id.btn_add_photo, R.id.btn_submit})
    public void onClick(View v) {
        if (v == ib_common_go_back_btn) {
            defaultFinish();

        } else if (v == tvLimitTime) {
            new SelectDateDialog(ProblemAddActivity.this, "请选择整改期限", limitTime) {
                @Override
                public void onSelect(Date selectedDate) {
                    limitTime = selectedDate;
                    tvLimitTime.setText(UtilsDate.getDateStr(limitTime));
                }
            }.show();

        } else if (v == btnAddPhoto) {
            // Passes the number of free slots, counting the add button as one of the children.
            // Example: three thumbnails give a child count of 4, so 8 - 4 + 1 = 5 more may be
            // picked.
            new SelectPhotoDialog(this, MAX_PHOTO - flPhotoContainer.getChildCount() + 1, false, 0, 0)
                    .setTitle("添加图片").show();

        } else if (v == btn_submit) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == Config.RC_TAKE_PHOTO) {
                // The camera result is the shared camera temp file; a resized copy is stored so that
                // onDestroy deletes only these copies.
                File temp = BitmapUtil.resizeBitmapToTempFile(Config.TAKE_PHOTO_TEMP_FILE, Config.IMAGE_PIXELS_BIG);
                addPhoto(temp);

            } else if (requestCode == Config.RC_SELECT_IMAGE) {
                @SuppressWarnings("unchecked")
                ArrayList<BucketHelper.ImageItem> images = (ArrayList<BucketHelper.ImageItem>) data.getExtras().getSerializable("images");
                for (int i = 0; i < images.size(); i++) {
                    BucketHelper.ImageItem imageItem = images.get(i);
                    File temp = BitmapUtil.resizeBitmapToTempFile(imageItem.imagePath, Config.IMAGE_PIXELS_BIG);
                    addPhoto(temp);
                }
            }
        }
    }

    /**
     * Adds one thumbnail for a resized temp file, records the file for upload, and hides the add
     * button once MAX_PHOTO photos are shown. photoWidth should already have been set by the first
     * layout pass.
     */
    private void addPhoto(final File imageFile) {
        // Read before the new view is added, so childCount - 1 is the index of the add button.
        int childCount = flPhotoContainer.getChildCount();

        final View view = View.inflate(this, R.layout.item_photo, null);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(photoWidth, photoWidth);
        int margin = (int) getResources().getDimension(R.dimen.photo_thumb_space);
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
        //addView(child, childCount-1),能保证在addPhoto按钮的前面
        flPhotoContainer.addView(view, childCount - 1);

        ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        CherryUtils.loadFileImage(imageFile.getPath(), ivPhoto, Config.IMAGE_PIXELS_MIDDLE, false, mAsyncTasks, -1, null);

        // Tapping a thumbnail opens the full image from the same temp file, with navigation
        // hidden.
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideNavi", true);
                bundle.putString("imageFile", imageFile.getPath());
                startActivity(ViewImage.class, bundle);
            }
        });

        View btnDelete = view.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flPhotoContainer.removeView(view);
                // The resized copy is deleted here and no longer listed, so it is not uploaded.
                imageFiles.remove(imageFile);
                imageFile.delete();

                // After removal the count drops below MAX_PHOTO + 1, so the add button reappears.
                // Example: nine children (eight photos plus the button) become eight.
                if (flPhotoContainer.getChildCount() < MAX_PHOTO + 1) {
                    btnAddPhoto.setVisibility(View.VISIBLE);
                }
            }
        });

        imageFiles.add(imageFile);
        // Nine children means eight photos plus the button, so the user cannot add any more
        // photos.
        if (flPhotoContainer.getChildCount() >= MAX_PHOTO + 1) {
            btnAddPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after the problem has been created. A single parameter map holding the album,
     * category and problem id is shared by every file's upload request.
     */
    private void uploadPhotos(String problemId) {
        if (!imageFiles.isEmpty()) {
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("albumName", "before");//上传整改前照片
            requestParams.put("category", "problem");
            requestParams.put("dataId", problemId);
            List<UploadFileAsyncTask.UploadFileTaskParam> params = new ArrayList<>();
            // One upload parameter is built per listed file, in the order the photos were added.
            for (File file : imageFiles) {
                params.add(new UploadFileAsyncTask.UploadFileTaskParam("http://www.service.example/image/uploadImageToAlbum.action", requestParams, file));
            }

            UploadImageAsyncTask task = new UploadImageAsyncTask() {
                @Override
                protected void onPostExecute(Void result) {
                    // The task passes no per-file outcome here; once it ends, the screen reports
                    // success and closes with RESULT_OK.
                    super.onPostExecute(result);
                    hideLoadingDialog();
                    showShortToast("增加问题成功");
                    setResult(RESULT_OK);
                    defaultFinish();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // values carries the zero-based index of the file being sent and the total
                    // count, so index 0 of 3 is shown as photo 1 of 3.
                    int index = values[0];
                    int count = values[1];
                    setLoadingDialogMessage("正在上传第" + (index + 1) + "张照片,共" + count + "张...");
                }
            };

            showLoadingDialog("开始上传照片...");
            task.start(params);
        } else {
            showShortToast("增加问题成功");
            setResult(RESULT_OK);
            defaultFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the resized temp copies still listed. Files whose thumbnails were removed were
        // already deleted and dropped from the list.
        if (!imageFiles.isEmpty()) {
            for (File imageFile : imageFiles) {
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        }
    }
}
