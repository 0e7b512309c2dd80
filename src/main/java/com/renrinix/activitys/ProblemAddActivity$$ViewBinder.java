/*
 * Looks up the ten views of the problem-entry screen by id, stores them in the matching
 * package-visible fields of a ProblemAddActivity, and attaches click listeners to four of them.
 * bind must run before the activity touches any of those fields, and unbind clears them
 * afterwards. The four clickable views (back button, limit time text, add-photo button and submit
 * button) all forward to the same target.onClick. That method tells them apart by comparing the
 * clicked view against the stored fields.
 */
package com.renrinix.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinix.R;
import com.renrinix.flowlayout.FlowLayout;

public class ProblemAddActivity$$ViewBinder<T extends ProblemAddActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error that quotes this description when the id is absent
        // from the source, so every view looked up here must exist in the layout the activity
        // inflates.
        view = (View) finder.findRequiredView(source, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn' and method 'onClick'");
        target.ib_common_go_back_btn = (ImageButton) finder.castView(view, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
        // The debouncing listener ignores a further click that arrives before the previous one has
        // been handled. A quick double tap therefore does not open two dialogs or send two
        // submissions.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_common_title, "field 'tv_common_title'");
        target.tv_common_title = (TextView) finder.castView(view, R.id.tv_common_title, "field 'tv_common_title'");
        view = (View) finder.findRequiredView(source, R.id.et_description, "field 'etDescription'");
        target.etDescription = (EditText) finder.castView(view, R.id.et_description, "field 'etDescription'");
        view = (View) finder.findRequiredView(source, R.id.et_reform, "field 'etReform'");
        target.etReform = (EditText) finder.castView(view, R.id.et_reform, "field 'etReform'");
        view = (View) finder.findRequiredView(source, R.id.et_precaution, "field 'etPrecaution'");
        target.etPrecaution = (EditText) finder.castView(view, R.id.et_precaution, "field 'etPrecaution'");
        view = (View) finder.findRequiredView(source, R.id.et_responsible, "field 'etResponsible'");
        target.etResponsible = (EditText) finder.castView(view, R.id.et_responsible, "field 'etResponsible'");
        view = (View) finder.findRequiredView(source, R.id.tv_limit_time, "field 'tvLimitTime' and method 'onClick'");
        target.tvLimitTime = (TextView) finder.castView(view, R.id.tv_limit_time, "field 'tvLimitTime'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.fl_photo_container, "field 'flPhotoContainer'");
        target.flPhotoContainer = (FlowLayout) finder.castView(view, R.id.fl_photo_container, "field 'flPhotoContainer'");
        view = (View) finder.findRequiredView(source, R.id.btn_add_photo, "field 'btnAddPhoto' and method 'onClick'");
        // The field is declared as a plain View, so no cast is needed; the activity only changes
        // its size and visibility.
        target.btnAddPhoto = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onClick'");
        target.btn_submit = (Button) finder.castView(view, R.id.btn_submit, "field 'btn_submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Clears every field that bind set so the views can be released. The click listeners already
     * attached to the views are not removed here.
     */
    @Override
    public void unbind(T target) {
        target.ib_common_go_back_btn = null;
        target.tv_common_title = null;
        target.etDescription = null;
        target.etReform = null;
        target.etPrecaution = null;
        target.etResponsible = null;
        target.tvLimitTime = null;
        target.flPhotoContainer = null;
        target.btnAddPhoto = null;
        target.btn_submit = null;
    }
}
