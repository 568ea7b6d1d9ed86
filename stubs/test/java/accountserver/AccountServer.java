// Stand-in for the game's account server at api.example, which is not rebuilt. The hosts file stubs/hosts, given to
// the JVM with -Djdk.net.hosts.file, puts api.example on this machine. It takes the account check that the game posts
// and answers JSON made from it: its sessionId and thirdUid with code 0.
package accountserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AccountServer {

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("api.example", 80), 0);
        server.createContext("/api/internal/accountCheckRequest.do", exchange -> {
            JSONObject check = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject();
            answer.put("code", 0);
            answer.put("sessionId", check.getString("sessionId"));
            answer.put("thirdUid", check.getString("thirdUid"));
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
