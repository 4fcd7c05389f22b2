package cn.calberia.imhttp.configuration;

import java.io.Serializable;

/**
 * 双证书配置, held in the configuration's map and copied with it
 */
public class ImCertificateConfig implements Serializable {
}
