/*
 * A parse-tree node that records the scope defined under each alias, in a map created with the
 * node. Adding an existing alias replaces its scope, and get returns null for an alias never
 * added.
 */
package com.rallavex.bigmeta.parse.ast.with;

import com.rallavex.bigmeta.parse.ast.BaseNode;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.google.common.collect.Maps;

import java.util.Map;

public class With extends BaseNode {

    private final Map<String, BaseScope> definedScopes;

    public With(NodePosition nodePosition){
        super(nodePosition);
        definedScopes = Maps.newHashMap();
    }

    public void add(String alias, BaseScope scope) {
        definedScopes.put(alias, scope);
    }

    public boolean contains(String alias) {
        return definedScopes.containsKey(alias);
    }

    public BaseScope get(String alias) {
        return definedScopes.get(alias);
    }
}
