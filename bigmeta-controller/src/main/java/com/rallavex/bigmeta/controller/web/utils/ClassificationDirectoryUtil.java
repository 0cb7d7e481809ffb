/*
 * Marks whether a directory has children, as a MapStruct mapping helper that returns false when
 * the child list is null or empty.
 */
package com.rallavex.bigmeta.controller.web.utils;

import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;

import java.util.List;

import org.mapstruct.Named;
import org.springframework.util.CollectionUtils;

public class ClassificationDirectoryUtil {

    /**
     * Mappers pick this method by the qualifier name "hasChildren" rather than by its type.
     */
    @Named("hasChildren")
    public static Boolean hasChildren(List<DirectoryModel> children) {
        if(CollectionUtils.isEmpty(children)) {
            return false;
        }
        return true;
    }
}
