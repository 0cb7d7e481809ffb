/*
 * Deprecated endpoints for classification configs that use the same
 * ClassificationConfigServiceImpl as the config controller, but map requests and models through
 * DataClassificationWebConvertor instead of storing raw JSON. Reads use the session tenant and
 * return null when nothing matches.
 */
package com.rallavex.bigmeta.controller.web.classification;

import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.classification.converter.DataClassificationWebConvertor;
import com.rallavex.bigmeta.controller.web.classification.request.DataClassificationSaveRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.DataClassificationVO;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationQuery;
import com.rallavex.bigmeta.mining.service.impl.ClassificationConfigServiceImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据分类分级
 *
 */
@RestController
@RequestMapping("dataClassification")
@Deprecated
public class DataClassificationController {

    @Autowired
    private ClassificationConfigServiceImpl classificationConfigServiceImpl;

    /**
     * 保存
     */
    @PostMapping("save")
    public void save(@RequestBody DataClassificationSaveRequest request) {
        // The model comes from the converter alone; a null id selects insert and any other id
        // selects update.
        DataClassificationModel dataClassificationModel = DataClassificationWebConvertor.INSTANCE.map(request);
        if (request.getId() == null) {
            //新增
            classificationConfigServiceImpl.insert(dataClassificationModel);
        } else {
            //修改
            classificationConfigServiceImpl.update(dataClassificationModel);
        }
    }

    /**
     * 根据id查询
     */
    @GetMapping("queryById/{id}")
    public DataClassificationVO queryById(@PathVariable("id") Long id) {
        DataClassificationQuery query = new DataClassificationQuery();
        query.setId(id);
        query.setTenantId(SessionUtil.getTenantId());
        // The service returns a list even for an id lookup; only the first element is mapped.
        List<DataClassificationModel> dataClassificationModelList = classificationConfigServiceImpl.query(query);
        // CollectionUtils.isEmpty treats a null list like an empty one, so both give a null
        // response.
        if (CollectionUtils.isEmpty(dataClassificationModelList)) {
            return null;
        }
        return DataClassificationWebConvertor.INSTANCE.map(dataClassificationModelList.get(0));
    }

    /**
     * 查询所有
     */
    @GetMapping("queryAll")
    public List<DataClassificationVO> queryAll() {
        // Only the tenant is set on the query; the other query fields stay unset.
        DataClassificationQuery query = new DataClassificationQuery();
        query.setTenantId(SessionUtil.getTenantId());
        List<DataClassificationModel> dataClassificationModelList = classificationConfigServiceImpl.query(query);
        // No results give null rather than an empty list, so callers must handle a null body.
        if (CollectionUtils.isEmpty(dataClassificationModelList)) {
            return null;
        }
        // Each model is mapped in the order the service returned them.
        return dataClassificationModelList.stream().map(DataClassificationWebConvertor.INSTANCE::map).collect(Collectors.toList());
    }

    /**
     * 根据编码查询
     * @param code 编码
     */
    @GetMapping("query/{code}/{tenantId}")
    public DataClassificationVO queryByCode(@PathVariable("code") String code, @PathVariable("tenantId") Long tenantId) {
        // The tenant is the session's; the one in the path is not trusted.
        DataClassificationModel classification = classificationConfigServiceImpl.queryByCodeAndTenantId(code, SessionUtil.getTenantId());
        // A code with no config for the session tenant gives a null response.
        if (classification == null) {
            return null;
        }
        return DataClassificationWebConvertor.INSTANCE.map(classification);
    }

}
