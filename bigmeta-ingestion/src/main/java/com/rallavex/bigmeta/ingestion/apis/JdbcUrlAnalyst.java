/*
 * Splits a JDBC URL into its host:port part and its database name. Everything up to the first "//"
 * is skipped, so the code does not depend on which driver prefix comes first. getHostPort returns
 * a two-entry map keyed "hostPort" and "database". It throws BigMetaException with
 * PARAMS_CHECK_ERROR_1 for a blank URL, for a URL without "//", or for one with no "/" after it.
 */
package com.rallavex.bigmeta.ingestion.apis;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库连接串解析类
 * Postgre的格式应该是jdbc:postgresql://{ip}:{port}/{db}
 * 如果要想兼容多种数据库先取出来 {ip}:{port}/{db}
 *
 */
public class JdbcUrlAnalyst {
    private static final String DOUBLE_SLANT = "//";
    private static final String SLANT = "/";
    private static final String QUESTION_MARK = "?";

    /**
     *  从datasource中获取hostPort和database信息 hostPort, database
     *  @param url jdbc url
     *  @return Map ip port database
     */
    public static Map<String, String> getHostPort(String url){
        if(StringUtils.isBlank(url)){
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "spring.datasource.url can't be null");
        }
        // Only the first "//" counts; a prefix before it, such as "jdbc:p6spy:postgresql:", is
        // dropped.
        int indexOfDoubleSlant = url.indexOf(DOUBLE_SLANT);
        if(indexOfDoubleSlant > -1){
            url = url.substring(indexOfDoubleSlant + 2);
        } else{
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "spring.datasource.url value mistake, should be like "
                            + "'jdbc:p6spy:postgresql://192.168.0.1:5432/bigmeta?stringtype=unspecified'");
        }
        int indexOfSlant = url.indexOf(SLANT);
        if(indexOfSlant > -1){
            String hostPort = url.substring(0, indexOfSlant);
            String database;
            int indexOfQuestionMark = url.indexOf(QUESTION_MARK);
            if (indexOfQuestionMark == -1) {
                // url中没有问号
                database = url.substring(indexOfSlant + 1);
            } else {
                // url中有问号，获取问号前面的数据库名字
                database = url.substring(indexOfSlant + 1, indexOfQuestionMark);
            }
            Map<String, String> ret = new HashMap<>(2);
            ret.put("hostPort", hostPort);
            ret.put("database", database);
            return ret;
        } else{
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "spring.datasource.url value mistake, should be like "
                            + "'jdbc:p6spy:postgresql://192.168.0.1:5432/bigmeta?stringtype=unspecified'");
        }
    }
}
