/*
 * Decides which card commands are shown. The supported set is rebuilt on every check from the
 * built-in command list, and summary and drug cards are dropped when HHConfig's message options
 * ask for it. filter and isSupported apply that set to messages. isSystemInfo marks the two
 * commands that are shown under the system sender.
 */
package com.galmenix.android.sdk.module.card;

import android.text.TextUtils;

import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.config.MessageOptions;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;

import java.util.ArrayList;
import java.util.List;

public final class Filter {
    private static List<String> getSupportCard(){
        List<String> support = new ArrayList<>();
        MessageOptions option = HHConfig.mMessageOptions;
        // With no options configured, both optional card types are supported.
        if(option == null){
            support.add(Command.summaryByFam);
            support.add(Command.buyDrugInformation);
        }else{
            if(!option.isFilterSummary) {
                support.add(Command.summaryByFam);
            }
            if(!option.isFilterMedicinal) {
                support.add(Command.buyDrugInformation);
            }
        }
        support.add(Command.videoAdv);
        support.add(Command.commandProductTips);
        support.add(Command.nurseReport);
        support.add(Command.nurseDetail);
        support.add(Command.haoForm);
        support.add(Command.appointmentExpertSuccess);
        support.add(Command.command_recommend_doctor);
        support.add(Command.psycholForm);
        support.add(Command.psycholFeedback);
        return support;
    }

    static List<CardMessageInfo> filter(List<CardMessageInfo> list){
        List<CardMessageInfo> res = new ArrayList<>();
        // Always returns a new list, never null, and keeps the input order of the supported items.
        if(list == null || list.isEmpty()) return res;
        for(CardMessageInfo info: list){
            if(isSupported(info))
                res.add(info);
        }
        return res;
    }

    /**
     * True for a card of a supported type, which the list keeps.
     */
    public static boolean isSupported(CardMessageInfo info){
        if(info != null){
            return isCard(info.command);
        }
        return false;
    }

    public static boolean isCard(String command){
        if(command != null){
            // A fresh list is built on each call, so changes to the options take effect on the
            // next check.
            return getSupportCard().contains(command);
        }
        return false;
    }

    static boolean isSystemInfo(String command){
        return TextUtils.equals(Command.videoAdv, command)
                || TextUtils.equals(Command.commandProductTips, command);
    }
}
