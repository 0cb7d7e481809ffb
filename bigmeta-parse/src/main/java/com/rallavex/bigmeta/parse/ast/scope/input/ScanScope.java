/*
 * Models a leaf table read in the scope tree. It records the scanned table's guid, multi-part name
 * and column names, and turns each column into a hold column whose origin is that table column
 * itself. Unlike the other scopes, it fills its hold columns from its own column list rather than
 * from child scopes.
 */
package com.rallavex.bigmeta.parse.ast.scope.input;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.ast.trace.TableScanColumn;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * 标识一个表具体的访问类型
 */
@Getter
public class ScanScope extends BaseScope {
	private final String tableGuid;
	private final MultiplePartName tableName;
	private boolean withRecursiveVirtual;
	/**
	 * 扫描的字段列表
	 */
	@Setter
	private List<String> columns;
	
	/**
	 * When alias is null or empty, it falls back to the last part of the table name. A null column
	 * list becomes an empty one, so fillByColumns can always iterate it.
	 */
	@Builder
	public ScanScope(NodePosition position, @NonNull String tableGuid, @NonNull MultiplePartName tableName, List<String> columns, String alias, boolean withRecursiveVirtual) {
		super(position);
		this.tableGuid = tableGuid;
		this.tableName = tableName;
		this.alias = StringUtils.isNotEmpty(alias) ? alias : tableName.getLastPart();
		this.columns = columns == null ? Collections.emptyList() : columns;
		this.sqlType = SqlType.TABLE_SCAN;
		this.withRecursiveVirtual = withRecursiveVirtual;
		fillByColumns();
	}
	
	/**
	 * Clears first, so a rerun after setColumns replaces the hold columns rather than appending to
	 * them. setColumns alone does not refresh hold columns, so call this method after it.
	 */
	public void fillByColumns() {
		holdColumns.clear();
		columns.forEach(column -> this.addHoldColumn(column, new ExpressionOrigin(
				ImmutableList.of(new OriginalColumn(new TableScanColumn(tableName, tableGuid, column))))));
	}
	
	@Override
	public void fillInHoldColumns(BaseScope... childScopes) {
		throw new UnsupportedOperationException("unsupported operation");
	}
	
	@Override
	public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
		return visitor.visitScanScope(this, context);
	}
	
	@Override
	public List<BaseExpression> collectExpressions() {
		return ImmutableList.of();
	}
}
