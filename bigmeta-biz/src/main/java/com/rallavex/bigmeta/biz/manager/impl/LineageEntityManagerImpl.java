/*
 * Answers lineage queries through the graph service for tables and columns: direct downstream
 * relations, a table's columns, and caliber lookups. Each query is one CommonLineageRequest naming
 * the start guids, step depth, edge types and direction. parseGuid picks the path from the number
 * of dot-separated segments in a guid. The relation and column queries add derived database and
 * table names to each entity's properties. The caliber query instead regroups its two-step result
 * into process entities and direct column-to-column relations.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.manager.LineageEntityManager;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.service.GraphQueryService;
import com.rallavex.bigmeta.service.req.CommonLineageRequest;
import com.rallavex.bigmeta.service.req.MultiStepType;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.EntityResponse;
import com.rallavex.bigmeta.service.res.RelationResponse;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class LineageEntityManagerImpl implements LineageEntityManager {

    @Resource
    private GraphQueryService graphQueryService;

    @Override
    public EntityRelationResponse queryEntityRelationByGuid(String guid, Long tenantId) {
        CommonLineageRequest commonLineageRequest = new CommonLineageRequest();
        MultiStepType multiStepType =new MultiStepType();
        multiStepType.setStep(1);
        // A 5-segment guid queries table-to-table edges. Any other guid, including one parseGuid
        // rates 2, queries column-to-column edges, one step in the OUTPUT direction.
        String edgeType = parseGuid(guid)==0?TypeCodeEnum.TABLE_DIRECT_TABLE.getCode()
                                             :TypeCodeEnum.COLUMN_DIRECT_COLUMN.getCode();
        multiStepType.setEdgeTypeList( Arrays.asList(edgeType));
        multiStepType.setDirectionEnum(DirectionEnum.OUTPUT);
        commonLineageRequest.setTenantId(tenantId);
        commonLineageRequest.setGuidList(Arrays.asList(guid));
        commonLineageRequest.setMultiStepType(multiStepType);

        EntityRelationResponse entityRelationResponse = graphQueryService.queryEntityRelation(commonLineageRequest);
        // Properties are enriched in place on the response's entities before it is returned.
        for (EntityResponse entity : entityRelationResponse.getEntities()) {
            addExtraProperty(entity.getProperties());
        }
        return entityRelationResponse;
    }

    @Override
    public EntityRelationResponse queryAllColumnsByTable(String guid, Long tenantId) {
        // Only 5-segment guids pass; any other guid throws PARAMS_CHECK_ERROR_1. This is also how
        // queryCalibers rejects a guid that is neither 5 nor 6 segments.
        if(parseGuid(guid)!=0){
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "given guid is not table guid");
        }
        CommonLineageRequest commonLineageRequest = new CommonLineageRequest();
        MultiStepType multiStepType =new MultiStepType();
        multiStepType.setStep(1);
        multiStepType.setEdgeTypeList( Arrays.asList(TypeCodeEnum.TABLE_HAVE_COLUMN.getCode()));
        multiStepType.setDirectionEnum(DirectionEnum.OUTPUT);
        commonLineageRequest.setTenantId(tenantId);
        commonLineageRequest.setGuidList(Arrays.asList(guid));
        commonLineageRequest.setMultiStepType(multiStepType);

        EntityRelationResponse entityRelationResponse = graphQueryService.queryEntityRelation(commonLineageRequest);
        for (EntityResponse entity : entityRelationResponse.getEntities()) {
            addExtraProperty(entity.getProperties());
        }
        return entityRelationResponse;
    }

    @Override
    public EntityRelationResponse queryCalibers(String guid, Long tenantId) {
        // A 6-segment guid is queried directly. Any other guid is first expanded to its table's
        // columns, so a 5-segment table guid looks up calibers for all its columns in one request.
        if (parseGuid(guid)==1){
            return queryCalibersByGuid(Arrays.asList(guid), tenantId);
        }
        EntityRelationResponse entityRelationResponse = queryAllColumnsByTable(guid,tenantId);
        List<String> columnGuids = entityRelationResponse.getEntities().stream().map(EntityResponse::getGuid).collect(Collectors.toList());
        return queryCalibersByGuid(columnGuids,tenantId);
    }

    private EntityRelationResponse queryCalibersByGuid(List<String> columnGuids, Long tenantId){
        CommonLineageRequest commonLineageRequest = new CommonLineageRequest();
        MultiStepType multiStepType =new MultiStepType();
        // The INPUT direction over two steps collects both edge types from the start columns. The
        // loop below expects output edges to have the process as source and input edges to have it
        // as destination.
        multiStepType.setDirectionEnum(DirectionEnum.INPUT);
        //设置过程的边和列的边即可,  设置成两层, 获取两条边的数据
        multiStepType.setStep(2);
        multiStepType.setEdgeTypeList(Arrays.asList(EdgeTypeEnum.PROCESS_OUTPUT_COLUMN.getCode(),EdgeTypeEnum.COLUMN_INPUT_PROCESS.getCode()));
        commonLineageRequest.setMultiStepType(multiStepType);
        commonLineageRequest.setGuidList(columnGuids);
        commonLineageRequest.setTenantId(tenantId);

        EntityRelationResponse entityRelationResponse = graphQueryService.queryEntityRelation(commonLineageRequest);

        //将返回数据塞给空对象
        EntityRelationResponse caliberEntityRelationResponse = new EntityRelationResponse();
        List<EntityResponse> caliberEntities = new ArrayList<>();
        List<RelationResponse> relations = new ArrayList<>();
        //输出边按口径guid索引，输入边按目标口径guid分组
        Map<String, RelationResponse> outputRelation = new HashMap<>();
        Map<String, List<RelationResponse>> inputRelation = new HashMap<>();

        //遍历组织填充数据
        for (RelationResponse relationResponse : entityRelationResponse.getRelationResponses()) {
            if(relationResponse.getRelationTypeCode().equalsIgnoreCase(EdgeTypeEnum.PROCESS_OUTPUT_COLUMN.getCode())){
                outputRelation.put(relationResponse.getSrcGuid(),relationResponse);
            }else{
                if(inputRelation.containsKey(relationResponse.getDstGuid())){
                    inputRelation.get(relationResponse.getDstGuid()).add(relationResponse);
                }else {
                    inputRelation.put(relationResponse.getDstGuid(), Lists.newArrayList(relationResponse));
                }
            }
        }
        //拿到实体 遍历
        for (EntityResponse entity : entityRelationResponse.getEntities()) {
            //如果是口径,添加到口径列表中 并且找到该口径对应的算数的列，连接起来
            if(entity.getTypeCode().equalsIgnoreCase(TypeCodeEnum.PROCESS.getCode())){
                // Only PROCESS-type entities are returned; other entities from the graph query are
                // left out, so those appear only as guids in the relations.
                caliberEntities.add(entity);

                if(inputRelation.get(entity.getGuid())!=null){
                    inputRelation.get(entity.getGuid()).forEach(re ->{
                        // Each input edge becomes a new COLUMN_DIRECT_COLUMN relation from the
                        // input's source to the process's output destination. Input edges c1→p and
                        // c2→p with output p→c3 give c1→c3 and c2→c3, each carrying p as
                        // caliberGuid.
                        RelationResponse relationResponse = new RelationResponse();
                        relationResponse.setSrcGuid(re.getSrcGuid());
                        relationResponse.setDstGuid(outputRelation.get(entity.getGuid()).getDstGuid());
                        JSONObject properties = new JSONObject();
                        properties.put("caliberGuid",entity.getGuid());  //返回口径的id，供后续使用
                        relationResponse.setRelationTypeCode(TypeCodeEnum.COLUMN_DIRECT_COLUMN.getCode());
                        relationResponse.setProperties(properties);
                        relations.add(relationResponse);
                    });
                }
            }
        }
        // 返回数据
        caliberEntityRelationResponse.setEntities(caliberEntities);
        caliberEntityRelationResponse.setRelationResponses(relations);
        return caliberEntityRelationResponse;
    }

    /**
     * 根据库guid和表guid补充库名、表名等属性
     */
    public void addExtraProperty(JSONObject jsonObject) {
        // databaseName is taken from the original databaseGuid before a tableGuid overwrites
        // databaseGuid with the one derived from the table. An object with only a tableGuid gets
        // databaseGuid and tableName but no databaseName.
        if (jsonObject.get("databaseGuid") != null) {
            jsonObject.put("databaseName", GuidUtils.parseGuid(jsonObject.get("databaseGuid").toString(),
                    GuidUtils.DbEntityTypeEnum.DATABASE).getDatabase());
        }
        if (jsonObject.get("tableGuid") != null) {
            jsonObject.put("databaseGuid", GuidUtils.getDatabaseGuidByTableGuid(jsonObject.get("tableGuid").toString()));
            jsonObject.put("tableName", GuidUtils.parseGuid(jsonObject.get("tableGuid").toString(),
                    GuidUtils.DbEntityTypeEnum.TABLE).getTable());
        }
    }

    //解析guid
    private  Integer parseGuid(String guid) {
        // "a.b.c.d.e" gives 0, "a.b.c.d.e.f" gives 1, and anything else, such as "a.b", gives 2.
        // split drops trailing empty strings, so "a.b.c.d.e." still counts as 5 segments.
        String []split = guid.split("\\.");
        Integer ret;
        switch (split.length) {
            case 5: //表和表之间血缘
                ret = 0;
                break;
            case 6: //列之间的血缘
                ret = 1;
                break;
            default:
                ret = 2;
                break;
        }
        return ret;
    }
}
