package com.rallavex.bigmeta.vo;

import lombok.Data;

/**
 * Stand-in for the maker's sign-in reply (sign-in is not rebuilt here).
 */
@Data
public class AuthResult {
    private String token;
}
