/*
 * Pairs a template string with a StringTemplate group set through with; st builds a new ST from
 * both on each call.
 */
package com.rallavex.bigmeta.lake.storage.admin.dialect;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;

public  interface DDLGeneratorRender {

    String template();

    STGroup group();

    void with(STGroup group);

    String render(Object... args);

    default ST st() {
        return new ST(group(), template());
    }

}
