package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMTextElem: the text element of a message. */
public class V2TIMTextElem {
    private final String text;

    V2TIMTextElem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
