package com.rallavex.bigmeta.controller.web.classification.request;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Creates a directory. type is a DirectoryTypeEnum name; id names the directory the new one is placed
 * by (ignored for a root directory).
 */
@Data
public class CreateDirectoryRequest {

    private Long id;

    @NotBlank(message = "name is null")
    private String name;

    @NotBlank(message = "type is null")
    private String type;
}
