/*
 * Lombok data holder pairing a tenant id with a set of table GUID strings.
 */
package com.rallavex.bigmeta.context;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class MetaFetcherConext {
    private Long tenantId;
    private Set<String> tableGuidList;
}
