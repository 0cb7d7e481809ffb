/*
 * Carries a batch of relations between entities together with the set of entity GUIDs they touch,
 * plus a flag that marks a result with nothing in it. The two-argument constructor fills both sets
 * and leaves the flag false. empty() builds an instance whose sets stay null and whose flag is
 * true, so callers tell the two cases apart with isEmpty() rather than by inspecting the sets.
 * Equality and hashing cover the flag and both sets, treating null as a value of its own.
 */
package com.rallavex.bigmeta.atlas.dto;

import java.util.Set;

public class AtlasRelationDTO {
    private Set<AtlasRelationInfoDTO> relationSet;
    private Set<String> entityGuidSet;
    /**
     * Starts false, and only empty() or setEmpty changes it, so an instance built with the
     * two-argument constructor reports non-empty even when both sets it was given have no
     * elements.
     */
    private boolean empty = Boolean.FALSE;

    public AtlasRelationDTO(Set<AtlasRelationInfoDTO> relationSet, Set<String> entityGuidSet) {
        this.relationSet = relationSet;
        this.entityGuidSet = entityGuidSet;
    }

    public static AtlasRelationDTO empty() {
        // Built with the no-argument constructor, so getRelationSet and getEntityGuidSet return
        // null on the result.
        AtlasRelationDTO atlasRelationDTO = new AtlasRelationDTO();
        atlasRelationDTO.setEmpty(Boolean.TRUE);
        return atlasRelationDTO;
    }

    public Set<AtlasRelationInfoDTO> getRelationSet() {
        return relationSet;
    }

    public Set<String> getEntityGuidSet() {
        return entityGuidSet;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setRelationSet(Set<AtlasRelationInfoDTO> relationSet) {
        this.relationSet = relationSet;
    }

    public void setEntityGuidSet(Set<String> entityGuidSet) {
        this.entityGuidSet = entityGuidSet;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public AtlasRelationDTO() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AtlasRelationDTO)) return false;
        final AtlasRelationDTO other = (AtlasRelationDTO) o;
        // Asking the other side lets a subclass that narrows canEqual refuse a plain instance, so
        // a.equals(b) and b.equals(a) agree.
        if (!other.canEqual((Object) this)) return false;
        if (this.isEmpty() != other.isEmpty()) return false;
        final Object this$relationSet = this.getRelationSet();
        final Object other$relationSet = other.getRelationSet();
        if (this$relationSet == null ? other$relationSet != null : !this$relationSet.equals(other$relationSet))
            return false;
        final Object this$entityGuidSet = this.getEntityGuidSet();
        final Object other$entityGuidSet = other.getEntityGuidSet();
        if (this$entityGuidSet == null ? other$entityGuidSet != null : !this$entityGuidSet.equals(other$entityGuidSet))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof AtlasRelationDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // 79 stands for true, 97 for false, and 43 below for a null set; for empty() the steps
        // give 138, 8185 and finally 482958.
        result = result * PRIME + (this.isEmpty() ? 79 : 97);
        final Object $relationSet = this.getRelationSet();
        result = result * PRIME + ($relationSet == null ? 43 : $relationSet.hashCode());
        final Object $entityGuidSet = this.getEntityGuidSet();
        result = result * PRIME + ($entityGuidSet == null ? 43 : $entityGuidSet.hashCode());
        return result;
    }

    public String toString() {
        return "AtlasRelationDTO(relationSet=" + this.getRelationSet() + ", entityGuidSet=" + this.getEntityGuidSet() + ", empty=" + this.isEmpty() + ")";
    }
}
