/*
 * Holds the id, name and type that task views share; Lombok adds both an empty and an all-fields
 * constructor.
 */
package com.rallavex.bigmeta.controller.web.datasource.vo;

import com.rallavex.bigmeta.biz.enums.TaskTypeEnum;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Fields every collection task view shares.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskVO {

    private Long id;

    private String taskName;

    private TaskTypeEnum type;
}
