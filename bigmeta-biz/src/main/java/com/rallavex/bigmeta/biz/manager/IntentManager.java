/*
 * Declares one call that turns a text content string into an IntentModel.
 */
package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.search.model.IntentModel;

public interface IntentManager {

    IntentModel intentJudgement(String content);

}
