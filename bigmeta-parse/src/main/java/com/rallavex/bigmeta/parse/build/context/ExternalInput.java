package com.rallavex.bigmeta.parse.build.context;

import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.with.AssignedScopes;
import lombok.Getter;

/**
 * external input context
 *
 */
@Getter
public class ExternalInput {
    /**
     * with sql assigned scopes
     */
    private final AssignedScopes withAssignedScopes = new AssignedScopes();

    /**
     * script sql assigned scopes
     */
    private AssignedScopes scriptAssignedScopes = new AssignedScopes();

    /**
     * external scopes map
     *
     * @param externalScopeMap external scopes map
     */
    public void initScriptScopes(AssignedScopes externalScopeMap) {
        // Replaces the script set instead of merging into it. The passed instance is kept, so
        // later SCRIPT adds write into the caller's object.
        this.scriptAssignedScopes = externalScopeMap;
    }

    /**
     * add external scope
     *
     * @param assignedType external type
     * @param cteName      cte name
     * @param scope        subQuery scope
     */
    public void add(AssignedType assignedType, String cteName, BaseScope scope) {
        getExternalScopes(assignedType).add(cteName, scope);
    }

    /**
     * check if contains external scope
     *
     * @param assignedType external type
     * @param key          cte name
     * @return true or false
     */
    public boolean contains(AssignedType assignedType, String key) {
        return getExternalScopes(assignedType).contains(key);
    }

    /**
     * get external scope
     *
     * @param assignedType external type
     * @param key          cte name
     * @return subQuery scope
     */
    public BaseScope get(AssignedType assignedType, String key) {
        return getExternalScopes(assignedType).get(key);
    }

    /**
     * Each assigned type maps to its own scope set, so a WITH name and a SCRIPT name never
     * collide. A null type throws NullPointerException from the switch. A constant with no case
     * here reaches the default and throws.
     */
    private AssignedScopes getExternalScopes(AssignedType assignedType) {
        switch (assignedType) {
            case WITH:
                return this.withAssignedScopes;
            case SCRIPT:
                return scriptAssignedScopes;
            default:
                throw new UnsupportedOperationException("unsupported external type ");
        }
    }

    /**
     * sql external input type
     */
    public enum AssignedType {
        /**
         * external input cte (with aps1 as xxx)
         */
        WITH,

        /**
         * script external input parent node (script mode)
         */
        SCRIPT
    }
}
