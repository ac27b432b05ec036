package com.tencent.live2;

/** Stand-in for Tencent LiteAV's beauty manager: keeps the beauty style and levels the pusher applies. */
public class TXBeautyManager {
    int beautyStyle;
    float whitenessLevel;
    float ruddyLevel;

    public void setBeautyStyle(int beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    public void setWhitenessLevel(float whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
    }

    public void setRuddyLevel(float ruddyLevel) {
        this.ruddyLevel = ruddyLevel;
    }
}
