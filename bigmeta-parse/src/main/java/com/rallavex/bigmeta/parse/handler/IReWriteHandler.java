/*
 * Contract for rewriting text: callers record replacements at node positions, then read back the
 * rewritten text.
 */
package com.rallavex.bigmeta.parse.handler;

import com.rallavex.bigmeta.parse.ast.NodePosition;

public interface IReWriteHandler {

    void replace(final NodePosition nodePosition, String newText);

    String getReplacedText();

}
