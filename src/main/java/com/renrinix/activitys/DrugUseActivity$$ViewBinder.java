/*
 * Binds the drug-use screen's views to the activity's fields and sends clicks on three of them to
 * its onClick. bind finds each view by id in the given source, casts it to the field's type and
 * stores it on the target. The back button, medicine selector and commit button also get a
 * debouncing click listener that passes the clicked view on. unbind only sets the eight fields to
 * null, so it belongs after bind and leaves the listeners in place.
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

public class DrugUseActivity$$ViewBinder<T extends DrugUseActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws, with the quoted description in its message, when the layout lacks the
   * id, so every view bound here must exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn' and method 'onClick'");
    target.ib_common_go_back_btn = finder.castView(view, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    // ButterKnife's debouncing listener drops clicks that arrive before the previous one has been
    // handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is passed through so onClick can tell which of the three views fired
          // by comparing it with the bound fields.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tv_common_title'");
    target.tv_common_title = finder.castView(view, R.id.tv_common_title, "field 'tv_common_title'");
    view = finder.findRequiredView(source, R.id.tv_medicine_radio, "field 'tv_medicine_radio' and method 'onClick'");
    target.tv_medicine_radio = finder.castView(view, R.id.tv_medicine_radio, "field 'tv_medicine_radio'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_medicine_number, "field 'et_medicine_number'");
    target.et_medicine_number = finder.castView(view, R.id.et_medicine_number, "field 'et_medicine_number'");
    view = finder.findRequiredView(source, R.id.et_medicine_config, "field 'et_medicine_config'");
    target.et_medicine_config = finder.castView(view, R.id.et_medicine_config, "field 'et_medicine_config'");
    view = finder.findRequiredView(source, R.id.et_medicine_drugAmount, "field 'et_medicine_drugAmount'");
    target.et_medicine_drugAmount = finder.castView(view, R.id.et_medicine_drugAmount, "field 'et_medicine_drugAmount'");
    view = finder.findRequiredView(source, R.id.tv_drugUnit, "field 'tv_drugUnit'");
    target.tv_drugUnit = finder.castView(view, R.id.tv_drugUnit, "field 'tv_drugUnit'");
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btn_commit' and method 'onClick'");
    target.btn_commit = finder.castView(view, R.id.btn_commit, "field 'btn_commit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.ib_common_go_back_btn = null;
    target.tv_common_title = null;
    target.tv_medicine_radio = null;
    target.et_medicine_number = null;
    target.et_medicine_config = null;
    target.et_medicine_drugAmount = null;
    target.tv_drugUnit = null;
    target.btn_commit = null;
  }
}
