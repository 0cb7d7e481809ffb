package com.rallavex.bigmeta.controller.web.classification.request;

import lombok.Data;

/**
 * Propagation rules of the deprecated save request; carries no rule of its own.
 */
@Data
public class PropagationRuleSetRequest {

}
