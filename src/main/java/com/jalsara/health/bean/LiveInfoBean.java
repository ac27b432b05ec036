/*
 * Holds the details of one live broadcast: ids and room number, timing, lecturer data, image URLs,
 * the pull URL, booking state and viewer count, all through plain getters and setters. There is no
 * no-argument constructor. Each of the three constructors sets only one or two fields, and the
 * rest stay at their defaults (null for strings, 0 for numbers) until setters fill them.
 */
package com.jalsara.health.bean;

public class LiveInfoBean {

    //直播间id
    private long liveId;
    //服务器直播间房号
    private String roomNumber;
    //开始时间
    private String beginTime;
    /**
     * Kept as a String, so a caller must parse it before doing any duration arithmetic.
     */
    private String liveDuration;
    private String pushFlow;
    private String passwordInformation;
    //直播间标签
    private String liveTips;
    //直播间标签内容
    private String liveTipsContent;
    private String minute;
    /**
     * An int that stays 0 until set.
     */
    private int appointmentNum;
    //老师姓名
    private String lecturerName;
    //老师标签
    private String lecturerLabel;
    //老师头像
    private String lecturerImg;
    //老师介绍
    private String lecturerIntroduce;
    /**
     * A long that stays 0 until set. Nothing in this class relates it to minute or beginTime.
     */
    private long secondTime;
    //banner轮播主题图
    private String liveBannerImg;
    //直播活动详情图片
    private String detailImgUrl;
    //直播大纲
    private String contentImgUrl;
    //直播活动标题
    private String liveTitle;
    private String phone;
    //是否预约
    private int isAppointment;
    //直播方拉流地址
    private String playUrl;
    //人数
    private String peopleNum;

    /**
     * Sets only the lecturer name and introduction, so liveId stays 0 and roomNumber stays null.
     */
    public LiveInfoBean(String lecturerName, String lecturerIntroduce) {
        this.lecturerName = lecturerName;
        this.lecturerIntroduce = lecturerIntroduce;
    }

    /**
     * Every accessor stores or returns its field unchanged, with no checks or conversion, so null
     * and empty values pass straight through.
     */
    public String getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(String peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * The overload is chosen by argument type. new LiveInfoBean("1001") lands here and sets
     * roomNumber, while new LiveInfoBean(1001) widens the int to long and goes to the liveId
     * constructor.
     */
    public LiveInfoBean(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    /**
     * Sets only liveId, so every string field stays null.
     */
    public LiveInfoBean(long liveId) {
        this.liveId = liveId;
    }

    public long getLiveId() {
        return liveId;
    }

    /**
     * Changing liveId leaves roomNumber as it was, because the two identifiers are stored
     * separately.
     */
    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getPushFlow() {
        return pushFlow;
    }

    public void setPushFlow(String pushFlow) {
        this.pushFlow = pushFlow;
    }


    public String getPasswordInformation() {
        return passwordInformation;
    }

    public void setPasswordInformation(String passwordInformation) {
        this.passwordInformation = passwordInformation;
    }

    public String getLiveTips() {
        return liveTips;
    }

    public void setLiveTips(String liveTips) {
        this.liveTips = liveTips;
    }

    public String getLiveTipsContent() {
        return liveTipsContent;
    }

    public void setLiveTipsContent(String liveTipsContent) {
        this.liveTipsContent = liveTipsContent;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public int getAppointmentNum() {
        return appointmentNum;
    }

    public void setAppointmentNum(int appointmentNum) {
        this.appointmentNum = appointmentNum;
    }


    public String getLecturerName() {
        return lecturerName;
    }

    public void setLecturerName(String lecturerName) {
        this.lecturerName = lecturerName;
    }

    public String getLecturerLabel() {
        return lecturerLabel;
    }

    public void setLecturerLabel(String lecturerLabel) {
        this.lecturerLabel = lecturerLabel;
    }

    public String getLecturerImg() {
        return lecturerImg;
    }

    public void setLecturerImg(String lecturerImg) {
        this.lecturerImg = lecturerImg;
    }

    public String getLecturerIntroduce() {
        return lecturerIntroduce;
    }

    public void setLecturerIntroduce(String lecturerIntroduce) {
        this.lecturerIntroduce = lecturerIntroduce;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getLiveDuration() {
        return liveDuration;
    }

    public void setLiveDuration(String liveDuration) {
        this.liveDuration = liveDuration;
    }

    public long getSecondTime() {
        return secondTime;
    }

    public void setSecondTime(long secondTime) {
        this.secondTime = secondTime;
    }

    public String getLiveBannerImg() {
        return liveBannerImg;
    }

    public void setLiveBannerImg(String liveBannerImg) {
        this.liveBannerImg = liveBannerImg;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    public String getContentImgUrl() {
        return contentImgUrl;
    }

    public void setContentImgUrl(String contentImgUrl) {
        this.contentImgUrl = contentImgUrl;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the raw int. Nothing here maps its values to booked or not booked, so callers decide
     * that.
     */
    public int getIsAppointment() {
        return isAppointment;
    }

    public void setIsAppointment(int isAppointment) {
        this.isAppointment = isAppointment;
    }

}
