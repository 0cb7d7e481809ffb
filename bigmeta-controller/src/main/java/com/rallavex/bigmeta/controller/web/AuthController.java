/*
 * Exposes login and logout as POST endpoints. Login passes the request body to AuthService to
 * create a token and returns that token inside an AuthResult. Logout asks the same service to
 * remove the current token. The controller keeps no state of its own; all token handling lives in
 * the service.
 */
package com.rallavex.bigmeta.controller.web;

import com.rallavex.bigmeta.service.AuthService;
import com.rallavex.bigmeta.vo.AuthResult;
import com.rallavex.bigmeta.vo.LoginRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Resource;

import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("")
@Tag(name= "认证授权",description="登陆、登出接口")
public class AuthController {
    @Resource
    AuthService authService;
    @Operation(summary = "登陆接口", description="登陆BIG接口")
    @PostMapping("/login")
    public AuthResult login(@RequestBody LoginRequest loginRequest) {
        // The token comes entirely from AuthService, and any exception it throws propagates out of
        // the request.
        String token = authService.createToken(loginRequest);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set("rallavex-token", token);
        AuthResult result = new AuthResult();
        result.setToken(token);
        return result;
    }

    @Operation(summary = "登出接口", description="退出登陆")
    @PostMapping("/logout")
    public Boolean logout(){
        // No argument is passed, so the service has to work out which token to remove by itself.
        // The endpoint returns true whenever this call does not throw.
        authService.removeToken();
        return true;
    }
}
