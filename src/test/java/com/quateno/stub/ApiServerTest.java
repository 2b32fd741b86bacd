/*
 * Runs ApiServer on a free port for each test and drives its HTTP API through a plain
 * HttpURLConnection. A phone asks for a registration code, the code read back from the server is
 * checked, and the account registers. A bad password then gives error code 1002, a good login
 * yields a token, that token fetches the personal record holding the phone, and an unknown token
 * gives 3003. call() posts an optional form, sends the token header when one is given and parses
 * the body as JSON.
 */
package com.quateno.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiServerTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        // Port 0 lets the server pick a free port, which call reads back through getPort().
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersLogsInAndGuardsTheToken() throws Exception {
        String phone = "13912345678";
        assertTrue(call("public/getRegVerCode", "phone=" + phone, null).get("status").getAsBoolean());
        // The issued code is read straight from the server, and the next call must send it back
        // with the same phone.
        String code = server.codeFor(phone);
        assertTrue(call("public/checkVerCode", "phone=" + phone + "&verCode=" + code, null).get("status").getAsBoolean());
        assertTrue(call("public/register", "phone=" + phone + "&password=0123abcd", null).get("status").getAsBoolean());

        JsonObject wrong = call("public/login/", "account=" + phone + "&password=bad&last_ip=", null);
        assertEquals(1002, wrong.get("errorCode").getAsInt());
        JsonObject login = call("public/login/", "account=" + phone + "&password=0123abcd&last_ip=127.0.0.1", null);
        String token = login.getAsJsonObject("result").get("token").getAsString();

        JsonObject info = call("personal/manage", null, token);
        assertEquals(phone, info.getAsJsonObject("result").get("phone").getAsString());
        assertEquals(3003, call("personal/manage", null, "unknown").get("errorCode").getAsInt());
    }

    private JsonObject call(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/1.0/" + path).openConnection();
        if (token != null) c.setRequestProperty("ACCESS-TOKEN", token);
        // Only a form makes the request a POST, since setDoOutput switches HttpURLConnection to
        // POST; without one the call is a GET, as for personal/manage.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws an IOException for an HTTP error status, so the error cases here
        // depend on the server reporting errorCode inside a success response.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream; it does not return 0 for a non-empty
            // buffer, so the loop stops only at the end.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
    }
}
