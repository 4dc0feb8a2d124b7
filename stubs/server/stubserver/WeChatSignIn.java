// Stands in for WeChat's sign-in service (the two paths of its web API that the app's WXEntryActivity calls), which
// the setting "zhongzhi.server" points at this server: the code from WeChat's SendAuth reply is exchanged for an
// access token, and the token for the user's openid and unionid, both derived from that code. Replies are WeChat's
// plain JSON objects, with errcode/errmsg on a failure, not the backend's {code,msg,data} envelope.
package stubserver;

import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import stubserver.StubServer.Req;

final class WeChatSignIn {
    /** access token → the code it was issued for */
    private final Map<String, String> tokens = new HashMap<>();

    /** WeChat's reply to one of its sign-in paths, or null when the path is not one of them. */
    synchronized JsonObject answer(String path, Req r) {
        JsonObject j = new JsonObject();
        if (path.equals("/sns/oauth2/access_token")) {
            String code = r.s("code");
            if (r.s("appid") == null) return error(40013, "invalid appid");
            if (code == null) return error(40029, "invalid code");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, code);
            j.addProperty("access_token", token);
            j.addProperty("expires_in", 7200);
            j.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            j.addProperty("openid", id("o", code));
            j.addProperty("scope", "snsapi_userinfo");
            j.addProperty("unionid", id("u", code));
            return j;
        }
        if (path.equals("/sns/userinfo")) {
            String code = tokens.get(r.s("access_token"));
            if (code == null) return error(40014, "invalid access_token");
            if (!id("o", code).equals(r.s("openid"))) return error(40003, "invalid openid");
            j.addProperty("openid", id("o", code));
            j.addProperty("unionid", id("u", code));
            return j;
        }
        return null;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject j = new JsonObject();
        j.addProperty("errcode", code);
        j.addProperty("errmsg", msg);
        return j;
    }

    /** A stable id for the code: the prefix and the first 26 hex digits of SHA-256(prefix + code). */
    private static String id(String prefix, String code) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((prefix + code).getBytes(StandardCharsets.UTF_8));
            return prefix + String.format("%064x", new BigInteger(1, h)).substring(0, 26);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
