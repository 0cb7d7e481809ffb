package com.rallavex.bigmeta.parse.enums;

/**
 * select item type
 */
public enum SelectItemType {
    /** single expression select item. such as sum(a) b;  select A.a, A.*(expanded to A.c,A.c)*/
    SINGLE,
    /** all select item, such as select *; select A.* */
    ALL,
    /** udtf expression e.g: select zipWithIndex from src lateral view posexplode(numbers) f1 as zipWithIndex ,f2 as
     * index; select replace(select)(as clause), transform(split(num, ',') as array<string>); */
    UDTF
}
