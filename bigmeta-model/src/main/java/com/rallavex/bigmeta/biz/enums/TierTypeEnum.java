/*
 * Two tier kinds, GROUP and TIER, carrying no codes or behaviour.
 */
package com.rallavex.bigmeta.biz.enums;

public enum TierTypeEnum {

    GROUP,
    TIER;
}
