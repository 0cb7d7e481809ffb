/*
 * Pairs two lookup maps, sqlToRelations from a string key to a set of strings and dstToScopes from
 * a string key to a list of strings, built either through the constructors or through the nested
 * builder. The builder collects both maps through chained calls, and build() hands those same map
 * objects to the all-arguments constructor, so later changes to a map passed in show through the
 * built instance. Equality and hashing compare the two maps by content.
 */
package com.rallavex.bigmeta.atlas.dto;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AtlasScopesDTO {
    private Map<String,Set<String>> sqlToRelations;
    /**
     * A List keeps order and duplicates, so two instances whose scope lists hold the same strings
     * in a different order are not equal.
     */
    private Map<String,List<String>> dstToScopes;

    public static AtlasScopesDTOBuilder builder() {
        return new AtlasScopesDTO.AtlasScopesDTOBuilder();
    }

    public Map<String, Set<String>> getSqlToRelations() {
        return this.sqlToRelations;
    }

    public Map<String, List<String>> getDstToScopes() {
        return this.dstToScopes;
    }

    public void setSqlToRelations(Map<String, Set<String>> sqlToRelations) {
        this.sqlToRelations = sqlToRelations;
    }

    public void setDstToScopes(Map<String, List<String>> dstToScopes) {
        this.dstToScopes = dstToScopes;
    }

    public String toString() {
        return "AtlasScopesDTO(sqlToRelations=" + this.getSqlToRelations() + ", dstToScopes=" + this.getDstToScopes() + ")";
    }

    public AtlasScopesDTO() {
    }

    public AtlasScopesDTO(Map<String, Set<String>> sqlToRelations, Map<String, List<String>> dstToScopes) {
        this.sqlToRelations = sqlToRelations;
        this.dstToScopes = dstToScopes;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AtlasScopesDTO)) return false;
        final AtlasScopesDTO other = (AtlasScopesDTO) o;
        // Asking the other side lets a subclass that narrows canEqual reject a plain instance,
        // keeping equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$sqlToRelations = this.getSqlToRelations();
        final Object other$sqlToRelations = other.getSqlToRelations();
        if (this$sqlToRelations == null ? other$sqlToRelations != null : !this$sqlToRelations.equals(other$sqlToRelations))
            return false;
        final Object this$dstToScopes = this.getDstToScopes();
        final Object other$dstToScopes = other.getDstToScopes();
        if (this$dstToScopes == null ? other$dstToScopes != null : !this$dstToScopes.equals(other$dstToScopes))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof AtlasScopesDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $sqlToRelations = this.getSqlToRelations();
        result = result * PRIME + ($sqlToRelations == null ? 43 : $sqlToRelations.hashCode());
        final Object $dstToScopes = this.getDstToScopes();
        result = result * PRIME + ($dstToScopes == null ? 43 : $dstToScopes.hashCode());
        return result;
    }

    public static class AtlasScopesDTOBuilder {
        private Map<String,Set<String>> sqlToRelations;
        private Map<String,List<String>> dstToScopes;

        /**
         * Package-private, so code outside this package gets a builder only through
         * AtlasScopesDTO.builder().
         */
        AtlasScopesDTOBuilder() {
        }

        public AtlasScopesDTO.AtlasScopesDTOBuilder sqlToRelations(Map<String, Set<String>> sqlToRelations) {
            this.sqlToRelations = sqlToRelations;
            return this;
        }

        public AtlasScopesDTO.AtlasScopesDTOBuilder dstToScopes(Map<String, List<String>> dstToScopes) {
            this.dstToScopes = dstToScopes;
            return this;
        }

        /**
         * A map never set on the builder arrives as null; equals treats two nulls as matching, and
         * hashCode folds in 43 for each null.
         */
        public AtlasScopesDTO build() {
            return new AtlasScopesDTO(sqlToRelations, dstToScopes);
        }

        public String toString() {
            return "AtlasScopesDTO.AtlasScopesDTOBuilder(sqlToRelations=" + sqlToRelations + ", dstToScopes=" + dstToScopes + ")";
        }
    }
}
