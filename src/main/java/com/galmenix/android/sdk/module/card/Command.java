/*
 * Holds the command strings that identify each card type. CardFactory switches on them and Filter
 * lists them as supported, so each value must equal the command the server sends.
 */
package com.galmenix.android.sdk.module.card;

public interface Command {
    //个人中心总结
    String summaryByFam = "summaryByFam";
    //通知购药
    String buyDrugInformation = "buyDrugInformation";
    //推荐视频
    String videoAdv = "videoAdv";
    //配置付款提示信息
    String commandProductTips = "commandProductTips";
    //护理报告
    String nurseReport = "nurseReport";
    //护理详情
    String nurseDetail = "nurseDetail";
    //挂号表单
    String haoForm = "haoForm";
    //推荐专家
    String command_recommend_doctor = "command_recomment_doctor";
    //心理咨询
    String psycholForm = "psycholForm";
    //心理评价
    String psycholFeedback = "psycholFeedback";
    //预约专家成功
    String appointmentExpertSuccess = "appointmentExpertSuccess";
}
