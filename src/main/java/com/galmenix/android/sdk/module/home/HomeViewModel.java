/*
 * Keeps the home screen's card list and member lookup between a CardLoader and the screen. The
 * loader calls back into this object. The first list builds a new CardAdapter that is handed to
 * the screen, later updates replace its data, and new cards are appended. CardParser turns each
 * CardMessageInfo into a row and rows it cannot parse are dropped. Purchase refreshes change
 * matching drug cards in place, and release detaches the loader and the listener.
 */
package com.galmenix.android.sdk.module.home;

import android.content.Context;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.net.open.HHNetFetch;
import com.galmenix.android.sdk.base.net.open.HHRequestConfig;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.module.card.CardAdapter;
import com.galmenix.android.sdk.module.card.CardLoader;
import com.galmenix.android.sdk.module.card.CardParser;
import com.galmenix.android.sdk.module.card.entity.CardAdapterEntity;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;
import com.galmenix.android.sdk.module.card.viewModel.DrugCard;
import com.galmenix.android.sdk.module.member.data.Members;
import com.galmenix.android.sdk.module.message.Body;
import com.galmenix.android.sdk.uikit.widget.HHTips;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The home screen's data: the card list (first page, pushed cards, refreshes after a purchase)
 * and the members for the call picker.
 */
public class HomeViewModel implements CardLoader.OnCardLoaderListener {
    private final Context mContext;
    /**
     * Its callbacks reach this object because the constructor registers it.
     */
    private final CardLoader mLoader = new CardLoader();
    private final HHTips mTips = new HHTips();
    /**
     * Holds a single listener: addListener replaces the previous one.
     */
    private OnHomeVMListener mListener;
    /**
     * Null until the first onCardList, so updates, new cards and refreshBuy calls before then are
     * ignored.
     */
    private CardAdapter mAdapter;

    public interface OnHomeVMListener {
        void onShowCallDialog(Members members);

        void onShowCard(CardAdapter adapter);

        void onNewCard();
    }

    public HomeViewModel(Context context) {
        mContext = context;
        mLoader.addListener(this);
    }

    public void addListener(OnHomeVMListener listener) {
        mListener = listener;
    }

    public void loadCard() {
        mLoader.load(mContext);
    }

    /**
     * A card command was pushed: fetch the cards after the newest one shown.
     */
    public void onMessage(Body body, String sessionId) {
        mLoader.pullNew(mContext);
    }

    public void doGetMembers() {
        // Sends empty params. The members go only to the current listener, and errors show as a
        // tip.
        HHNetFetch.request(mContext, new MembersConfig(Maps.of()), (Members members) -> {
            if (mListener != null) mListener.onShowCallDialog(members);
        }, error -> mTips.errorTips(mContext, HHNetErrorHelper.getMessage(error)));
    }

    /**
     * A purchase went through for the drug card of message id tag: it now shows its order.
     */
    public void refreshBuy(String tag) {
        if (mAdapter == null) return;
        // Every drug card with that message id is marked, not just the first. For example, tag
        // "42" matches messageId 42.
        for (CardAdapterEntity entity : mAdapter.getData()) {
            if (entity.getCardVM() instanceof DrugCard
                    && String.valueOf(((DrugCard) entity.getCardVM()).messageId).equals(tag)) {
                ((DrugCard) entity.getCardVM()).setBuy();
            }
        }
        // One full redraw after the loop, even when nothing matched.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Back from an order page: the cards are synced again for their new state.
     */
    public void doResume() {
        // Syncs only when an order was left for the browser. takeOrderLeft also clears the flag,
        // so two resumes in a row sync once.
        if (HomeRefresh.takeOrderLeft()) mLoader.update(mContext);
    }

    public void release() {
        mLoader.release();
        // Clearing the listener after the loader is released keeps late results from reaching the
        // screen.
        mListener = null;
    }

    private List<CardAdapterEntity> parse(List<CardMessageInfo> list) {
        List<CardAdapterEntity> res = new ArrayList<>();
        for (CardMessageInfo info : list) {
            CardAdapterEntity entity = CardParser.parser(mContext, info);
            // The parser can return null; those entries are skipped so the adapter never holds a
            // null row.
            if (entity != null) res.add(entity);
        }
        return res;
    }

    @Override
    public void onCardList(List<CardMessageInfo> list) {
        // A fresh adapter on each full load replaces the one the screen had, so the screen must
        // attach the new one it gets in onShowCard.
        mAdapter = new CardAdapter(parse(list));
        if (mListener != null) mListener.onShowCard(mAdapter);
    }

    @Override
    public void onUpdateList(List<CardMessageInfo> list) {
        if (mAdapter != null) mAdapter.replaceAllData(parse(list));
    }

    @Override
    public void onNewCard(List<CardMessageInfo> list) {
        if (mAdapter == null) return;
        // New rows go at the end of the list; the listener is told only after they are added.
        mAdapter.addData(parse(list));
        if (mListener != null) mListener.onNewCard();
    }

    @Override
    public void onError(String msg) {
        mTips.errorTips(mContext, msg);
    }

    static class MembersConfig extends HHRequestConfig<Members> {
        MembersConfig(Map<String, Object> params) {
            super("member/list", params);
        }
    }
}
