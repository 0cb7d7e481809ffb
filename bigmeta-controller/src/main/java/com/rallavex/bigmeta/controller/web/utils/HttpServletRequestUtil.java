/*
 * Pulls the user name out of the token header by stripping "Bearer " and passing the rest to the
 * JWT decoder.
 */
package com.rallavex.bigmeta.controller.web.utils;

import com.rallavex.bigmeta.common.utils.JwtTokenUtils;

import javax.servlet.http.HttpServletRequest;

public class HttpServletRequestUtil {
    public static String getOperator(HttpServletRequest servletRequest) {
        return JwtTokenUtils.getUserName(servletRequest.getHeader("rallavex-token").replace("Bearer ", ""));
    }
}
