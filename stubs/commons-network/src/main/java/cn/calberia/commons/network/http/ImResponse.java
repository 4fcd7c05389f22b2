package cn.calberia.commons.network.http;

import java.nio.charset.Charset;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * 网络响应: the body as it came, decoded with the response's charset.
 */
public class ImResponse {

    private final byte[] content;
    private final Charset charset;

    ImResponse(byte[] content, Charset charset) {
        this.content = content;
        this.charset = charset;
    }

    public String getStringContent() {
        return new String(content, charset);
    }

    public byte[] getBytesContent() {
        return content;
    }
}
