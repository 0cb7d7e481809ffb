/*
 * Holds include and exclude string lists as a serializable pair, made either by the builder or by
 * the no-argument constructor plus setters.
 */
package com.rallavex.bigmeta.biz.model.task;

import java.io.Serializable;
import java.util.List;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FilterPattern implements Serializable {
    private List<String> includes;
    private List<String> excludes;

    /**
     * Both lists are stored as given, not copied, so the caller and this object share them.
     */
    @Builder
    public FilterPattern(List<String> includes, List<String> excludes) {
        this.includes = includes;
        this.excludes = excludes;
    }
}
