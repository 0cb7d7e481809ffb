/*
 * Manages classification configurations and algorithm package files kept under a configured root
 * directory. Saving serialises the whole request to JSON as the model's webConfig and chooses
 * insert or update by whether an id is present. Details parses that stored JSON back into the
 * response. Upload and delete of package files go through isInsideAlgorithmPackagePath, and config
 * operations use the session tenant.
 */
package com.rallavex.bigmeta.controller.web.classification;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.FileUtil;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.classification.converter.DataClassificationConfigWebConvertor;
import com.rallavex.bigmeta.controller.web.classification.request.config.DataClassificationConfigRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.DataClassificationConfigVO;
import com.rallavex.bigmeta.controller.web.classification.vo.DataClassificationPathVO;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.service.impl.ClassificationConfigServiceImpl;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 数据分类分级 记录
 *
 */
@RestController
@RequestMapping("classification/config")
public class DataClassificationConfigController {

    private static Logger logger = LoggerFactory.getLogger(DataClassificationConfigController.class);

    @Autowired
    private ClassificationConfigServiceImpl classificationConfigServiceImpl;

    /**
     * 算法包，上传解压地址根目录
     */
    @Value("${bigmeta.classification.algorithm-package.path-root}")
    private String algorithmPackagePath;

    /**
     * 保存
     */
    @PostMapping("save")
    public void save(@RequestBody DataClassificationConfigRequest dataClassificationConfigRequest) {

        // The JSON is built from the request itself, not the mapped model, so fields the converter
        // does not map are still kept in webConfig for details to return.
        String webConfig = JSONObject.toJSONString(dataClassificationConfigRequest);
        DataClassificationModel dataClassificationModel = DataClassificationConfigWebConvertor.map(dataClassificationConfigRequest);
        dataClassificationModel.setWebConfig(webConfig);
        dataClassificationModel.setTenantId(SessionUtil.getTenantId());

        // A null id means a new record; any other id goes to update, including one that matches no
        // stored record.
        if (dataClassificationConfigRequest.getId() == null) {
            //新增
            classificationConfigServiceImpl.insert(dataClassificationModel);
        } else {
            //修改
            classificationConfigServiceImpl.update(dataClassificationModel);
        }
    }

    /**
     * 删除
     */
    @PostMapping("delete")
    public void delete(String code,Long tenantId) {
        // With no annotation, code is bound from a query or form parameter; the tenant passed on
        // is the session's.
        classificationConfigServiceImpl.deleteById(code,SessionUtil.getTenantId());
    }

    /**
     * 获取详细值
     * @param code 编码
     * @return config
     */
    @GetMapping("details")
    public DataClassificationConfigVO details(@RequestParam("code") String code) {
        DataClassificationModel classification = classificationConfigServiceImpl.queryByCodeAndTenantId(code, SessionUtil.getTenantId());
        // Its id is overwritten from the stored record because a config inserted without an id
        // carries a null id in its saved JSON.
        DataClassificationConfigVO configVO = JSONObject.parseObject(classification.getWebConfig(), DataClassificationConfigVO.class);
        configVO.setId(classification.getId());
        return configVO;
    }

    /**
     * 上传算法包文件
     */
    @PostMapping(value = "/algorithm/upload", consumes = {"multipart/form-data"})
    public DataClassificationPathVO uploadFile(@RequestParam MultipartFile file) throws Exception {
        Checker.check(!file.isEmpty(), SystemErrorCode.PARAMS_CHECK_ERROR_1, "file need not null");
        String path = algorithmPackagePath;
        String fileName = file.getOriginalFilename();
        // The original file name is resolved against the root and must stay strictly inside it; a
        // name such as ../x.jar normalises to a path outside the root and fails the check.
        Checker.check(fileName != null && isInsideAlgorithmPackagePath(Paths.get(path).resolve(fileName)),
                SystemErrorCode.PARAMS_CHECK_ERROR_1, "file name is invalid");
        InputStream inputStream = file.getInputStream();
        boolean ifExistsDelete = true;
        // The response returns the root and the file name separately, while deleteFile expects one
        // full path.
        FileUtil.uploadFile(path, fileName, inputStream, ifExistsDelete);
        DataClassificationPathVO vo = new DataClassificationPathVO();
        vo.setBaseDir(path);
        vo.setJarFileName(fileName);
        return vo;
    }

    /**
     * 删除指定路径的文件
     */
    @GetMapping("/algorithm/delete")
    public Boolean deleteFile(@RequestParam String filePath) throws Exception {
        Checker.check(StringUtils.isNotEmpty(filePath), SystemErrorCode.PARAMS_CHECK_ERROR_1, "file path not null");
        // The path, whether absolute or relative to the working directory, must normalise to a
        // location strictly inside the root.
        Checker.check(isInsideAlgorithmPackagePath(Paths.get(filePath)),
                SystemErrorCode.PARAMS_CHECK_ERROR_1, "file path is invalid");
        return FileUtil.deleteFile(filePath);
    }

    /**
     * Both paths are made absolute and normalised before comparing, so dot segments are resolved
     * before the prefix test. Path.startsWith compares whole name elements: with root /opt/algo,
     * /opt/algo/a.jar passes, while /opt/algo2/a.jar and /opt/algo/../x fail, and the root itself
     * fails through the equality check.
     */
    private boolean isInsideAlgorithmPackagePath(Path target) {
        Path base = Paths.get(algorithmPackagePath).toAbsolutePath().normalize();
        Path normalized = target.toAbsolutePath().normalize();
        return normalized.startsWith(base) && !normalized.equals(base);
    }

    /**
     * 查询所有数据字典值
     */
    @GetMapping("/dataDictionary")
    public Map<String,Map<String,String>> getDataDictionary() {
      return classificationConfigServiceImpl.getDataDictionary();
    }

}
