package com.rallavex.bigmeta.service.res;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * An entity in a relation answer: guid, type code and its properties (the vertex json merged with
 * its stored fields).
 */
@Data
public class EntityResponse {

    private String guid;

    private String typeCode;

    private JSONObject properties;
}
