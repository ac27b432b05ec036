/*
 * Turns raw card messages into adapter entries. CardFactory picks a builder by the message's
 * command string. Each builder parses the JSON content with Gson into a private holder class and
 * fills a view model. parser then wraps that model with sender info, display time and id. A parse
 * failure, a null command, or a missing nested object that gets dereferenced is caught in parser
 * and yields null, and an unknown command also yields null.
 */
package com.galmenix.android.sdk.module.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.utils.HHDateUtils;
import com.galmenix.android.sdk.config.SystemSenderInfo;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.module.card.entity.CardAdapterEntity;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;
import com.galmenix.android.sdk.module.card.entity.CardSenderInfo;
import com.galmenix.android.sdk.module.card.entity.Medication;
import com.galmenix.android.sdk.module.card.viewModel.DrugCard;
import com.galmenix.android.sdk.module.card.viewModel.ExpertDateVM;
import com.galmenix.android.sdk.module.card.viewModel.ExpertInfoVM;
import com.galmenix.android.sdk.module.card.viewModel.ICardViewModel;
import com.galmenix.android.sdk.module.card.viewModel.SummaryCard;
import com.galmenix.android.sdk.module.card.viewModel.ThirdService;
import com.galmenix.android.sdk.module.card.viewModel.VideoCard;
import com.galmenix.android.sdk.module.card.viewModel.VipSuccessCard;
import com.galmenix.android.sdk.module.medical.OrderUrls;
import com.galmenix.android.sdk.module.video.player.HHVideoAct;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析所有卡片格式
 */
public class CardParser {
    /**
     * Returns null when no view model is built or any step throws, so callers must skip null
     * entries.
     */
    public static CardAdapterEntity parser(Context context, CardMessageInfo info) {
        try {
            ICardViewModel vm = CardFactory.create(context, info);
            if (vm != null) {
                CardAdapterEntity entity = new CardAdapterEntity(vm);
                entity.setSenderInfo(getSenderInfo(info));
                entity.setTime(TimeUtils.getTimeShowString(info.createTime, false));
                entity.setId(info.id);
                return entity;
            }
        }catch (Exception e) {
            Logger.e("CardParser error:" + e.getLocalizedMessage());
        }
        return null;
    }

    private static CardSenderInfo getSenderInfo(CardMessageInfo info) {
        CardSenderInfo sender;
        // Video and product-tip cards show the fixed system name and icon; all other commands show
        // the talker's name and picture.
        if (!Filter.isSystemInfo(info.command)) {
            sender = new CardSenderInfo(info.talkName, info.talkUserPic);
        } else {
            sender = new CardSenderInfo(SystemSenderInfo.NAME, SystemSenderInfo.ICON);
        }
        return sender;
    }

    public static class CardFactory {
        static ICardViewModel create(Context context, CardMessageInfo info) {
            String command = info.command;
            // A null command makes this switch throw, which parser catches and turns into null; a
            // command with no matching case returns null.
            switch (command) {
                case Command.command_recommend_doctor:
                    return getExpertInfo(context, info);
                case Command.summaryByFam:
                    return summaryVM(context, info);
                case Command.buyDrugInformation:
                    return drugVM(context, info);
                case Command.videoAdv:
                    return cardVideoVM(context, info);
                case Command.commandProductTips:
                    return productSuccess(info);
                case Command.nurseDetail:
                    return thirdService(context, info, "护理详情", true);
                case Command.nurseReport:
                    return thirdService(context, info, "护理报告", true);
                case Command.haoForm:
                    return thirdService(context, info, "挂号", false);
                case Command.appointmentExpertSuccess:
                    return getExpertDate(context, info);
                case Command.psycholForm:
                    return psycholService(context, info, "心理咨询申请", "立即申请");
                case Command.psycholFeedback:
                    return psycholService(context, info, "心理咨询评价", "评价");
            }
            return null;
        }
    }

    private static ExpertInfoVM getExpertInfo(Context context, CardMessageInfo info){
        // Only the doctor object from the parsed content reaches the view model.
        RecommendExpert recommendExpert = new Gson().fromJson(info.content, RecommendExpert.class);
        return new ExpertInfoVM(context, recommendExpert.doctor);
    }

    private static ExpertDateVM getExpertDate(Context context, CardMessageInfo info) {
        ExpertDateJson json = new Gson().fromJson(info.content, ExpertDateJson.class);
        // Both display lines come from string resources; if the content has no doctor object, the
        // second line throws and parser catches it.
        String time = context.getString(R.string.hh_card_expert_date_time, HHDateUtils.formatTime(json.time));
        String name = context.getString(R.string.hh_card_expert_date_name, json.doctor.name);
        return new ExpertDateVM(time, name);
    }

    private static ThirdService thirdService(Context context, CardMessageInfo info,
                                             String title,  boolean mailBody) {
        ThirdServiceJson json = new Gson().fromJson(info.content, ThirdServiceJson.class);
        ThirdService service = new ThirdService(title);
        // Each third-service card shows exactly two lines, patient name and provider, and mailBody
        // is passed to the click handler unchanged.
        service.addContent("患者姓名   " + json.name);
        service.addContent("服务提供   " + json.factory);
        service.addClickListener(context, json.forwardUrl, mailBody);
        return service;
    }

    private static ThirdService psycholService(Context context, CardMessageInfo info,
                                               String title, String but){
        PsycholService service = new Gson().fromJson(info.content, PsycholService.class);
        ThirdService res = new ThirdService(title);
        res.setBottomName(but);
        // The counselor name comes from the doctor object when present, otherwise from expertName.
        String name = service.doctor != null ? service.doctor.name : service.expertName;
        res.addContent("咨询人   " + service.userName);
        res.addContent("咨询师   " + name);
        res.addClickListener(context, service.url, false);
        return res;
    }

    private static SummaryCard summaryVM(final Context context, final CardMessageInfo data) {
        final SummaryJson summaryJson = new Gson().fromJson(data.content, SummaryJson.class);

        // An empty or missing orderId selects the doctor consultation title; any other value
        // selects the expert title.
        final boolean isImage = TextUtils.isEmpty(summaryJson.orderId);
        SummaryCard summaryCard = new SummaryCard();
        summaryCard.mName = summaryJson.name;
        summaryCard.mOrderId = summaryJson.orderId;
        summaryCard.mTime = HHDateUtils.formatTime(data.createTime);
        summaryCard.mTitle = isImage ? "医生视频咨询总结" : "专家视频咨询总结";
        summaryCard.mMedicId = summaryJson.medicRecordId;
        summaryCard.mPatientUUID = data.patientUuid;
        summaryCard.mClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built at click time from the patient uuid and record id captured when
                // the card was parsed.
                String url = OrderUrls.getMedicDetailUrl(data.patientUuid, summaryJson.medicRecordId);
                SDKRoute.browser(context, url);
            }
        };
        return summaryCard;
    }

    private static DrugCard drugVM(final Context context, CardMessageInfo info) {
        DrugJson json = new Gson().fromJson(info.content, DrugJson.class);
        List<DrugCard.DrugInfo> drugs = new ArrayList<>();
        // Becomes true if any medication in the list has rx set; an absent list leaves it false
        // with no drug rows.
        boolean isRx = false;
        if (json.medicationList != null) {
            for (Medication medication : json.medicationList) {
                if (medication.rx) {
                    isRx = true;
                }
                drugs.add(new DrugCard.DrugInfo(medication.namePro(), medication.getCountStr(),
                        medication.getRemark()));
            }
        }
        String orderId = json.drugOrderId;
        // A card counts as ordered only when isSuccess is 1 and drugOrderId is non-empty;
        // isSuccess 1 with an empty id still gets the buy button.
        boolean isOrder = info.isSuccess == 1;
        isOrder = !TextUtils.isEmpty(orderId) && isOrder;
        DrugCard drugCard = new DrugCard(json.name, drugs, isOrder, orderId);
        drugCard.tips = json.tips;
        drugCard.isRx = isRx;
        drugCard.messageId = info.id;
        if(isOrder){
            drugCard.mCardBtnTitle = context.getString(R.string.hp_card_drug_but_btn_order);
        }else{
            // A server-supplied button name overrides the default buy label, and this applies only
            // to unordered cards.
            if (TextUtils.isEmpty(json.buttonName)) {
                drugCard.mCardBtnTitle = context.getString(R.string.hp_card_drug_buy_btn);
            }else{
                drugCard.mCardBtnTitle = json.buttonName;
            }
            // When isSuccess is -1, the order id is cleared, and a non-empty systemTips replaces
            // the normal tips and turns on the bottom tips area.
            if(info.isSuccess == -1){
                drugCard.mOrderId = null;
                if(!TextUtils.isEmpty(json.systemTips)){
                    drugCard.showBottomTips = true;
                    drugCard.tips = null;
                    drugCard.systemTips = json.systemTips;
                }
            }
        }
        drugCard.mPatientUUID = info.patientUuid;
        // Receives the raw isSuccess value, not the derived ordered flag.
        drugCard.initContentClick(context, json, info.isSuccess);
        return drugCard;
    }

    private static VideoCard cardVideoVM(final Context context, CardMessageInfo info) {
        final VideoJson json = new Gson().fromJson(info.content, VideoJson.class);
        // json.content serves both as the card's text and as the play source passed to HHVideoAct.
        VideoCard vm = new VideoCard(json.thumb, json.title, json.content);
        vm.mOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HHVideoAct.startPlay(context, json.content, true);
            }
        };
        return vm;
    }

    private static ICardViewModel productSuccess(CardMessageInfo info) {
        ProductSuccess success = new Gson().fromJson(info.content, ProductSuccess.class);
        return new VipSuccessCard(success.content, success.expireTips);
    }


    /**
     * Field names in these holders must match the JSON keys Gson reads; a renamed field stays at
     * its default value after parsing.
     */
    private static class ExpertDateJson implements Serializable {
        HHDoctorInfo doctor;
        long medicRecordId;
        String orderId;
        float price;
        long time;
    }

    private static class RecommendExpert implements Serializable {
        HHDoctorInfo doctor;
        String orderId;
    }

    private static class ProductSuccess implements Serializable {
        List<String> content;
        String expireTips;
    }

    private static class PsycholService implements Serializable {
        HHDoctorInfo doctor;
        String url;
        String userName;
        String title;
        String expertName;
    }

    /**
     * Unlike the other holders, it is public and passed whole to DrugCard.initContentClick, so its
     * fields can be read beyond this class.
     */
    public static class DrugJson implements Serializable {
        public String medicRecordId;
        public String cartUrl;
        public String drugOrderId;
        public List<Medication> medicationList;
        public int drugCount;
        public String source;
        String name;
        String tips;
        String buttonName;
        String systemTips;
    }

    /**
     * medicRecordId is numeric here, while DrugJson keeps it as a string.
     */
    private static class SummaryJson implements Serializable {
        long medicRecordId;
        String orderId;
        String name;
    }

    private static class VideoJson implements Serializable {
        String thumb;
        String title;
        String content;
    }

    /**
     * forwardUrl is the target handed to the card's click listener.
     */
    private static class ThirdServiceJson implements Serializable {
        String forwardUrl;
        String name;
        String factory;
    }
}
