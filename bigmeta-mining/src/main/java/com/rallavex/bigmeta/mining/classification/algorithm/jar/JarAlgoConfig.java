/*
 * JSON-bound config for a jar algorithm: the directory and the jar file name inside it.
 */
package com.rallavex.bigmeta.mining.classification.algorithm.jar;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class JarAlgoConfig {
    private String baseDir;
    private String jarFileName;
}
