/*
 * Carries a search keyword, separate table and task search keys, and the list of detected intents;
 * Lombok generates the accessors, builder and both constructors.
 */
package com.rallavex.bigmeta.biz.search.model;

import com.rallavex.bigmeta.biz.search.enums.IntentEnum;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class IntentModel {

    private String keyword;

    private String tableSearchKey;

    private String taskSearchKey;

    public List<IntentEnum> intentEnumList;
}
