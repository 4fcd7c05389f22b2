package cn.calberia.commons.network.http;

import cn.calberia.commons.network.exception.IgnoreSSLException;
import cn.calberia.commons.network.utils.JacksonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * HTTP 客户端 over {@link HttpURLConnection}.
 */
public class ImHttpClient {

    /** Trusts every server certificate */
    private static final TrustManager[] TRUST_ALL = {new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }};

    /**
     * Sends the request.
     *
     * @param request 网络请求对象
     * @return 网络响应
     * @throws IOException        the exchange failed, or the status is 400 or more
     * @throws IgnoreSSLException trusting every server certificate could not be set up
     */
    public static ImResponse send(ImRequest request) throws IOException, IgnoreSSLException {
        String url = request.getUrl();
        byte[] body = null;
        if (request.inputData != null) {
            String data;
            if (request.inputData instanceof String) {
                data = (String) request.inputData;
            } else if (request.contentType == ImContentType.APPLICATION_JSON && !request.forceInUrlSendData) {
                data = JacksonUtil.toJSONString(request.inputData);
            } else {
                data = encode((Map<?, ?>) request.inputData);
            }
            if (request.forceInUrlSendData) {
                url += (url.contains("?") ? "&" : "?") + data;
            } else {
                body = data.getBytes(StandardCharsets.UTF_8);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(request.proxy);
        if (connection instanceof HttpsURLConnection && (request.ignoreSSLCertVerify || request.keyManagers != null)) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(request.keyManagers, request.ignoreSSLCertVerify ? TRUST_ALL : null, null);
                https.setSSLSocketFactory(context.getSocketFactory());
            } catch (GeneralSecurityException e) {
                throw new IgnoreSSLException("TLS could not be set up", e);
            }
            if (request.ignoreSSLCertVerify) {
                https.setHostnameVerifier((host, session) -> true);
            }
        }
        connection.setRequestMethod(request.getMethod().name());
        if (request.headers != null) {
            for (Map.Entry<String, ?> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        if (body != null) {
            if (connection.getRequestProperty("Content-Type") == null) {
                connection.setRequestProperty("Content-Type", request.contentType.mediaType + ";charset=UTF-8");
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        if (status >= 400) {
            connection.disconnect();
            throw new IOException("HTTP status " + status + " from " + url);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                content.write(buffer, 0, n);
            }
        }
        return new ImResponse(content.toByteArray(), charset(connection.getContentType()));
    }

    private static String encode(Map<?, ?> data) throws IOException {
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return encoded.toString();
    }

    /** The charset named by the Content-Type, UTF-8 by default */
    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String parameter : contentType.split(";")) {
                String[] pair = parameter.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return Charset.forName(pair[1].replace("\"", "").trim());
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
