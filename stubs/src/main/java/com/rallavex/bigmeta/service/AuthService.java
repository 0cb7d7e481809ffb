package com.rallavex.bigmeta.service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.rallavex.bigmeta.common.utils.JwtTokenUtils;
import com.rallavex.bigmeta.vo.LoginRequest;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Stand-in for the maker's sign-in service (sign-in is not rebuilt here): any named user signs in and gets a
 * signed token; logout forgets the token of the current request (header rallavex-token).
 */
@Service
public class AuthService {
    private final Set<String> issued = ConcurrentHashMap.newKeySet();

    public String createToken(LoginRequest loginRequest) {
        if (loginRequest == null || loginRequest.getUserName() == null || loginRequest.getUserName().isBlank()) {
            throw new IllegalArgumentException("userName is required");
        }
        String token = JwtTokenUtils.createToken(loginRequest.getUserName());
        issued.add(token);
        return token;
    }

    public void removeToken() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String header = attributes == null ? null : attributes.getRequest().getHeader("rallavex-token");
        if (header != null) {
            issued.remove(header.replace("Bearer ", ""));
        }
    }
}
