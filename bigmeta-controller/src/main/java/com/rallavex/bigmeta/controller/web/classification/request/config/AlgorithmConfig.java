/*
 * Holds a base directory and jar file name, with Lombok-generated accessors.
 */
package com.rallavex.bigmeta.controller.web.classification.request.config;

import lombok.Data;

@Data
public class AlgorithmConfig {
    private String baseDir;
    private String jarFileName;

}
