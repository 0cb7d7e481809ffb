/*
 * Saves and loads DataTier rows through DataTierMapper, converting with DataTireConverter, and
 * keeps converted models in the Spring cache named "tire", keyed by row id. save writes the
 * generated id back into the caller's model, and getDataTireById serves repeat lookups for an id
 * from the cache.
 */
package com.rallavex.bigmeta.mining.service;

import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.dao.mapper.rdms.DataTierMapper;
import com.rallavex.bigmeta.mining.model.DataTireModel;

import javax.annotation.Resource;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * @ClassName DataTireService
 */
@Component
public class DataTireService {

    @Resource
    private DataTierMapper dataTierMapper;

    @Resource
    private DataTireConverter dataTireConverter;

    /**
     * The evict key is read after the method returns by default, when the model already holds the
     * id set below.
     */
    @CacheEvict(value = "tire", key = "#dataTireModel.id")
    public Long save(DataTireModel dataTireModel) {
        //存入数据库之后返回保存行  需要将行id赋值给DataTireModel对象
        DataTierDO dataTierDO = dataTireConverter.dataTireModel2DO(dataTireModel);
        // MyBatis-Plus insert writes the generated key back into dataTierDO, which is why getId is
        // read from it next.
        dataTierMapper.insert(dataTierDO);
        // 获取插入记录的ID
        long id = dataTierDO.getId();
        // The caller's model is changed in place, so it carries the new id after return.
        dataTireModel.setId(id);
        return id;
    }

    /**
     * A hit for the id skips both the mapper and the converter.
     */
    @Cacheable(value = "tire", key = "#id")
    public DataTireModel getDataTireById(Long id) {
        DataTierDO dataTierDO = dataTierMapper.selectById(id);
        if (dataTierDO != null) {
            return dataTireConverter.dataTireDo2Model(dataTierDO);
        }
        return null;
    }

}
