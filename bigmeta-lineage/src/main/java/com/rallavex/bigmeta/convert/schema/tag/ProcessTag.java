/*
 * Holds an expression, the SQL text and a functions string as a mutable tag. Equality and hash
 * cover those three strings and the base tag fields.
 */
package com.rallavex.bigmeta.convert.schema.tag;

import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.google.common.base.Objects;

public class ProcessTag extends BaseTag {
  private String expression;
  private String sql;
  /**
   * This is a single String rather than a collection, and nothing here splits it.
   */
  private String functions;


  public ProcessTag(String guid, TagType tagType) {
    super(guid, tagType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ProcessTag that = (ProcessTag) o;
    // Strings compare exactly, so SQL that differs only in whitespace or letter case makes two
    // tags unequal.
    return Objects.equal(expression, that.expression) && Objects.equal(sql, that.sql)
        && Objects.equal(functions, that.functions);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(super.hashCode(), expression, sql, functions);
  }

  public String getExpression() {
    return expression;
  }

  public String getSql() {
    return sql;
  }

  public String getFunctions() {
    return functions;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public void setSql(String sql) {
    this.sql = sql;
  }

  public void setFunctions(String functions) {
    this.functions = functions;
  }
}
