/*
 * A public-field holder; ExpandInfo.rewardLevels may hold null entries.
 */
package com.lormebex.promoter.model;

/**
 * A reward level: the count of invited friends it needs, and its marker's margin along the bar.
 */
public class RewardLevel {

    public int count;
    public int margin;
}
