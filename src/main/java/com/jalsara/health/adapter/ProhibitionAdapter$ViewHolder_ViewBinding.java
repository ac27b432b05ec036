/*
 * Fills the five view fields of a ProhibitionAdapter row holder from a row view and clears them on
 * unbind. ButterKnife.bind in the holder's constructor uses this class.
 */
package com.jalsara.health.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalsara.health.R;

public class ProhibitionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProhibitionAdapter.ViewHolder target;

  public ProhibitionAdapter$ViewHolder_ViewBinding(ProhibitionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Every lookup is required. A missing id or a view of another type in the row layout throws,
    // and the holder is then never built.
    target.ivName = Utils.findRequiredViewAsType(source, R.id.iv_name, "field 'ivName'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvJinyan = Utils.findRequiredViewAsType(source, R.id.tv_jinyan, "field 'tvJinyan'", TextView.class);
    target.llJinyan = Utils.findRequiredViewAsType(source, R.id.ll_jinyan, "field 'llJinyan'", LinearLayout.class);
    target.rlUserInfo = Utils.findRequiredViewAsType(source, R.id.rl_user_info, "field 'rlUserInfo'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled before the view fields are cleared,
    // so a second call throws instead of clearing twice.
    ProhibitionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivName = null;
    target.tvName = null;
    target.tvJinyan = null;
    target.llJinyan = null;
    target.rlUserInfo = null;
  }
}
