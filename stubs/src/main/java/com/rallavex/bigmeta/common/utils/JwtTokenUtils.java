package com.rallavex.bigmeta.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the maker's sign-in token utilities (sign-in is not rebuilt here): issues and reads
 * signed tokens of the form base64url(claims).base64url(HMAC-SHA256), claims {"sub": user name, "iat": millis}.
 */
public final class JwtTokenUtils {
    private static final String SECRET = "bigmeta-local-sign-in";

    private JwtTokenUtils() {
    }

    public static String createToken(String userName) {
        JSONObject claims = new JSONObject();
        claims.put("sub", userName);
        claims.put("iat", System.currentTimeMillis());
        String body = encode(claims.toJSONString().getBytes(StandardCharsets.UTF_8));
        return body + "." + encode(sign(body));
    }

    /**
     * The user name a valid token was issued to, or null for a token that is malformed or not signed here.
     */
    public static String getUserName(String token) {
        int dot = token == null ? -1 : token.indexOf('.');
        if (dot < 0 || !encode(sign(token.substring(0, dot))).equals(token.substring(dot + 1))) {
            return null;
        }
        byte[] claims = Base64.getUrlDecoder().decode(token.substring(0, dot));
        return JSONObject.parseObject(new String(claims, StandardCharsets.UTF_8)).getString("sub");
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(body.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
