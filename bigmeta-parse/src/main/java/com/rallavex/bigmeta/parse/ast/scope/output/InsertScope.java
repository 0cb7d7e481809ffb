/*
 * Models an INSERT target table. It maps the single child query's output columns onto the table's
 * known columns in order, storing them under the table guid so each target column traces back to
 * its source. It also carries the overwrite flag, static partition values and the statement type,
 * which defaults to INSERT_INTO.
 */
package com.rallavex.bigmeta.parse.ast.scope.output;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.exception.MissingMetadataException;
import com.rallavex.bigmeta.parse.exception.WrongMetadataException;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;

@Getter
public class InsertScope extends BaseScope {
	
	private final String tableGuid;
	private final MultiplePartName tableName;
	@Setter
	private List<String> columns;
	private boolean isOverwrite = false;
	@Setter
	private Map<String, String> partitionMap;
	@Setter
	private SqlType sqlType;
	
	@Builder
	public InsertScope(NodePosition position, @NonNull String tableGuid, @NonNull MultiplePartName tableName, List<String> columns) {
		super(position);
		this.tableGuid = tableGuid;
		this.tableName = tableName;
		this.columns = columns;
		this.sqlType = SqlType.INSERT_INTO;
	}
	
	@Override
	public void fillInHoldColumns(BaseScope... childScopes) {
		Preconditions.checkArgument(childScopes.length == 1, "output scope should only have one child");
		// Only a child that itself has children gets mapped; otherwise hold columns stay empty and
		// no metadata checks run.
		if (CollectionUtils.isNotEmpty(childScopes[0].getChildren())) {
			Table<String, String, ExpressionOrigin> childOrigins = childScopes[0].getHoldColumns();
			List<String> aliasList = Lists.newArrayList(childOrigins.columnKeySet());
			List<ExpressionOrigin> expressionOriginList = Lists.newArrayList(childOrigins.values());
			if (CollectionUtils.isEmpty(columns)) {
				// 内表未进行metastore数据补充，导致columns为空
				throw new MissingMetadataException(tableGuid);
			}
			// Target and query column counts must match exactly, unlike CreateAsScope, which pads
			// or truncates. For example, three table columns against two selected expressions
			// throws.
			if (columns.size() != expressionOriginList.size()) {
				throw new WrongMetadataException("output's column size doesn't equals query's column size. TableGuid : " + tableGuid +
						", query's column size : " + expressionOriginList.size() + ", output's column size : " + columns.size());
			}
			// Each target column takes the i-th child origin and the i-th child column name as its
			// alias, which relies on the child's values and column names coming in the same order.
			for (int i = 0; i < columns.size(); i++) {
				this.getHoldColumns().put(tableGuid, columns.get(i), ExpressionOriginUtils.resetAliasList(expressionOriginList.get(i), childScopes[0], aliasList.get(i)));
			}
		}
	}
	
	@Override
	public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
		return visitor.visitInsertScope(this, context);
	}
	
	/**
	 * Needs the child in place; with no children, get(0) throws.
	 */
	@Override
	public List<BaseExpression> collectExpressions() {
		return this.getChildren().get(0).collectExpressions();
	}
	
	public void setOverwrite(boolean isOverwrite) {
		this.isOverwrite = isOverwrite;
	}
	
	public boolean isOverwrite() {
		return this.isOverwrite;
	}
	
}
