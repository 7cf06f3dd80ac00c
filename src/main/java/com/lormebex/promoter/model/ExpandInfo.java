/*
 * Holds one page-info reply: the three page image URLs, 0/1 flags, the invited-friend count
 * against the top level's count, the reward levels and the claimed rewards.
 */
package com.lormebex.promoter.model;

import java.util.List;

/**
 * The promotion page's state as the server reports it, filled by PageInfoThread.
 */
public class ExpandInfo {

    public String pageLeft;
    public String pageTop;
    public String pageDown;
    public int isHadReward;
    public int isToExpand;
    public int isToExpandReward;
    public int expandCount;
    public int maxExpandCount;
    public List<RewardLevel> rewardLevels;
    public List<RewardItem> rewards;
}
