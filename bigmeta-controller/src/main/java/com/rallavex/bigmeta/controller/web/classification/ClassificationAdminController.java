/*
 * Exposes two admin endpoints: one runs a column's data through the classification pipeline and
 * returns every matching result, the other asks the classification cache to reload a single entry
 * by id.
 */
package com.rallavex.bigmeta.controller.web.classification;

import com.rallavex.bigmeta.mining.classification.data.ColumnData;
import com.rallavex.bigmeta.mining.classification.loader.ClassificationCache;
import com.rallavex.bigmeta.mining.classification.pipeline.ClassificationPipeline;
import com.rallavex.bigmeta.mining.classification.pipeline.ClassificationResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 分类分级执行控制器
 */
@RestController
@RequestMapping("classification/admin")
public class ClassificationAdminController {

    @Autowired
    private ClassificationPipeline classificationPipeline;

    @Autowired
    private ClassificationCache cache;

    /**
     * 列的数据分类分级检测
     *
     * @param columnData 传入的列数据内容
     * @return 分类结果（所有符合条件的分类信息）
     */
    @PostMapping("execute")
    public ClassificationResult execute(@RequestBody ColumnData columnData) {
        // The request body goes to the pipeline unchanged; no tenant or session value is added
        // here.
        return classificationPipeline.execute(columnData);
    }

    /**
     * 根据id，刷新缓存
     *
     * @param id 分类id
     * @return 刷新状态
     */
    @GetMapping("refresh/{id}")
    public Boolean refreshById(@PathVariable("id") Long id) {
        // The true below is returned whenever refreshById returns normally, so it says only that
        // the call did not throw, not whether an entry with that id existed.
        cache.refreshById(id);
        return true;
    }
}
