/*
 * Base class for AST nodes that holds one mutable source position, which may be null.
 */
package com.rallavex.bigmeta.parse.ast;

public class BaseNode {

    private NodePosition position;

    public BaseNode(NodePosition position) {
        this.position = position;
    }

    public NodePosition getPosition() {
        return position;
    }

    public void setPosition(NodePosition position) {
        this.position = position;
    }

}
