/*
 * Fetches card messages through HHNetFetch and hands the filtered results to a single registered
 * listener. load and update both request from id 0. pullNew requests from the anchor, the last id
 * of the most recent non-empty response, so it does nothing until load or update has returned
 * data. After release drops the listener, responses still in flight are discarded.
 */
package com.galmenix.android.sdk.module.card;

import android.content.Context;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.net.open.HHNetFetch;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.module.card.data.CardSyncConfig;
import com.galmenix.android.sdk.module.card.entity.CardList;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;

import java.util.List;

/**
 * 1. 加载最新的一页卡片（首屏）
 * 2. 服务器通知，主动拉取新卡片
 * 3. 更新当前已有内容的卡片
 */
public class CardLoader {
    private long mAnchorId = 0; /*锚点ID，含义=所看数据的最后一个id*/
    private OnCardLoaderListener mListener;

    /**
     * 首次加载时，拉去最新的数据
     */
    public void load(Context context) {
        HHNetFetch.request(context, new CardSyncConfig(Maps.of("id", 0, "pullType", 1)), (CardList list) -> {
            if (mListener != null && list != null) {
                mListener.onCardList(Filter.filter(list.list));
                saveAnchor(list);
            }
        }, error -> {
            if (mListener != null) mListener.onError(HHNetErrorHelper.getMessage(error));
        });
    }

    /**
     * 更新当前状态（不需要做错误处理）
     */
    public void update(Context context) {
        // Sends the same request as load; only the listener callback differs, and errors are
        // ignored.
        HHNetFetch.request(context, new CardSyncConfig(Maps.of("id", 0, "pullType", 1)), (CardList list) -> {
            if (mListener != null && list != null) {
                mListener.onUpdateList(Filter.filter(list.list));
                saveAnchor(list);
            }
        }, error -> {

        });
    }


    /**
     * 主动拉取新的卡片
     */
    public void pullNew(Context context) {
        // With no anchor yet, or a non-positive last id, there is no position to pull from.
        if(mAnchorId <= 0) {
            return;
        }
        HHNetFetch.request(context, new CardSyncConfig(Maps.of("id", mAnchorId, "pullType", 1)), (CardList list) -> {
            if (mListener != null && list != null) {
                mListener.onNewCard(Filter.filter(list.list));
                saveAnchor(list);
            }
        }, error -> {
            if (mListener != null) mListener.onError(HHNetErrorHelper.getMessage(error));
        });
    }

    private void saveAnchor(CardList list) {
        if (list != null && list.haveData()) {
            // Uses the last element of the unfiltered response, so an unsupported card can still
            // move the anchor; for ids 5, 8 and 12 the anchor becomes 12.
            mAnchorId = list.list.get(list.list.size() - 1).id;
        }
    }

    public void addListener(OnCardLoaderListener listener) {
        // Replaces any listener set earlier; only one is kept.
        this.mListener = listener;
    }

    public void release(){
        this.mListener = null;
    }

    public interface OnCardLoaderListener {
        /**
         * 初次加载的数据,
         * 或者在显示底部显示状态时回到底部的刷新的新数据
         */
        void onCardList(List<CardMessageInfo> list);

        /**
         * 更新已有数据
         */
        void onUpdateList(List<CardMessageInfo> list);

        /**
         * 拉取最新数据的主动推送
         */
        void onNewCard(List<CardMessageInfo> list);

        /**
         * 加载错误的状态
         */
        void onError(String msg);
    }
}
