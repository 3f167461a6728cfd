package zzscratch;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.crypto.*;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import org.junit.Test;
import standin.*;
import standin.appli.ActivityData;
import standin.device.DeviceApiHost;
import standin.support.HealthSupport;

public class HostsProbeServer2Test {
    static String KEY = "0123456789abcdef";
    static String[] call(String method, String url, Map<String,String> headers, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        for (Map.Entry<String,String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        if (body != null) { c.setDoOutput(true); c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8)); }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return new String[] {String.valueOf(code), text};
    }
    static byte[] aes(int mode, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding"); c.init(mode, new SecretKeySpec(KEY.getBytes(), "AES")); return c.doFinal(in);
    }
    static String sign(String date, String url, String body) throws Exception {
        String text = "POST&" + URLEncoder.encode(date, "UTF-8") + "&" + URLEncoder.encode(url, "UTF-8") + "&" + URLEncoder.encode(body, "UTF-8");
        Mac mac = Mac.getInstance("HmacSHA1"); mac.init(new SecretKeySpec(KEY.getBytes(), "HmacSHA1"));
        StringBuilder hex = new StringBuilder(); for (byte b : mac.doFinal(text.getBytes())) hex.append(String.format("%02x", b & 0xff));
        return URLEncoder.encode(Base64.getEncoder().encodeToString(hex.toString().getBytes()), "UTF-8");
    }
    static String[] signed(String url, String emd, String json) throws Exception {
        String body = "data=" + URLEncoder.encode(json, "UTF-8");
        String date = "Mon, 14 Dec 2026 10:00:00 GMT";
        Map<String,String> h = new HashMap<>();
        h.put("Date", date); h.put("Content-Type", "application/x-www-form-urlencoded");
        h.put("Authorization", "Appli :" + emd + ":" + sign(date, url, body));
        return call("POST", url, h, body);
    }
    @Test
    public void probe() throws Exception {
        StandIns.start(); StandIns.reset();
        Store store = StandIns.store();
        Store.User u = store.addUser("u1", "p1"); Store.User u2 = store.addUser("u2", "p2");
        Map<String,String> saf = new HashMap<>(); saf.put("Authorization", "SAF :");
        Store.Token t = store.issueToken(u);
        String acs = Base64.getMimeEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, ("oauth_token=" + t.token + "&oauth_token_secret=x").getBytes()));
        System.out.println("P0 " + Arrays.toString(call("POST", "https://token-api.example/api/get_emd_token", saf, "acs_token=" + URLEncoder.encode(acs, "UTF-8"))));
        store.setClientApiToken(KEY);
        saf.put("Authorization", "SAF app:" + KEY);
        String[] r = call("POST", "https://token-api.example/api/get_emd_token", saf, "acs_token=" + URLEncoder.encode(acs, "UTF-8"));
        System.out.println("P1 " + Arrays.toString(r));
        String emdT = new com.fasterxml.jackson.databind.ObjectMapper().readTree(r[1]).get("emd_t").asText();
        String plain = new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(emdT)));
        System.out.println("P2 " + plain);
        String emd = plain.split("&")[0].split("=")[1];
        String secret = plain.split("&")[1].split("=")[1];
        System.out.println("P3 " + Arrays.toString(signed("https://api.service.example/appli/gprappliwriting", emd,
            "{\"arraydata\":[{\"data\":{\"operation\":\"R\",\"category\":\"stepsterminal\",\"details\":{\"appli_identification_id\":\"\",\"terminal_div\":1,\"terminal_info\":\"Android\",\"step\":8123,\"measuredate\":\"2026-12-14\",\"option_div\":0,\"process_type\":1}}}]}")));
        System.out.println("P4 " + Arrays.toString(signed("https://reference-server.example/appli/gpapplireference", emd,
            "{\"category\":\"gpsstepsterminal\",\"measuredate_from\":\"2026-12-01\",\"measuredate_to\":\"2026-12-15\",\"appli_identification_id\":\"\",\"terminal_div\":1}")));
        System.out.println("P5 " + Arrays.toString(signed("https://api.service.example/appli/gpapplireference", emd, "{\"category\":\"vdsteps\"}")));
        System.out.println("P6 bad sig " + Arrays.toString(signed("https://api.service.example/appli/gpapplireference", emd + "x", "{\"category\":\"vdsteps\"}")));
        Map<String,String> js = new HashMap<>(); js.put("Content-Type", "application/json");
        System.out.println("P7 " + Arrays.toString(call("POST", "https://device-api.example/api/device/regist", js, "{\"emd_token\":\"" + emd + "\",\"platform_type_id\":\"2\",\"device_type\":\"Android 15\",\"device_key\":\"uuid-1\",\"device_token\":\"fcm-1\"}")));
        System.out.println("P8 " + DeviceApiHost.registrations(store, u));
        System.out.println("P9 " + Arrays.toString(call("POST", "https://device-api.example/api/device/delete", js, "{\"emd_token\":\"" + emd + "\",\"device_key\":\"uuid-1\"}")) + DeviceApiHost.registrations(store, u));
        HealthSupport hs = HealthSupport.of(store);
        HealthSupport.Program p = hs.putProgram("ACME", "Acme", "1"); p.url = "https://partner.service.example/x"; p.displayName = "Go";
        hs.join(u2, "ACME");
        Map<String,String> none = new HashMap<>();
        String consent = call("GET", "https://api.consent-service.example/api/res_url?code=" + p.hashedKey + "&type=1", none, null)[1];
        System.out.println("P10 " + consent);
        Map<String,String> x = new HashMap<>(); x.put("x-emd-token", emd);
        System.out.println("P11 " + call("GET", "https://api.consent-service.example/consent/" + p.hashedKey + "/join", x, null)[1]);
        System.out.println("P12 " + Arrays.toString(call("POST", "https://api.consent-service.example/consent/" + p.hashedKey + "/register", none, "emd_token=" + emd)));
        Map<String,String> ak = new HashMap<>(); ak.put("x-api-key", "k");
        String info = call("GET", "https://www.rest.wm4b-api.jp/user/information?app_key=a&emd_token=" + emd + "&auth_app_code=", ak, null)[1];
        System.out.println("P13 " + info);
        String uuid = new com.fasterxml.jackson.databind.ObjectMapper().readTree(info).get("results").get("data").get(0).get("uuid").asText();
        System.out.println("P14 " + Arrays.toString(call("GET", "https://api.wm4b-web.jp/api/company_service?code=" + p.hashedKey + ",&emd_token=" + emd + "&emd_appcode=", none, null)));
        System.out.println("P15 " + Arrays.toString(call("GET", "https://api.wm4b-web.jp/api/user_entry?code=" + p.hashedKey + "&uuid=" + uuid + "&emd_token=" + emd + "&emd_appcode=", none, null)));
        System.out.println("P16 " + Arrays.toString(call("GET", "https://api.health-ranking.example/api/step_ranking?code=" + p.hashedKey + "&uuid=" + uuid + "&emd_token=" + emd + "&emd_appcode=", none, null)));
        System.out.println("P17 " + Arrays.toString(call("GET", "https://api.sleep-service.example/api/sleep_content?code=" + p.hashedKey + "&uuid=" + uuid + "&emd_token=" + emd + "&emd_appcode=", none, null)));
        System.out.println("P18 " + Arrays.toString(signed("https://api.service.example/appli/reissuetoken", emd, "{\n    \"secret_key\": \"" + secret + "\"\n}")));
        System.out.println("P19 old token now " + Arrays.toString(call("POST", "https://device-api.example/api/device/delete", js, "{\"emd_token\":\"" + emd + "\",\"device_key\":\"uuid-1\"}")));
        StandIns.stop();
    }
}
