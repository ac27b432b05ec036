/*
 * Wires the activity's fields to views found by id under a root view, and routes taps on five of
 * them to the activity's onClick through debouncing listeners. The activity-only constructor uses
 * the window's decor view as the root. Each tapped view is also kept in a field so unbind can
 * detach its listener. unbind clears the target's fields, then the listeners, and throws on a
 * second call.
 */
package com.jalsara.health.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.jalsara.health.R;

public class DetailVideoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private DetailVideoActivity target;

  /**
   * This view and the four below are kept only so unbind can remove their click listeners.
   */
  private View ivBackView;

  private View llUserInfoView;

  private View rlShareView;

  private View ivVideoView;

  private View ivCenterView;

  public DetailVideoActivity_ViewBinding(DetailVideoActivity target) {
    // Binding against the decor view reaches every view in the activity's content layout.
    this(target, target.getWindow().getDecorView());
  }

  public DetailVideoActivity_ViewBinding(final DetailVideoActivity target, View source) {
    this.target = target;

    // A required lookup fails if the id is missing or the view has another type; the quoted string
    // names the field in that error.
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mPlayerView'", TXCloudVideoView.class);
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    View view;
    // The view is looked up once and then cast separately, because the same instance also gets a
    // click listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops rapid repeat taps before forwarding to the activity's onClick,
    // which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivName = Utils.findRequiredViewAsType(source, R.id.iv_name, "field 'ivName'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvNameDes = Utils.findRequiredViewAsType(source, R.id.tv_name_des, "field 'tvNameDes'", TextView.class);
    // The lecturer panel routes to the same onClick, which ignores the tap until details are
    // loaded.
    view = Utils.findRequiredView(source, R.id.ll_user_info, "field 'llUserInfo' and method 'onClick'");
    target.llUserInfo = Utils.castView(view, R.id.ll_user_info, "field 'llUserInfo'", LinearLayout.class);
    llUserInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share, "field 'rlShare' and method 'onClick'");
    target.rlShare = Utils.castView(view, R.id.rl_share, "field 'rlShare'", RelativeLayout.class);
    rlShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_video, "field 'ivVideo' and method 'onClick'");
    target.ivVideo = Utils.castView(view, R.id.iv_video, "field 'ivVideo'", ImageView.class);
    ivVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The center play icon and the bottom play button share onClick but take separate branches
    // there.
    view = Utils.findRequiredView(source, R.id.iv_center, "field 'ivCenter' and method 'onClick'");
    target.ivCenter = Utils.castView(view, R.id.iv_center, "field 'ivCenter'", ImageView.class);
    ivCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The seek bar and time label get no click listener; the activity attaches its own seek
    // listener.
    target.sbVideo = Utils.findRequiredViewAsType(source, R.id.sb_video, "field 'sbVideo'", SeekBar.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DetailVideoActivity target = this.target;
    // Reading target into a local first lets the second call be caught before any field is
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayerView = null;
    target.ivBg = null;
    target.ivBack = null;
    target.ivName = null;
    target.tvName = null;
    target.tvNameDes = null;
    target.llUserInfo = null;
    target.rlShare = null;
    target.llTop = null;
    target.ivVideo = null;
    target.ivCenter = null;
    target.sbVideo = null;
    target.tvTime = null;
    target.llBottom = null;

    // Removing listeners stops taps from reaching onClick on the released activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    llUserInfoView.setOnClickListener(null);
    llUserInfoView = null;
    rlShareView.setOnClickListener(null);
    rlShareView = null;
    ivVideoView.setOnClickListener(null);
    ivVideoView = null;
    ivCenterView.setOnClickListener(null);
    ivCenterView = null;
  }
}
