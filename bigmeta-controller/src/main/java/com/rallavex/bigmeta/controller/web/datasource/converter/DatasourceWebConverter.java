/*
 * A MapStruct mapper between the request Datasource, the DatasourceModel and the display
 * DatasourceVO. The controller reaches it through the static INSTANCE from Mappers.getMapper
 * rather than through injection. Its default methods do the type-to-enum and args-to-connection
 * conversions that the mapping rules refer to by name.
 */
package com.rallavex.bigmeta.controller.web.datasource.converter;

import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.model.datasource.Datasource;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceConnection;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.controller.web.datasource.vo.DatasourceVO;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import java.util.Map;
import java.util.Objects;

import org.mapstruct.Builder;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

/**
 * 数据源模型与前端请求和前端展示VO转换类
 */
@Mapper(componentModel = "Spring", uses = DateFormatUtil.class,
        builder = @Builder(disableBuilder = true))
public interface DatasourceWebConverter {
    DatasourceWebConverter INSTANCE = Mappers.getMapper(DatasourceWebConverter.class);

    /**
     * DatasourceModel 转 前端VO
     */
    @Mappings({
            // The LocalDateTime audit fields become long values through
            // DateFormatUtil.localDateTimeToLong.
            @Mapping(source = "gmtCreate", target = "createTime", qualifiedByName = "localDateTimeToLong"),
            @Mapping(source = "gmtUpdate", target = "updateTime", qualifiedByName = "localDateTimeToLong")
    })
    DatasourceVO datasourceModel2VO(DatasourceModel datasourceModel);

    /**
     * 前端请求中的数据源连接信息转指定类型数据源连接
     *
     * @param datasource 前端请求
     * @return 数据源连接
     */
    @Mappings({
            // The type string is mapped to the enum by str2Enum. The connection is built from the
            // raw type string and the connection args.
            @Mapping(source = "type", target = "type", qualifiedByName = "enumConvert"),
            @Mapping(target = "connection",
                    expression = "java(getConnection(datasource.getConnectionArgs(), datasource.getType()))"),
    })
    DatasourceModel request2DatasourceModel(Datasource datasource);

    @Named("enumConvert")
    default DatasourceTypeEnum str2Enum(String type) {
        // Only HIVE and KAFKA codes are recognised, ignoring case, and any other string maps to
        // null. A null type throws NullPointerException.
        if (type.equalsIgnoreCase(DatasourceTypeEnum.HIVE.getCode())) {
            return DatasourceTypeEnum.HIVE;
        } else if (type.equalsIgnoreCase(DatasourceTypeEnum.KAFKA.getCode())) {
            return DatasourceTypeEnum.KAFKA;
        }
        return null;
    }

    @Named("connectionInfoConvert")
    default DatasourceConnection getConnection(Map<String, Object> connectionArgs, String type) {
        // getByCode resolves the type, and requireNonNull turns an unknown code into a
        // NullPointerException. The enum then builds its own connection class from the args map.
        return Objects.requireNonNull(DatasourceTypeEnum.getByCode(type)).getConnectionObj(connectionArgs);
    }
}
