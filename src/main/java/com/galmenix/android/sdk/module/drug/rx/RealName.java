package com.galmenix.android.sdk.module.drug.rx;

import com.galmenix.android.sdk.base.model.HHEmptyModel;
import com.galmenix.android.sdk.base.net.open.HHRequestConfig;
import com.galmenix.android.sdk.base.utils.Maps;

import java.io.Serializable;

/**
 * A patient's real name, ID number and contact phone, submitted before a prescription.
 */
public class RealName implements Serializable {
    public String name;
    public String idCard;
    public String phoneNum;
    /**
     * The patient (member) it is for.
     */
    public String memberUserToken;
    /**
     * The drug card's message.
     */
    public long informationId;

    /**
     * Posts to rx/realName; the response carries no data.
     */
    public static class RealNameSubmitConfig extends HHRequestConfig<HHEmptyModel> {
        public RealNameSubmitConfig(RealName realName) {
            // The keys are literal strings, so renaming a field here leaves the request parameters
            // unchanged.
            super("rx/realName", Maps.of("name", realName.name, "idCard", realName.idCard,
                    "phoneNum", realName.phoneNum, "memberUserToken", realName.memberUserToken,
                    "informationId", realName.informationId));
        }
    }
}
