/*
 * Returns the first string a set's iterator yields, or null for a null or empty set.
 */
package com.rallavex.bigmeta.common.util;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class SetUtil {

    /**
     * 获取 Set 的首个元素
     */
    public static String getFirstValueFromSet(Set<String> stringSet) {
        if (CollectionUtils.isEmpty(stringSet)) { //判断集合是否为空
            return null;
        }
        String result = null;
        Iterator<String> iterator = stringSet.iterator();
        // Which element comes first depends on the set's iteration order, so a HashSet gives no
        // particular element.
        if (iterator.hasNext()) {  //判断是否有下一个值
            result = iterator.next();
        }
        return result;
    }
}
