/*
 * Converts meta types and their attributes between model and data-object form by bean property
 * copying, and turns a model into a DDL Table with underscore-cased names. It builds version
 * submit requests whose JSON holds only version-relevant fields, and edits a model's attribute
 * list in place. Attribute order comes from the attributes' natural sort, and positions are kept
 * equal to list indexes. No state is shared between calls, but several methods sort or renumber
 * the caller's lists in place.
 */
package com.rallavex.bigmeta.lake.typesystem.service.dto;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.ObjectUtils;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeAttributeDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionSubmitRequest;
import com.rallavex.bigmeta.lake.storage.admin.model.Column;
import com.rallavex.bigmeta.lake.storage.admin.model.Table;
import com.rallavex.bigmeta.metalake.enums.ColumnTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ModelDoUtils {

    /**
     * Prepended to the type code to name the version guid, so type code orderInfo is versioned as
     * TYPE#orderInfo.
     */
    public static final String TYPE_GUID_PREFIX = "TYPE#";
    /**
     * Exact, case-sensitive match; only this lowercase value goes to column.LONG() instead of the
     * enum lookup.
     */
    public static final String LONG_DATA_TYPE = "long";

    /**
     * A null input gives null. The copied attribute list is sorted and then numbered, so positions
     * become 0..n-1 in sort order whatever they were before.
     */
    public static MetaTypeDO modelToDo(MetaTypeModel metaType) {
        if (metaType == null) {
            return null;
        }
        MetaTypeDO typeDo = new MetaTypeDO();
        BeanUtil.copyProperties(metaType, typeDo);

        List<MetaTypeAttributeDO> attributes = typeDo.getAttributes();
        if (attributes != null) {
            Collections.sort(attributes);
            for (int i = 0; i < attributes.size(); i++) {
                attributes.get(i).setPosition(i);
            }
        }

        return typeDo;
    }

    /**
     * Sorts the input DO's own attribute list before copying, so the argument is changed.
     * Positions are not renumbered here, unlike modelToDo.
     */
    public static MetaTypeModel doToModel(MetaTypeDO metaTypeDo) {
        if (metaTypeDo == null) {
            return null;
        }
        if (metaTypeDo.getAttributes() != null) {
            Collections.sort(metaTypeDo.getAttributes());
        }

        MetaTypeModel metaTypeModel = new MetaTypeModel();
        BeanUtil.copyProperties(metaTypeDo, metaTypeModel);
        return metaTypeModel;
    }

    /**
     * 将 {@link MetaTypeAttributeModel} 转换成 {@link Column}
     */
    public static Column typeAttrToColumn(MetaTypeAttributeModel metaTypeAttr) {
        // A null attribute or blank code yields null, not a column.
        if (metaTypeAttr == null || ObjectUtils.isBlank(metaTypeAttr.getCode())) {
            return null;
        }

        // 全部小写
        Column column = new Column(StrUtil.toUnderlineCase(metaTypeAttr.getCode()));

        // TODO 类型是否全部支持，后期需要注意
        String colDataType = metaTypeAttr.getDataType();
        // An empty dataType leaves the column type unset. Otherwise the value is uppercased before
        // the enum lookup, and a name with no matching ColumnTypeEnum constant makes valueOf throw
        // IllegalArgumentException.
        if (ObjectUtils.isNotEmpty(colDataType)) {
            if (LONG_DATA_TYPE.equals(colDataType)) {
                column.LONG();
            } else {
                column.type(ColumnTypeEnum.valueOf(colDataType.toUpperCase()));
            }
        }

        column.comment(metaTypeAttr.getDesc());

        // Precision, scale and length are set only when present, so unset values keep the column's
        // own defaults.
        Integer precision = metaTypeAttr.getPrecision();
        if (precision != null) {
            column.precision(precision);
        }

        Integer scale = metaTypeAttr.getScale();
        if (scale != null) {
            column.scale(scale);
        }

        Integer length = metaTypeAttr.getLength();
        if (length != null) {
            column.length(length);
        }

        return column;
    }

    /**
     * 将 {@link MetaTypeModel} 转换成 {@link Table} 用于ddl建表
     */
    public static Table modelToDdlTable(MetaTypeModel metaType) {
        // Both guards run before the table name is derived from the type code.
        Checker.checkNotNull(metaType, SystemErrorCode.PARAMS_CHECK_ERROR_1, new Object[0]);

        String typeCode = metaType.getTypeCode();
        Checker.checkNotEmpty(typeCode, SystemErrorCode.PARAMS_CHECK_ERROR_1,
                new Object[]{" meta type code can not be blank"});

        // 全部小写，单词之间下划线连接
        String tableName = StrUtil.toUnderlineCase(typeCode);
        // Type code orderInfo gives table order_info; the table comment is taken from the model's
        // comments field.
        Table tableDdl = new Table(tableName).comment(metaType.getComments());

        tableDdl.columns(metaModelToColumns(metaType));

        return tableDdl;
    }

    /**
     * Returns an empty list for a null model but null when the model has no attributes. Attributes
     * with a blank code are skipped, so there can be fewer columns than attributes.
     */
    public static List<Column> metaModelToColumns(MetaTypeModel metaType) {
        if (metaType == null) {
            return Collections.emptyList();
        }

        List<Column> columns = null;
        List<MetaTypeAttributeModel> attributes = metaType.getAttributes();
        if (ObjectUtils.isNotEmpty(attributes)) {
            // Sorts the caller's own list in place, so the column order follows the attributes'
            // natural order.
            Collections.sort(metaType.getAttributes());

            columns = new ArrayList<>(attributes.size());
            for (MetaTypeAttributeModel attribute : attributes) {
                if (ObjectUtils.isNotBlank(attribute.getCode())) {
                    columns.add(ModelDoUtils.typeAttrToColumn(attribute));
                }

            }
        }

        return columns;
    }

    /**
     * Null or empty input gives a new mutable list, never null; each element is copied on its own
     * by attrDoToModel.
     */
    public static List<MetaTypeAttributeModel> attrDosToModels(List<MetaTypeAttributeDO> dos) {
        if (ObjectUtils.isNotEmpty(dos)) {
            return dos.stream().map(ModelDoUtils::attrDoToModel).collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    public static List<MetaTypeAttributeDO> attrModelsToDos(List<MetaTypeAttributeModel> attributeModels) {
        if (ObjectUtils.isNotEmpty(attributeModels)) {
            return attributeModels.stream().map(ModelDoUtils::attrModelToDo).collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    public static MetaTypeAttributeDO attrModelToDo(MetaTypeAttributeModel attributeModel) {
        if (attributeModel == null) {
            return null;
        }

        MetaTypeAttributeDO typeAttributeDO = new MetaTypeAttributeDO();
        BeanUtil.copyProperties(attributeModel, typeAttributeDO);
        return typeAttributeDO;
    }

    public static MetaTypeAttributeModel attrDoToModel(MetaTypeAttributeDO metaTypeAttributeDO) {
        if (metaTypeAttributeDO == null) {
            return null;
        }

        MetaTypeAttributeModel metaTypeAttributeModel = new MetaTypeAttributeModel();
        BeanUtil.copyProperties(metaTypeAttributeDO, metaTypeAttributeModel);
        return metaTypeAttributeModel;
    }

    /**
     * Each element goes through modelToDo, so every resulting DO has sorted attributes numbered
     * from 0.
     */
    public static List<MetaTypeDO> modelsToDos(List<MetaTypeModel> metaTypes) {
        if (ObjectUtils.isNotEmpty(metaTypes)) {
            return metaTypes.stream().map(ModelDoUtils::modelToDo).collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    /**
     * Each element goes through doToModel, which sorts that DO's attributes in place.
     */
    public static List<MetaTypeModel> doToModels(List<MetaTypeDO> metaTypeDos) {
        if (ObjectUtils.isNotEmpty(metaTypeDos)) {
            return metaTypeDos.stream().map(ModelDoUtils::doToModel).collect(Collectors.toList());
        }

        return new ArrayList<>();
    }

    /**
     * The model must be non-null. The guid joins the tenant with TYPE# plus the type code, and the
     * request is stamped with the current local time.
     */
    public static MetaVersionSubmitRequest getMetaVersionSubmitRequest(MetaTypeModel metaType) {
        String typeCode = metaType.getTypeCode();
        return new MetaVersionSubmitRequest(
                new Guid(new TenantId(metaType.getTenantId()),
                        TYPE_GUID_PREFIX + typeCode),
                genVersionContent(metaType),
                LocalDateTime.now());
    }

    public static String genVersionContent(MetaTypeModel metaTypeModel) {
        // Only erType, id, parentTypeCode, typeCode and the attributes flagged as affecting the
        // version go into the content. Other changes leave the versioned JSON unchanged.
        MetaTypeModel metaType = MetaTypeModel.builder()
                .erType(metaTypeModel.getErType())
                .id(metaTypeModel.getId())
                .parentTypeCode(metaTypeModel.getParentTypeCode())
                .typeCode(metaTypeModel.getTypeCode())
                .build();

        List<MetaTypeAttributeModel> attributes = metaTypeModel.getAttributes();
        if (ObjectUtils.isNotEmpty(attributes)) {
            // The stream sorts a filtered copy, so the caller's list is untouched. Sorting keeps
            // the JSON independent of list order, so reordering alone does not change the content.
            List<MetaTypeAttributeModel> attrs =
                    attributes.stream().filter(MetaTypeAttributeModel::getIsAffectVersion).sorted().collect(Collectors.toList());
            metaType.setAttributes(attrs);
        }


        return JsonObjectUtil.toString(metaType);
    }


    /**
     * Edits the model's list in place. A type with no attributes gets the new one at position 0.
     * An attribute equal to one already present is not added, but all positions are still
     * renumbered.
     */
    public static void addAttribute(MetaTypeModel metaTypeModel, MetaTypeAttributeModel attributeModel) {
        if (metaTypeModel == null || attributeModel == null) {
            return;
        }
        List<MetaTypeAttributeModel> attributes = metaTypeModel.getAttributes();
        if (attributes == null) {
            attributes = new ArrayList<>();
            metaTypeModel.setAttributes(attributes);
        }
        int attrSize = attributes.size();
        if (attrSize < 1) {
            attributeModel.setPosition(0);
            attributes.add(attributeModel);
            return;
        }

        Integer pos = attributeModel.getPosition();
        // pos为空、小于0、大于数组真实大小、直接追加到最后
        if (!attributes.contains(attributeModel)) {
            // A position equal to the size also appends. With 3 attributes and position 5, the
            // attribute is appended with 2, and the loop below then gives it 3.
            if (pos == null || pos >= attrSize || pos < 0) {
                pos = attrSize - 1;
                attributeModel.setPosition(pos);
                attributes.add( attributeModel);
            } else {
                // With 3 attributes and position 1, the new attribute takes index 1 and the former
                // items at 1 and 2 move to 2 and 3 after renumbering.
                attributes.add(pos, attributeModel);
            }
        }

        // 需要重新设置下位置
        for (int i = 0; i < attributes.size(); i++) {
            attributes.get(i).setPosition(i);
        }
    }

    /**
     * Looks the attribute up by code and removes that instance. It relies on positions matching
     * list indexes, as addAttribute keeps them. The found attribute's position must be non-null,
     * since it is unboxed as the loop start.
     */
    public static void dropAttribute(MetaTypeModel metaTypeModel, MetaTypeAttributeModel attributeModel) {
        if (metaTypeModel == null || attributeModel == null) {
            return;
        }
        MetaTypeAttributeModel deleteAttribute = metaTypeModel.queryAttribute(attributeModel.getCode());
        if (null == deleteAttribute) {
            return;
        }
        Integer position = deleteAttribute.getPosition();
        List<MetaTypeAttributeModel> attributes = metaTypeModel.getAttributes();
        attributes.remove(deleteAttribute);
        // Only items after the removed one shift, so renumbering starts at its old position:
        // removing b from a0, b1, c2 leaves a0, c1.
        for (int i = position; i < attributes.size(); i++) {
            MetaTypeAttributeModel model = attributes.get(i);
            model.setPosition(i);
        }
    }
}
