/*
 * Holds content to submit as a new version for a guid, with its business time and the array-sort
 * flag. The constructor rejects each bad argument in order with a RuntimeException, and all fields
 * are final.
 */
package com.rallavex.bigmeta.lake.metaversion.service.vo;

import com.rallavex.bigmeta.base.Guid;

import java.time.LocalDateTime;

import org.apache.commons.lang3.StringUtils;

public class MetaVersionSubmitRequest {

    private final Guid guid;

    private final String content;

    private final LocalDateTime bizTime;

    private final Boolean ignoreArraySort;

    /**
     * Defaults ignoreArraySort to true.
     */
    public MetaVersionSubmitRequest(Guid guid, String content, LocalDateTime bizTime) {
        this(guid, content, bizTime, Boolean.TRUE);
    }

    public MetaVersionSubmitRequest(Guid guid, String content, LocalDateTime bizTime, Boolean ignoreArraySort) {

        if (null == guid) {
            throw new RuntimeException("illegal guid");
        }

        // isBlank rejects null, empty and whitespace-only content such as "  ".
        if (StringUtils.isBlank(content)) {
            throw new RuntimeException("illegal content");
        }

        if (null == bizTime) {
            throw new RuntimeException("illegal bizTime");
        }

        if (null == ignoreArraySort) {
            throw new RuntimeException("illegal ignoreArraySort");
        }

        this.guid = guid;
        this.content = content;
        this.bizTime = bizTime;
        this.ignoreArraySort = ignoreArraySort;
    }

    public Guid getGuid() {
        return guid;
    }

    public String getContent() {
        return content;
    }

    public LocalDateTime getBizTime() {
        return bizTime;
    }

    public Boolean getIgnoreArraySort() {
        return ignoreArraySort;
    }
}
