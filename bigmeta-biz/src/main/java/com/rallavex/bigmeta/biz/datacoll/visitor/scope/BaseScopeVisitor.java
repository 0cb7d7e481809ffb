package com.rallavex.bigmeta.biz.datacoll.visitor.scope;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;

/**
 * Implementations are looked up by acceptKey(), which must equal the class name of the scope type
 * they handle.
 */
public interface BaseScopeVisitor {

    /**
     * 根据 scope 生成相应的 datacoll
     *
     * @param scope   语义树节点
     * @param context 上下文
     * @return datacoll
     */
    BaseDataColl accept(BaseScope scope, ScopeVisitorContext context);


    /**
     * 定义当前实现类处理的 scope 类型
     *
     * @return 待处理的 scope 类型
     */
    String acceptKey();
}
