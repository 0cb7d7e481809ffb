package com.rallavex.bigmeta.mining.arrange;

import java.util.List;

public interface Executor {

    /**
     * fromDlt is a boxed Boolean, so implementations can receive null.
     */
    void handler(List<String> messageContent, Boolean fromDlt);
}
