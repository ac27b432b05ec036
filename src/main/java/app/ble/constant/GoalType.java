/*
 * Lists goal and training-habit choices, each exposing only an int value; the label passed to the
 * constructor is not stored.
 */
package app.ble.constant;

/**
 * 目标类型
 */
public enum GoalType {

    /**
     * 无目标
     */
    GOAL_NONE("未选择目标", 0),

    /**
     * 减脂
     */
    GOAL_LOSE_FAT("减脂", 1),

    /**
     * 保持健康
     */
    GOAL_STAY_HEALTH("保持健康", 2),

    /**
     * 增肌
     */
    GOAL_GAIN_MUSCLE("增肌", 3),

    /**
     * 每周数次力量型运动，如器械练习
     */
    POWER_OFTEN_EXERCISE("每周数次力量型运动，如器械练习", 5),

    /**
     * 基础不错，但缺乏系统性训练
     */
    POWER_LITTLE_EXERCISE("基础不错，但缺乏系统性训练", 6),

    /**
     * 每周数次有氧型运动，如跑步
     */
    POWER_OFTEN_RUN("每周数次有氧型运动，如跑步", 7);

    /**
     * Values run from 0 to 3, then skip 4 and run from 5 to 7.
     */
    public int value;

    GoalType(String str, int value) {
        this.value = value;
    }
}
