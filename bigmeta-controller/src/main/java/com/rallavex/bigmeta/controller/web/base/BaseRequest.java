package com.rallavex.bigmeta.controller.web.base;

import java.io.Serializable;

/**
 * Base request.
 */
public class BaseRequest implements Serializable {
}
