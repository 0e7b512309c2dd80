/*
 * Wires the problem-track layout's views into the fragment's fields. For each of five views, bind
 * looks it up by id in the source as a required view, casts it to the field's type and stores it
 * on the target. For the add button it also routes clicks to the target's onClick. unbind sets the
 * same five fields back to null, so the fragment holds no views once released.
 */
package com.renrinix.fragments;

import android.view.View;

import com.renrinix.R;

public class FragmentProblemTrack$$ViewBinder<T extends com.renrinix.fragments.FragmentProblemTrack> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    target.ib_common_go_back_btn = finder.castView(view, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tv_common_title'");
    target.tv_common_title = finder.castView(view, R.id.tv_common_title, "field 'tv_common_title'");
    // The message names both the field and the onClick method because this one view serves two
    // bindings, so an error about a missing view covers both.
    view = finder.findRequiredView(source, R.id.ib_add_more, "field 'ib_add_more' and method 'onClick'");
    target.ib_add_more = finder.castView(view, R.id.ib_add_more, "field 'ib_add_more'");
    // The debouncing listener filters out repeated clicks arriving in quick succession, so a
    // double tap does not open the add screen twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_pt_closed, "field 'rb_pt_closed'");
    target.rb_pt_closed = finder.castView(view, R.id.rb_pt_closed, "field 'rb_pt_closed'");
    view = finder.findRequiredView(source, R.id.rb_pt_unclose, "field 'rb_pt_unclose'");
    target.rb_pt_unclose = finder.castView(view, R.id.rb_pt_unclose, "field 'rb_pt_unclose'");
  }

  /**
   * Clears exactly the fields that bind set; the target must not use these views after this call.
   */
  @Override public void unbind(T target) {
    target.ib_common_go_back_btn = null;
    target.tv_common_title = null;
    target.ib_add_more = null;
    target.rb_pt_closed = null;
    target.rb_pt_unclose = null;
  }
}
