/*
 * Fills the three view fields of a LiveMessageAdapter row holder from a row view and clears them
 * again. ButterKnife.bind in the holder's constructor uses this class, and unbind may run only
 * once.
 */
package com.jalsara.health.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalsara.health.R;

public class LiveMessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LiveMessageAdapter.ViewHolder target;

  public LiveMessageAdapter$ViewHolder_ViewBinding(LiveMessageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the row layout or the view has another type,
    // so the layout must hold all three ids.
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.llInfo = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'llInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LiveMessageAdapter.ViewHolder target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.tvContent = null;
    target.llInfo = null;
  }
}
