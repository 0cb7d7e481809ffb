package com.rallavex.bigmeta.biz.model.datasource;

import java.util.Map;

import lombok.Data;

/**
 * A datasource as the client sends it: type is the DatasourceTypeEnum code and connectionArgs the
 * raw connection fields, bound to the type's connection class on conversion.
 */
@Data
public class Datasource {

    private Long id;

    private String code;

    private String name;

    private String description;

    private String type;

    private Map<String, Object> connectionArgs;
}
