package com.rallavex.bigmeta.biz.search.enums;

public enum ResultTypeEnum {
    
    /**
    * @Description 查询结果的结果类型
    **/
    TASK_NORMAL,            // 普通任务类型
    TASK_REVEAL,            // 融合任务类型
    TABLE_NORMAL,           // 普通表、视图
    TABLE_REVEAL,           // 融合表
    /**
     * Constants are singletons, so == is enough to compare them.
     */
    ;

}
