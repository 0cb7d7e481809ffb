package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.metalake.MetaVersionDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;

/**
 * MetaVersionMapper。
 */
public interface MetaVersionMapper extends BaseMapper<MetaVersionDO> {

    /**
     * 批量插入版本。
     *
     * @param list 记录集合
     */
    @Options(useGeneratedKeys=true, keyProperty = "id")
    @Insert("<script> " +
            " insert into bigmeta_lake_metaversion" +
            "(tenant_id, guid, content, content_digest, diff, version, biz_time, status, create_operator," +
            "gmt_create, update_operator, gmt_update, is_deleted, delete_operator, gmt_delete)" +
            " values" +
            "<foreach collection = 'list' item='record' separator=','>" +
            "  (#{record.tenantId}, #{record.guid}, #{record.content}, #{record.contentDigest}, #{record.diff}, " +
            "#{record.version}, #{record.bizTime}, #{record.status}, #{record.createOperator}, #{record.gmtCreate}, " +
            "#{record.updateOperator}, #{record.gmtUpdate}, false, #{record.deleteOperator}, #{record.gmtDelete})" +
            "</foreach>" +
            "</script>")
    void batchInsert(@Param("list") List<MetaVersionDO> list);

}
