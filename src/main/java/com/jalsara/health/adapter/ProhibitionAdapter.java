/*
 * Lists users as rows with name and network header image, reusing row views through a ViewHolder
 * stored as the tag. A tap on a row's tvJinyan view passes the row position to
 * secureProhibitionClick on the instance held in ProhibitionManageFragment's static field, so that
 * field must be set while the list is shown. notifyAdapter swaps in a new list and redraws.
 */
package com.jalsara.health.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalsara.health.R;
import com.jalsara.health.bean.ProhibitionBean;
import com.jalsara.health.fragment.ProhibitionManageFragment;
import com.jalsara.health.utils.ImageUtils;

import java.util.List;

public class ProhibitionAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Held by reference and not copied. A null list makes getCount throw.
     */
    private List<ProhibitionBean> prohibitionBeans;

    public ProhibitionAdapter(Activity context, List<ProhibitionBean> prohibitionBeans) {
        this.context = context;
        this.prohibitionBeans = prohibitionBeans;
    }

    @Override
    public int getCount() {
        return prohibitionBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return prohibitionBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when nothing is recycled. The holder in the tag saves repeated id
        // lookups.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_prohibition, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProhibitionBean prohibitionBean = prohibitionBeans.get(position);
        viewHolder.tvName.setText(prohibitionBean.userName);
        ImageUtils.showNetworkImg(context, viewHolder.ivName, prohibitionBean.headerPath, true);
        // A new listener is set on every call, so a recycled row reports its current position. For
        // example, a view first built for row 0 and reused for row 7 passes 7.
        viewHolder.tvJinyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field is read at click time, so if it is null this line throws
                // NullPointerException.
                ProhibitionManageFragment.prohibitionManageFragment.secureProhibitionClick(position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.iv_name)
        ImageView ivName;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_jinyan)
        TextView tvJinyan;
        @BindView(R.id.ll_jinyan)
        LinearLayout llJinyan;
        @BindView(R.id.rl_user_info)
        RelativeLayout rlUserInfo;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Replaces the list reference, then notifyDataSetChanged makes the view redraw its rows from
     * the new list.
     */
    public void notifyAdapter(List<ProhibitionBean> prohibitionBeans) {
        this.prohibitionBeans = prohibitionBeans;
        this.notifyDataSetChanged();
    }

    /**
     * Callback shape that takes the tapped row's position.
     */
    public interface OnSecureProhibitionListener {
        void secureProhibitionClick(int position);
    }

}
