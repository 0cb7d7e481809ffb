/*
 * Lombok-generated data holder pairing a base directory with a jar file name.
 */
package com.rallavex.bigmeta.controller.web.classification.vo;

import lombok.Data;

@Data
public class DataClassificationPathVO {

    private String baseDir;

    private String jarFileName;

}
