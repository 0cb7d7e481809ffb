package com.rallavex.bigmeta.vo;

import lombok.Data;

/**
 * Stand-in for the maker's sign-in request (sign-in is not rebuilt here).
 */
@Data
public class LoginRequest {
    private String userName;
    private String password;
}
