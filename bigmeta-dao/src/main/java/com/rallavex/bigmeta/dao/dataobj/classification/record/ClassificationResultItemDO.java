/*
 * Serializable pair of a classification code and a tier code.
 */
package com.rallavex.bigmeta.dao.dataobj.classification.record;

import java.io.Serializable;

import lombok.Data;

@Data
public class ClassificationResultItemDO implements Serializable {
    private String classificationCode;
    private String tierCode;
}
