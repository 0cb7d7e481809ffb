/*
 * Shared delimiter strings: a dot joins GUID parts, commas join function and use-location entries.
 */
package com.rallavex.bigmeta.parse.constant;

public class DefaultConstant {
    /** Connector delimiter for concatenating guids. */
    public static final String DEFAULT_GUID_CONNECTOR_DELIMITER = ".";

    public static final String DEFAULT_FUNCTION_CONNECTOR_DELIMITER = ",";

    public static final String DEFAULT_USE_LOCATION_CONNECTOR_DELIMITER = ",";
}
