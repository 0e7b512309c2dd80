package com.renrinix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrinix.base.BaseActivity;
import com.renrinix.utils.BucketHelper;
import com.renrinix.utils.CherryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：列出设备上的图片，最多勾选 maxSelect 张，以 "images"（ArrayList&lt;BucketHelper.ImageItem&gt;）返回。
 */
public class SelectImage extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final int COLUMNS = 3;

    private GridView gvImages;
    private Button btnConfirm;
    private List<BucketHelper.ImageItem> images;
    private final ArrayList<BucketHelper.ImageItem> selected = new ArrayList<>();
    private int maxSelect;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxSelect = getIntent().getIntExtra("maxSelect", 1);
        images = BucketHelper.getImageList(this);
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        initViews();
        initEvents();
        updateConfirm();
    }

    @Override
    protected void initViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        gvImages = new GridView(this);
        gvImages.setNumColumns(COLUMNS);
        root.addView(gvImages, new LinearLayout.LayoutParams(-1, 0, 1));
        btnConfirm = new Button(this);
        root.addView(btnConfirm, -1, -2);
        setContentView(root);
    }

    @Override
    protected void initEvents() {
        gvImages.setAdapter(new ImageAdapter());
        gvImages.setOnItemClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BucketHelper.ImageItem item = images.get(position);
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (selected.size() >= maxSelect) {
            showShortToast("最多只能选择" + maxSelect + "张图片");
            return;
        } else {
            selected.add(item);
        }
        ((CheckBox) view.getTag()).setChecked(selected.contains(item));
        updateConfirm();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("images", selected);
        setResult(RESULT_OK, intent);
        defaultFinish();
    }

    private void updateConfirm() {
        btnConfirm.setText("确定(" + selected.size() + "/" + maxSelect + ")");
        btnConfirm.setEnabled(!selected.isEmpty());
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                FrameLayout cell = new FrameLayout(SelectImage.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(-1, cellSize));
                ImageView ivImage = new ImageView(SelectImage.this);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(ivImage, -1, -1);
                CheckBox cbSelected = new CheckBox(SelectImage.this);
                cbSelected.setClickable(false);
                cbSelected.setFocusable(false);
                cell.addView(cbSelected, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
                cell.setTag(cbSelected);
                convertView = cell;
            }
            ((CheckBox) convertView.getTag()).setChecked(selected.contains(images.get(position)));
            ImageView ivImage = (ImageView) ((ViewGroup) convertView).getChildAt(0);
            CherryUtils.loadFileImage(images.get(position).imagePath, ivImage, cellSize * cellSize, true, mAsyncTasks, -1, null);
            return convertView;
        }
    }
}
