/*
 * Plain public fields with no constructor logic, so a JSON reader can fill web_tokens and each
 * token directly.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 服务器换发的网页令牌：每个 domain 一条完整的 cookie
 */
public class WebTokenResponse {
    public ArrayList<WebToken> web_tokens;

    public static class WebToken {
        public String all;
        public String domain;
    }
}
