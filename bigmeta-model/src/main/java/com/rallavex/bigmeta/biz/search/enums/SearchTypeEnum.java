/*
 * Names the two search modes a query can use: NORMAL or ES.
 */
package com.rallavex.bigmeta.biz.search.enums;

public enum SearchTypeEnum {
    NORMAL,
    ES,
    ;
    
}
