/*
 * Shows live chat messages in a list, one row per LiveMessageBean.Message, and reuses row views
 * through a ViewHolder stored as the view's tag. getView builds each row's text as HTML with the
 * sender name coloured and both parts escaped, then wraps the parsed text in a SpannableString.
 * The adapter reads the caller's list by reference, and notifyAdapter swaps in a new list and asks
 * the list view to redraw.
 */
package com.jalsara.health.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalsara.health.R;
import com.jalsara.health.bean.LiveMessageBean;

import java.util.List;

public class LiveMessageAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Held by reference and not copied, so the caller's later changes show on the next redraw. A
     * null list makes getCount throw.
     */
    private List<LiveMessageBean.Message> messageList;

    public LiveMessageAdapter(Activity context, List<LiveMessageBean.Message> messageList) {
        this.context = context;
        this.messageList = messageList;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is no view to recycle. Storing the holder as the tag
        // lets later calls skip the id lookups.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_live_message, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every call so a recycled row always shows the info block with the hint hidden.
        viewHolder.tvHint.setVisibility(View.GONE);
        viewHolder.llInfo.setVisibility(View.VISIBLE);
        LiveMessageBean.Message message = messageList.get(position);
        viewHolder.tvContent.setText(message.content);
        // user text is escaped so that only the name colouring is interpreted as HTML
        String strContent = "<font color=\"#9EE3FF\">" + TextUtils.htmlEncode(String.valueOf(message.name)) + "  </font>"
                + TextUtils.htmlEncode(String.valueOf(message.content));
        // Parsing drops the tags and turns escapes back into characters, so the shown text's
        // length can differ from the raw name plus content length passed here, which
        // getSpannableString clamps. A null name or content is shown as the text "null" through
        // String.valueOf.
        viewHolder.tvContent.setText((getSpannableString("", Html.fromHtml(strContent), (message.name + message.content).length())));
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tv_hint)
        TextView tvHint;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.ll_info)
        LinearLayout llInfo;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Wraps the text in a LeadingMarginSpan with zero first-line and zero rest indent, covering at
     * most the first length characters.
     */
    private SpannableString getSpannableString(String at, CharSequence charSequence, int length) {
        SpannableString spannableString = new SpannableString(charSequence);
        LeadingMarginSpan.Standard standard = new LeadingMarginSpan.Standard(0, 0);
        // the parsed HTML may be shorter than the raw text, so keep the span inside the string
        spannableString.setSpan(standard, 0, Math.min(length, spannableString.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Replaces the list reference, then notifyDataSetChanged makes the list view call getCount and
     * getView again.
     */
    public void notifyAdapter(List<LiveMessageBean.Message> messageList) {
        this.messageList = messageList;
        notifyDataSetChanged();
    }
}
