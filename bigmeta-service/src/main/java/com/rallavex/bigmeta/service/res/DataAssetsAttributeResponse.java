package com.rallavex.bigmeta.service.res;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One attribute of a data asset as shown on its card: the attribute's name and description from the
 * type definition, and the asset's value for it as text.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DataAssetsAttributeResponse {

    private String name;

    private String description;

    private String value;
}
