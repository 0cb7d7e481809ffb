package com.rallavex.bigmeta.dao.dataobj.classification;

import lombok.Data;

import java.io.Serializable;

/**
 * 算法模板, stored as JSON inside DataClassificationDO.algorithm.
 * type is an AlgorithmType constant name; config is handed to the algorithm unchanged.
 */
@Data
public class AlgorithmDO implements Serializable {
    private String type;
    private String config;
}
