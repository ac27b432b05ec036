/*
 * Connects LivePushActivity to its layout: the constructor finds each id under a root view, casts
 * it and stores it in the activity's field, and for twelve of them also sets a debounced click
 * listener that forwards to the activity's single onClick. unbind, which may run once, nulls every
 * field it set and then detaches the twelve listeners through references kept here, so after it
 * neither the activity nor this binder holds a bound view.
 */
package com.jalsara.health.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.jalsara.health.R;

public class LivePushActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the binding is already undone.
   */
  private LivePushActivity target;

  /**
   * Each clickable view is kept here as well as in the activity, because unbind nulls the
   * activity's copy before it removes the listener.
   */
  private View llCloseLiveView;

  private View llOverturnView;

  private View llVoiceView;

  private View llUpdateView;

  private View llFanzhuanView;

  private View llVideoView;

  private View llJinyanView;

  private View tvStartView;

  private View llUserInfoView;

  private View rlShareView;

  private View ivJingxiangView;

  private View tvStartLiveView;

  /**
   * The one-argument form roots every lookup at the window's decor view, which holds the whole
   * content the activity has set.
   */
  public LivePushActivity_ViewBinding(LivePushActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in the order below; the first missing or mistyped id stops construction with an
   * exception, and later fields stay unset.
   */
  public LivePushActivity_ViewBinding(final LivePushActivity target, View source) {
    this.target = target;

    // Holds the view just found before its cast, so the same object can be stored, kept and given
    // its listener.
    View view;
    // rlTop, like the other fields set in one step, is only found and cast; no listener is
    // attached.
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
    target.rlMessage = Utils.findRequiredViewAsType(source, R.id.rl_message, "field 'rlMessage'", RelativeLayout.class);
    target.llBottomView = Utils.findRequiredViewAsType(source, R.id.ll_bottom_view, "field 'llBottomView'", LinearLayout.class);
    target.llCenter = Utils.findRequiredViewAsType(source, R.id.ll_center, "field 'llCenter'", LinearLayout.class);
    // The description names both the field and the method, so a missing view reports both uses.
    view = Utils.findRequiredView(source, R.id.tv_start, "field 'tvStart' and method 'onClick'");
    target.tvStart = Utils.castView(view, R.id.tv_start, "field 'tvStart'", TextView.class);
    tvStartView = view;
    // Clicks after the first are dropped until a re-enable posted to the main thread runs, so a
    // double tap on tvStart calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view itself is passed on, so onClick decides by v.getId() which of the
        // twelve targets was pressed.
        target.onClick(v);
      }
    });
    // The TXCloudVideoView is only found and stored here; nothing is started on it.
    target.mPushRenderView = Utils.findRequiredViewAsType(source, R.id.pusher_tx_cloud_view, "field 'mPushRenderView'", TXCloudVideoView.class);
    view = Utils.findRequiredView(source, R.id.ll_close_live, "field 'llCloseLive' and method 'onClick'");
    target.llCloseLive = Utils.castView(view, R.id.ll_close_live, "field 'llCloseLive'", LinearLayout.class);
    llCloseLiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivCloseLive = Utils.findRequiredViewAsType(source, R.id.iv_close_live, "field 'ivCloseLive'", ImageView.class);
    target.tvCloseLive = Utils.findRequiredViewAsType(source, R.id.tv_close_live, "field 'tvCloseLive'", TextView.class);
    target.ivOverturn = Utils.findRequiredViewAsType(source, R.id.iv_overturn, "field 'ivOverturn'", ImageView.class);
    target.tvOverturn = Utils.findRequiredViewAsType(source, R.id.tv_overturn, "field 'tvOverturn'", TextView.class);
    // Cast to plain View, so any widget type under this id passes the check.
    target.networkState = Utils.findRequiredViewAsType(source, R.id.network_state, "field 'networkState'", View.class);
    target.tvNetworkState = Utils.findRequiredViewAsType(source, R.id.tv_network_state, "field 'tvNetworkState'", TextView.class);
    target.llEdit = Utils.findRequiredViewAsType(source, R.id.ll_edit, "field 'llEdit'", LinearLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    // llVoice follows the same steps as tvStart: find with both uses named, cast to LinearLayout,
    // keep, then listen.
    view = Utils.findRequiredView(source, R.id.ll_voice, "field 'llVoice' and method 'onClick'");
    target.llVoice = Utils.castView(view, R.id.ll_voice, "field 'llVoice'", LinearLayout.class);
    llVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivVoice = Utils.findRequiredViewAsType(source, R.id.iv_voice, "field 'ivVoice'", ImageView.class);
    target.tvVoice = Utils.findRequiredViewAsType(source, R.id.tv_voice, "field 'tvVoice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_video, "field 'llVideo' and method 'onClick'");
    target.llVideo = Utils.castView(view, R.id.ll_video, "field 'llVideo'", LinearLayout.class);
    llVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivVideo = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'ivVideo'", ImageView.class);
    target.tvVideo = Utils.findRequiredViewAsType(source, R.id.tv_video, "field 'tvVideo'", TextView.class);
    // llFanzhuan and llJinyan below use the same pattern, each with its own listener object.
    view = Utils.findRequiredView(source, R.id.ll_fanzhuan, "field 'llFanzhuan' and method 'onClick'");
    target.llFanzhuan = Utils.castView(view, R.id.ll_fanzhuan, "field 'llFanzhuan'", LinearLayout.class);
    llFanzhuanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_jinyan, "field 'llJinyan' and method 'onClick'");
    target.llJinyan = Utils.castView(view, R.id.ll_jinyan, "field 'llJinyan'", LinearLayout.class);
    llJinyanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivName = Utils.findRequiredViewAsType(source, R.id.iv_name, "field 'ivName'", ImageView.class);
    target.tvPeopleNum = Utils.findRequiredViewAsType(source, R.id.tv_people_num, "field 'tvPeopleNum'", TextView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    target.lvMessage = Utils.findRequiredViewAsType(source, R.id.lv_message, "field 'lvMessage'", ListView.class);
    target.tvNameDes = Utils.findRequiredViewAsType(source, R.id.tv_name_des, "field 'tvNameDes'", TextView.class);
    target.ivGirl = Utils.findRequiredViewAsType(source, R.id.iv_girl, "field 'ivGirl'", ImageView.class);
    // rlShare is cast to RelativeLayout; a layout that changes its type under this id fails here
    // rather than in onClick.
    view = Utils.findRequiredView(source, R.id.rl_share, "field 'rlShare' and method 'onClick'");
    target.rlShare = Utils.castView(view, R.id.rl_share, "field 'rlShare'", RelativeLayout.class);
    rlShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_start_live, "field 'tvStartLive' and method 'onClick'");
    target.tvStartLive = Utils.castView(view, R.id.tv_start_live, "field 'tvStartLive'", TextView.class);
    tvStartLiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvName1 = Utils.findRequiredViewAsType(source, R.id.tv_name1, "field 'tvName1'", TextView.class);
    target.ivName1 = Utils.findRequiredViewAsType(source, R.id.iv_name1, "field 'ivName1'", ImageView.class);
    target.tvTeacherName = Utils.findRequiredViewAsType(source, R.id.tv_teacher_name, "field 'tvTeacherName'", TextView.class);
    target.tvIntroduce = Utils.findRequiredViewAsType(source, R.id.tv_introduce, "field 'tvIntroduce'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_update, "field 'llUpdate' and method 'onClick'");
    target.llUpdate = Utils.castView(view, R.id.ll_update, "field 'llUpdate'", LinearLayout.class);
    llUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_user_info, "field 'llUserInfo' and method 'onClick'");
    target.llUserInfo = Utils.castView(view, R.id.ll_user_info, "field 'llUserInfo'", LinearLayout.class);
    llUserInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivTeacher = Utils.findRequiredViewAsType(source, R.id.iv_teacher, "field 'ivTeacher'", ImageView.class);
    target.ivUpdateName = Utils.findRequiredViewAsType(source, R.id.iv_update_name, "field 'ivUpdateName'", ImageView.class);
    target.ivUpdateIntroduce = Utils.findRequiredViewAsType(source, R.id.iv_update_introduce, "field 'ivUpdateIntroduce'", ImageView.class);
    // ivJingxiang is the only ImageView among the twelve targets; the rest are eight
    // LinearLayouts, two TextViews (tvStart, tvStartLive) and one RelativeLayout (rlShare).
    view = Utils.findRequiredView(source, R.id.iv_jingxiang, "field 'ivJingxiang' and method 'onClick'");
    target.ivJingxiang = Utils.castView(view, R.id.iv_jingxiang, "field 'ivJingxiang'", ImageView.class);
    ivJingxiangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The last lookup; once it returns, every field that unbind nulls has been set.
    view = Utils.findRequiredView(source, R.id.ll_overturn, "field 'llOverturn' and method 'onClick'");
    target.llOverturn = Utils.castView(view, R.id.ll_overturn, "field 'llOverturn'", LinearLayout.class);
    llOverturnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Runs in three steps: the guard and clearing of target, nulling the 46 activity fields set
   * above, then removing each of the twelve listeners and dropping its view.
   */
  @Override
  public void unbind() {
    LivePushActivity target = this.target;
    // Calling unbind a second time throws IllegalStateException instead of touching a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding counts as undone even if a later step throws.
    this.target = null;

    // Dropping these references lets the views be freed even if the activity object outlives its
    // window.
    target.rlTop = null;
    target.rlMessage = null;
    target.llBottomView = null;
    target.llCenter = null;
    target.tvStart = null;
    target.mPushRenderView = null;
    target.llCloseLive = null;
    target.ivCloseLive = null;
    target.tvCloseLive = null;
    target.ivOverturn = null;
    target.tvOverturn = null;
    target.networkState = null;
    target.tvNetworkState = null;
    target.llEdit = null;
    target.llBottom = null;
    target.llVoice = null;
    target.ivVoice = null;
    target.tvVoice = null;
    target.llVideo = null;
    target.ivVideo = null;
    target.tvVideo = null;
    target.llFanzhuan = null;
    target.llJinyan = null;
    target.tvTitle = null;
    target.tvTime = null;
    target.tvName = null;
    target.ivName = null;
    target.tvPeopleNum = null;
    target.ivShare = null;
    target.llTop = null;
    target.lvMessage = null;
    target.tvNameDes = null;
    target.ivGirl = null;
    target.rlShare = null;
    target.tvStartLive = null;
    target.tvName1 = null;
    target.ivName1 = null;
    target.tvTeacherName = null;
    target.tvIntroduce = null;
    target.llUpdate = null;
    target.llUserInfo = null;
    target.ivTeacher = null;
    target.ivUpdateName = null;
    target.ivUpdateIntroduce = null;
    target.ivJingxiang = null;
    target.llOverturn = null;

    // The order here differs from the binding order; each view is handled on its own, so it has no
    // effect.
    llCloseLiveView.setOnClickListener(null);
    llCloseLiveView = null;
    llOverturnView.setOnClickListener(null);
    llOverturnView = null;
    llVoiceView.setOnClickListener(null);
    llVoiceView = null;
    llUpdateView.setOnClickListener(null);
    llUpdateView = null;
    llFanzhuanView.setOnClickListener(null);
    llFanzhuanView = null;
    llVideoView.setOnClickListener(null);
    llVideoView = null;
    llJinyanView.setOnClickListener(null);
    llJinyanView = null;
    // A null listener leaves the view clickable, but a tap no longer reaches the activity.
    tvStartView.setOnClickListener(null);
    tvStartView = null;
    llUserInfoView.setOnClickListener(null);
    llUserInfoView = null;
    rlShareView.setOnClickListener(null);
    rlShareView = null;
    ivJingxiangView.setOnClickListener(null);
    ivJingxiangView = null;
    tvStartLiveView.setOnClickListener(null);
    // After this the binder holds no views and no activity, so it keeps nothing alive.
    tvStartLiveView = null;
  }
}
