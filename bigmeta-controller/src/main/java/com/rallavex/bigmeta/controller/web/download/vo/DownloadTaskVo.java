package com.rallavex.bigmeta.controller.web.download.vo;

import com.rallavex.bigmeta.controller.web.base.BaseVo;

import lombok.Data;

/**
 * A download task; times are epoch milliseconds and fileUrl is set once the file is there.
 */
@Data
public class DownloadTaskVo extends BaseVo {

    private String id;

    private String name;

    private String status;

    private Long gmtBegin;

    private Long gmtEnd;

    private String fileUrl;
}
