/*
 * Holds scopes by assigned name in a map that is created only on the first add. Until then,
 * contains answers false and get answers null; adding a name again replaces the earlier scope.
 */
package com.rallavex.bigmeta.parse.ast.with;

import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

public class AssignedScopes {

    private Map<String, BaseScope> heldScopes;

    public void add(String assignedName, BaseScope scope) {

        if (Objects.isNull(heldScopes)) {
            heldScopes = Maps.newHashMap();
        }
        heldScopes.put(assignedName, scope);
    }

    public boolean contains(String assignedName) {
        return !Objects.isNull(heldScopes) && heldScopes.containsKey(assignedName);
    }

    public BaseScope get(String assignedName) {
        return Objects.isNull(heldScopes) ? null : heldScopes.get(assignedName);
    }
}
