package com.lormebex.promoter.model;

/**
 * A reward already claimed.
 */
public class RewardItem {
}
