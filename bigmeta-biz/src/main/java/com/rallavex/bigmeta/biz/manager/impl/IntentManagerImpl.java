/*
 * Classifies a search keyword into search intents, mostly by how many dot-separated segments it
 * has. It also records which keyword should drive the table search and which the task search.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.manager.IntentManager;
import com.rallavex.bigmeta.biz.search.enums.IntentEnum;
import com.rallavex.bigmeta.biz.search.model.IntentModel;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class IntentManagerImpl implements IntentManager {
    
    @Override
    public IntentModel intentJudgement(String keyword) {
        ArrayList<IntentEnum> intentEnums = new ArrayList<>();
        IntentModel intentModel = new IntentModel();
        // A null or empty keyword returns only TYPING, with no keyword or search keys set.
        if (StringUtils.isEmpty(keyword)){
            intentEnums.add(IntentEnum.TYPING);
            intentModel.setIntentEnumList(intentEnums);
            return intentModel;
        }
        intentModel.setKeyword(keyword);
        // Five or more dots, or a leading dot, gives ERROR_TYPING. This runs before the
        // "database." check, so "database.a.b.c.d.e", with five dots, is an error rather than a
        // prefix match.
        if(countDecimalPoints(keyword)>= 5 || keyword.startsWith(".")) {
            intentEnums.add(IntentEnum.ERROR_TYPING);
            intentModel.setIntentEnumList(intentEnums);
            return intentModel;
        }
        
        if (keyword.startsWith("database.")){
            intentEnums.add(IntentEnum.TABLE_VIEW_GUID_PREFIX);
            intentModel.setIntentEnumList(intentEnums);
            intentModel.setTableSearchKey(keyword);
            intentModel.setTaskSearchKey(null);
            return intentModel;
        }
        
        // The keyword now has at most four dots, so segmentCount is 1 to 5. "orders" gives 1 (name
        // fuzz for tables and tasks) and "db.orders" gives 2 (table guid fuzz plus task name
        // fuzz). "a.b.c.d.e" gives 5 (table guid fuzz only, with the task key null).
        int segmentCount =  countDecimalPoints(keyword) + 1;
        switch (segmentCount) {
            case 1:
                intentEnums.add(IntentEnum.TABLE_VIEW_NAME_FUZZ);
                intentEnums.add(IntentEnum.TASK_NAME_FUZZ);
                intentModel.setIntentEnumList(intentEnums);
                intentModel.setTaskSearchKey(keyword);
                intentModel.setTableSearchKey(keyword);
                break;
            case 2:
            case 3:
            case 4:
                intentEnums.add(IntentEnum.TABLE_VIEW_GUID_FUZZ);
                intentEnums.add(IntentEnum.TASK_NAME_FUZZ);
                intentModel.setIntentEnumList(intentEnums);
                intentModel.setTableSearchKey(keyword);
                intentModel.setTaskSearchKey(keyword);
                break;
            case 5:
                intentEnums.add(IntentEnum.TABLE_VIEW_GUID_FUZZ);
                intentModel.setIntentEnumList(intentEnums);
                intentModel.setTaskSearchKey(null);
                intentModel.setTableSearchKey(keyword);
                break;
            default:
                break;
        }
        return intentModel;
    }
    
    /**
     * Counts literal '.' characters with a regex compiled on each call; "" returns 0.
     * intentJudgement calls it only after ruling out null and empty keywords.
     */
    public static int countDecimalPoints(String input) {
        String regex = "\\.";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        int count = 0;
        
        while (matcher.find()) {
            count++;
        }
        
        return count;
    }
}
