/*
 * Connects TeacherInfoFragment's view fields to the views under a given root. The constructor
 * looks each view up by id and routes clicks on the close icon to the fragment's onClick; unbind
 * undoes all of this, and can run only once.
 */
package com.jalsara.health.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalsara.health.R;

public class TeacherInfoFragment_ViewBinding implements Unbinder {
  private TeacherInfoFragment target;

  private View ivCloseView;

  @UiThread
  public TeacherInfoFragment_ViewBinding(final TeacherInfoFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with the quoted description when the layout lacks the id, so a
    // renamed or removed id shows up at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // The debouncing listener drops a second click that arrives in quick succession, so onClick is
    // not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.ivName = Utils.findRequiredViewAsType(source, R.id.iv_name, "field 'ivName'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvNameDes = Utils.findRequiredViewAsType(source, R.id.tv_name_des, "field 'tvNameDes'", TextView.class);
    target.llUserInfo = Utils.findRequiredViewAsType(source, R.id.ll_user_info, "field 'llUserInfo'", LinearLayout.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeacherInfoFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.ivName = null;
    target.tvName = null;
    target.tvNameDes = null;
    target.llUserInfo = null;
    target.tvContent = null;

    // Detaching the listener stops the view from holding on to the fragment through it.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
