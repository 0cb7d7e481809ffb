package com.rallavex.bigmeta.controller.web.base;

import java.io.Serializable;

/**
 * Base VO.
 */
public class BaseVo implements Serializable {

}
