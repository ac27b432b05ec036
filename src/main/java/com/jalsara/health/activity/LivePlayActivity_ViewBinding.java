/*
 * Binds LivePlayActivity's views to its fields: the constructor finds each id under a root view,
 * casts it and stores it, and for five views also sets a debounced click listener that forwards to
 * the activity's onClick. unbind, allowed once, nulls those fields and removes the five listeners
 * through views kept here.
 */
package com.jalsara.health.activity;

import android.view.View;
import android.widget.EditText;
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

public class LivePlayActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which also marks the binding as cleared.
   */
  private LivePlayActivity target;

  /**
   * The five clickable views are kept here as well, because unbind nulls the activity's copies
   * before removing the listeners.
   */
  private View ivBackView;

  private View rlShareView;

  private View tvSendView;

  private View ivJinyanView;

  private View llUserInfoView;

  public LivePlayActivity_ViewBinding(LivePlayActivity target) {
    // Roots the lookups at the window's decor view, so the activity's content must already be set
    // when this is built.
    this(target, target.getWindow().getDecorView());
  }

  public LivePlayActivity_ViewBinding(final LivePlayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is missing or of
    // another type, so a layout change shows here at once.
    target.mPlayRenderView = Utils.findRequiredViewAsType(source, R.id.play_tx_cloud_view, "field 'mPlayRenderView'", TXCloudVideoView.class);
    // A click target is found first with a description naming field and method, then cast, so an
    // error says what the id was needed for.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops further clicks until a re-enable it posts to the main thread
    // has run, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five targets share one onClick, which must tell them apart by v.getId().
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
    // Views without click handling are found and cast in one step.
    target.tvPeopleNum = Utils.findRequiredViewAsType(source, R.id.tv_people_num, "field 'tvPeopleNum'", TextView.class);
    target.ivName = Utils.findRequiredViewAsType(source, R.id.iv_name, "field 'ivName'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivName1 = Utils.findRequiredViewAsType(source, R.id.iv_name1, "field 'ivName1'", ImageView.class);
    target.tvName1 = Utils.findRequiredViewAsType(source, R.id.tv_name1, "field 'tvName1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_share, "field 'rlShare' and method 'onClick'");
    target.rlShare = Utils.castView(view, R.id.rl_share, "field 'rlShare'", RelativeLayout.class);
    rlShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etSend = Utils.findRequiredViewAsType(source, R.id.et_send, "field 'etSend'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'onClick'");
    target.tvSend = Utils.castView(view, R.id.tv_send, "field 'tvSend'", TextView.class);
    tvSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_jinyan, "field 'ivJinyan' and method 'onClick'");
    target.ivJinyan = Utils.castView(view, R.id.iv_jinyan, "field 'ivJinyan'", ImageView.class);
    ivJinyanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivGirl = Utils.findRequiredViewAsType(source, R.id.iv_girl, "field 'ivGirl'", ImageView.class);
    target.llCenter = Utils.findRequiredViewAsType(source, R.id.ll_center, "field 'llCenter'", LinearLayout.class);
    target.tvCenter = Utils.findRequiredViewAsType(source, R.id.tv_center, "field 'tvCenter'", TextView.class);
    target.tvTimeHint = Utils.findRequiredViewAsType(source, R.id.tv_time_hint, "field 'tvTimeHint'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
    target.tvNameDes = Utils.findRequiredViewAsType(source, R.id.tv_name_des, "field 'tvNameDes'", TextView.class);
    target.lvMessage = Utils.findRequiredViewAsType(source, R.id.lv_message, "field 'lvMessage'", ListView.class);
  }

  @Override
  public void unbind() {
    LivePlayActivity target = this.target;
    // A second unbind throws instead of running on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call meets the check above.
    this.target = null;

    // Dropping these references lets the view tree be freed even if the activity object lives on.
    target.mPlayRenderView = null;
    target.ivBack = null;
    target.llUserInfo = null;
    target.tvPeopleNum = null;
    target.ivName = null;
    target.tvName = null;
    target.ivName1 = null;
    target.tvName1 = null;
    target.rlShare = null;
    target.etSend = null;
    target.tvSend = null;
    target.ivJinyan = null;
    target.ivGirl = null;
    target.llCenter = null;
    target.tvCenter = null;
    target.tvTimeHint = null;
    target.tvTime = null;
    target.llTop = null;
    target.rlTop = null;
    target.tvNameDes = null;
    target.lvMessage = null;

    // Listeners are removed through the kept views, since the activity's fields are already null.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlShareView.setOnClickListener(null);
    rlShareView = null;
    tvSendView.setOnClickListener(null);
    tvSendView = null;
    ivJinyanView.setOnClickListener(null);
    ivJinyanView = null;
    llUserInfoView.setOnClickListener(null);
    llUserInfoView = null;
  }
}
