/*
 * Holds fixed string constants in pairs: each *_KEY names a setting and the matching *_VALUE gives
 * its default text. The settings cover the lineage version, the meta-fetcher class, its service
 * endpoint, tenant id and case sensitivity, and switches for operator lineage and for overwriting
 * lineage. Yes/no settings are stored as the strings "true" or "false", so callers must parse
 * them. The class has no methods and no mutable state.
 */
package com.rallavex.bigmeta.common;

/**
 * Description: 默认的属性值
 */
public class DefaultProperties {
    public static final String BIGMETA_LINEAGE_VERSION_KEY = "bigmeta_lineage_version";

    public static final String BIGMETA_LINEAGE_VERSION_VALUE = "0.6.2.1";

    public static final String META_FETCHER_CLASS_KEY = "meta_fetcher_class";

    public static final String META_FETCHER_CLASS_VALUE = "com.rallavex.bigmeta.lineage.LineageMetaFetcher";

    public static final String META_FETCHER_IP_KEY = "meta_fetcher_ip";

    public static final String META_FETCHER_IP_VALUE = "http://203.0.113.10:8012/bigmeta";

    public static final String META_FETCHER_SERVICE_KEY = "meta_fetcher_service";

    public static final String META_FETCHER_SERVICE_VALUE = "/meta/queryColumnListByTableGuidList";

    public static final String META_FETCHER_TENANT_ID_KEY = "meta_fetcher_tenant_id";

    public static final String META_FETCHER_TENANT_ID_VALUE = "12345";

    public static final String META_FETCHER_CASE_SENSITIVE_KEY = "meta_fetcher_case_sensitive";

    public static final String META_FETCHER_CASE_SENSITIVE_VALUE = "false";

    public static final String CLOSE_OPERATOR_LINEAGE_KEY = "close_operator_lineage";

    public static final String CLOSE_OPERATOR_LINEAGE_VALUE = "false";

    public static final String LINEAGE_OVERWRITE_KEY = "lineage_overwrite";

    public static final String LINEAGE_OVERWRITE_VALUE = "false";

    private static final String DEFAULT_META_FETCHER_CLASS = "com.rallavex.bigmeta.parse.meta.DefaultMetaFetcher";
}
