/*
 * Models the target of a CREATE ... AS query. It takes its single child query's hold columns and
 * stores them under the new table's guid, so each created column traces back to the query columns
 * feeding it. Column names come from an explicit list or, when none is given, from the child's own
 * column names.
 */
package com.rallavex.bigmeta.parse.ast.scope.output;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;

@Getter
public class CreateAsScope extends BaseScope {
	
	private final String tableGuid;
	private final MultiplePartName tableName;
	@Setter
	private List<String> columns;
	
	@Setter
	private boolean isTemporary;
	@Setter
	private boolean isExternal;
	@Setter
	private boolean isRewriteDisabled;
	@Setter
	private boolean isCreateIfNotExists;
	
	@Builder
	public CreateAsScope(NodePosition position, @NonNull String tableGuid, @NonNull MultiplePartName tableName, SqlType sqlType) {
		super(position);
		this.tableGuid = tableGuid;
		this.tableName = tableName;
		this.sqlType = sqlType;
	}
	
	@Override
	public void fillInHoldColumns(BaseScope... childScopes) {
		Preconditions.checkArgument(childScopes.length == 1, "output scope should only have one child");
		Table<String, String, ExpressionOrigin> childHoldColumns = childScopes[0].getHoldColumns();
		// With no declared columns (null or empty), every child column name becomes a target
		// column, and all origins under that name across the child's rows are merged into one.
		if (CollectionUtils.isEmpty(columns)) {
			this.columns = new ArrayList<>(childHoldColumns.columnKeySet());
			Map<String, Map<String, ExpressionOrigin>> fieldRefMap = childHoldColumns.columnMap();
			fieldRefMap.forEach((k, v) -> {
				Optional<ExpressionOrigin> reduce = v.values().stream()
						.reduce((origin1, origin2) -> ExpressionOriginUtils.mergeOrigin(ImmutableList.of(origin1, origin2)));
				this.getHoldColumns().put(tableGuid, k, ExpressionOriginUtils.resetAliasList(reduce.orElse(ExpressionOrigin.empty()), childScopes[0], k));
			});
		} else if (CollectionUtils.isNotEmpty(childHoldColumns.values())) {
			List<ExpressionOrigin> expressionOrigins = Lists.newArrayList(childHoldColumns.values());
			for (int i = 0; i < columns.size(); i++) {
				if (i < expressionOrigins.size()) {
					this.getHoldColumns().put(tableGuid, columns.get(i), ExpressionOriginUtils.resetAliasList(expressionOrigins.get(i), childScopes[0], columns.get(i)));
				} else {
					this.getHoldColumns().put(tableGuid, columns.get(i), ExpressionOrigin.empty());
				}
			}
		}
	}
	
	@Override
	public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
		return visitor.visitCreateAsScope(this, context);
	}
	
	/**
	 * Expects the child to be attached already; with an empty child list, get(0) throws.
	 */
	@Override
	public List<BaseExpression> collectExpressions() {
		return this.getChildren().get(0).collectExpressions();
	}
}
