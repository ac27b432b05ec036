package com.jalsara.health.network;

import com.jalsara.health.base.BaseHttpResult;
import com.jalsara.health.bean.IMUserInfoBean;
import com.jalsara.health.bean.LiveInfoBean;
import com.jalsara.health.bean.ProhibitionBean;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * @ClassName: HttpService
 * @Description: 网络请求接口
 */
public interface HttpService {
    /*接口地址*/
    public static final String PROJECT_URL = "https://api.health-app.example:8092/healthsa/";
    /*图片服务器*/
    public static final String IMG_URL = "https://api.health-app.example:8094";
    /**
     * 创建聊天室
     */
    @POST("app/live/createChatroom")
    Observable<BaseHttpResult> createChatroom();

    /**
     * 删除聊天室
     */
    @POST("app/live/deleteChatroom")
    Observable<BaseHttpResult> deleteChatroom(@Body RequestBody requestBody);

    /**
     * 创建直播间
     */
    @POST("app/live/createLiveRoom")
    Observable<BaseHttpResult<LiveInfoBean>> createLiveRoom();

    /**
     * 获取融云token
     */
    @POST("app/live/registerRongyun")
    Observable<BaseHttpResult<IMUserInfoBean>> registerRongyun();

    /**
     * 修改介绍
     */
    @POST("app/live/updateIntroduce")
    Observable<BaseHttpResult> updateIntroduce(@Body RequestBody requestBody);

    /**
     * 获取直播提示
     */
    @POST("app/live/getLiveTips")
    Observable<BaseHttpResult<LiveInfoBean>> getLiveTips();

    /**
     * 禁言
     */
    @POST("app/live/userEstoppel")
    Observable<BaseHttpResult> userEstoppel(@Body RequestBody requestBody);

    /**
     * 解除禁言
     */
    @POST("app/live/relieveEstoppel")
    Observable<BaseHttpResult> relieveEstoppel(@Body RequestBody requestBody);

    /**
     * 获取禁言小黑屋
     */
    @POST("app/live/queryForbiddenList")
    Observable<BaseHttpResult<List<ProhibitionBean>>> queryForbiddenList(@Body RequestBody requestBody);

    /**
     * 监测是否是管理员
     */
    @POST("app/live/isAdministrators")
    Observable<BaseHttpResult> isAdministrators(@Body RequestBody requestBody);

    /**
     * 获取直播间介绍信息
     */
    @POST("app/live/getInfoDetail")
    Observable<BaseHttpResult<LiveInfoBean>> getInfoDetail(@Body RequestBody requestBody);

    /**
     * 获取禁言列表
     */
    @POST("app/live/getProhibitedUsers")
    Observable<BaseHttpResult> getProhibitedUsers(@Body RequestBody requestBody);
}
