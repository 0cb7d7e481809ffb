/*
 * Describes one metadata type, with its identity, audit fields and list of attributes, and gives
 * three ways to work on that list. containsAttribute checks for a clash by code or by name.
 * queryAttribute finds an attribute by its code. replaceAttribute updates a matching attribute in
 * place and returns its values from before the change. All three treat a null attribute list the
 * same as an empty one. The Lombok builder and chained setters let callers fill in the fields
 * before calling these methods.
 */
package com.rallavex.bigmeta.metalake.model;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 数据地图类型模型
 */
@Data
@Builder
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class MetaTypeModel implements Serializable {
    private Long id;

    private Long tenantId;

    private Integer erType;

    private String typeCode;

    private String comments;

    private String parentTypeCode;

    private List<MetaTypeAttributeModel> attributes;

    private Long version;

    private String typeName;

    private String srcTypeCode;

    private String dstTypeCode;

    private LocalDateTime gmtCreate;

    private LocalDateTime gmtUpdate;

    private String createOperator;

    private String updateOperator;

    private Long countDataAssets;

    private Boolean editable;

    /**
     * 是否包含code或name相同的属性
     */
    public boolean containsAttribute(MetaTypeAttributeModel attributeModel) {
        // A null list is handled like an empty one, so a type with no attributes never reports a
        // clash.
        if (CollectionUtils.isEmpty(attributes)) {
            return false;
        }
        for (MetaTypeAttributeModel attribute : attributes) {
            // For each element the code is checked before the name. A blank code or name on the
            // argument is skipped so that blank values never match each other. For example, an
            // argument with code "" and name "age" can only match by name.
            if (StringUtils.hasText(attributeModel.getCode())
                    && attributeModel.getCode().equals(attribute.getCode())) {
                return true;
            }
            if (StringUtils.hasText(attributeModel.getName())
                    && attributeModel.getName().equals(attribute.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first attribute whose code equals the given one. It returns null when the list
     * is empty, the code is blank, or nothing matches.
     */
    public MetaTypeAttributeModel queryAttribute(String code) {
        if (CollectionUtils.isEmpty(attributes)
                || !StringUtils.hasText(code)) {
            return null;
        }
        for (MetaTypeAttributeModel attribute : attributes) {
            if (StringUtils.hasText(attribute.getCode())
                    && code.equals(attribute.getCode())) {
                return attribute;
            }
        }
        return null;
    }

    public MetaTypeAttributeModel replaceAttribute(MetaTypeAttributeModel request) {
        // The request is validated before the empty-list check, so a request with no code fails
        // even when the type has no attributes.
        if (null == request || !StringUtils.hasText(request.getCode())) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        if (CollectionUtils.isEmpty(attributes)) {
            return null;
        }
        for (MetaTypeAttributeModel attribute : attributes) {
            // Only the first attribute with a matching code is changed, and any later attribute
            // with the same code is left alone.
            if (request.getCode().equals(attribute.getCode())) {
                // The snapshot is taken before the setters run, so the caller gets the previous
                // name, desc, dataType and externalMap. The code and the other fields of the
                // attribute stay as they were.
                MetaTypeAttributeModel oldAttribute = BeanUtil.copyProperties(attribute, MetaTypeAttributeModel.class);
                attribute.setName(request.getName());
                attribute.setDesc(request.getDesc());
                attribute.setDataType(request.getDataType());
                attribute.setExternalMap(request.getExternalMap());
                return oldAttribute;
            }
        }
        // A null return means no attribute had the requested code, so nothing was replaced.
        return null;
    }

}
