/*
 * Shows a full-screen dialog with two buttons: one starts the camera, the other opens SelectImage.
 * The camera intent asks for the photo to be written to the fixed file at
 * Config.TAKE_PHOTO_TEMP_FILE. The album intent carries the selection limit and crop settings in a
 * Bundle. onClick reads those four fields only at click time, so the setters still take effect
 * between construction and the click. Either button also closes the dialog.
 */
package com.renrinix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.renrinix.R;
import com.renrinix.activitys.SelectImage;
import com.renrinix.config.Config;

import java.io.File;

/**
 * Offers camera or album. The result reaches the host Activity's onActivityResult with request
 * code Config.RC_TAKE_PHOTO for the camera or Config.RC_SELECT_IMAGE for the album, so context
 * must be an Activity because onClick casts it.
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private View btnAlbum, btnTakePhoto;
	private TextView tvTitle;
	
	/**
	 * The field initializers are always overwritten by the constructor, so these defaults never
	 * reach onClick.
	 */
	private int maxSelect = 1;
	private boolean needCrop = false;
	private int cropWidth = 128;
	private int cropHeight = 128;

	public SelectPhotoDialog(Context context, int maxSelect, boolean needCrop, int cropWidth, int cropHeight) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.dialog_select_photo);
		this.context = context;
		this.maxSelect = maxSelect;
		this.needCrop = needCrop;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;

		btnAlbum = findViewById(R.id.btn_album);
		btnTakePhoto = findViewById(R.id.btn_take_photo);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		btnAlbum.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * A String argument resolves to this overload rather than Dialog.setTitle(CharSequence), so it
	 * fills the layout's title view and not the window title. It shows the title's parent
	 * container and returns this for chaining.
	 */
	public SelectPhotoDialog setTitle(String title) {
		tvTitle.setText(title);
		((View)tvTitle.getParent()).setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the two stored buttons.
		if( v == btnTakePhoto ) {
			// 调用照相机程序
			File f = new File(Config.TAKE_PHOTO_TEMP_FILE);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
			// it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			((Activity)context).startActivityForResult(intent, Config.RC_TAKE_PHOTO);
		} else if( v == btnAlbum ) {
			//调用本地图片选择器
			Intent intent = new Intent();
			intent.setClass(context, SelectImage.class);
			Bundle bundle = new Bundle();
			// Values are read from the fields now, so setter calls made after construction are
			// what SelectImage receives.
			bundle.putInt("maxSelect", maxSelect);
			bundle.putBoolean("needCrop", needCrop);
			bundle.putInt("cropWidth", cropWidth);
			bundle.putInt("cropHeight", cropHeight);
			intent.putExtras(bundle);
			((Activity)context).startActivityForResult(intent, Config.RC_SELECT_IMAGE);
		}
		// Runs after either branch, so the dialog closes once the chosen activity has been
		// started.
		dismiss();
	}

	public int getMaxSelect() {
		return maxSelect;
	}

	public void setMaxSelect(int maxSelect) {
		this.maxSelect = maxSelect;
	}

	public boolean isNeedCrop() {
		return needCrop;
	}

	public void setNeedCrop(boolean needCrop) {
		this.needCrop = needCrop;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}
	

}
