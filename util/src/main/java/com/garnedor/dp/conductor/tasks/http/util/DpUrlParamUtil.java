/*
 * Rewrites a URL so that selected query parameters are encrypted. The String overload of
 * encryptParameters runs the pipeline: parseUrlParameters splits the query into a map, the Map
 * overload replaces each listed value with DpEncryptUtil.encrypt output, and
 * buildUrlWithEncryptedParams reassembles scheme, host, port, path and the new query. Parsing and
 * rebuilding catch their own exceptions, log them, and fall back to an empty map or the original
 * URL.
 */
package com.garnedor.dp.conductor.tasks.http.util;

import com.garnedor.dp.conductor.tasks.http.DpHttpTask;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * URL参数工具类
 * 该类提供了解析、加密URL参数以及构建新URL的功能。
 */
public class DpUrlParamUtil {
    /**
     * Entries are logged under the DpHttpTask logger name, not this class's.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DpHttpTask.class);

    /**
     * 解析URL中的参数。
     *
     * @param url 需要解析的URL
     * @return 包含URL参数的Map，键为参数名，值为参数值
     */
    public static Map<String, Object> parseUrlParameters(String url) {
        Map<String, Object> parameters = new HashMap<>();
        try {
            URL urlObj = new URL(url);
            // Values are URL-decoded below, so buildUrlWithEncryptedParams encodes them only once;
            // keys are kept as they appear in the URL.
            String query = urlObj.getQuery();

            // 如果查询字符串不为空，则解析参数
            if (query != null && !query.isEmpty()) {
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    // Pairs without "=", such as a bare "debug", are dropped and so are missing
                    // from the rebuilt URL.
                    if (pair.contains("=")) {
                        String[] keyValue = pair.split("=", 2);
                        // A repeated key keeps only its last value, since later puts overwrite
                        // earlier ones.
                        String key = keyValue[0];
                        String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";

                        // 将参数添加到Map中
                        parameters.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            // 记录错误日志
            LOGGER.error("Error parsing URL parameters", e);
        }

        return parameters;
    }

    /**
     * 加密给定的URL参数。
     *
     * @param input   包含加密参数信息的输入对象
     * @param parameters 原始URL参数
     * @return 加密后的URL参数
     */
    public static Map<String, Object> encryptParameters(DpHttpTask.Input input, Map<String, Object> parameters) {
        // 复制原始参数的Map
        Map<String, Object> encryptedParams = new HashMap<>(parameters);
        Set<String> queryEncryptParam = input.getQueryEncryptParam();

        // 如果没有需要加密的参数，则直接返回原始参数
        if (queryEncryptParam == null) {
            return encryptedParams;
        }

        // 遍历需要加密的参数，进行加密
        for (String key : queryEncryptParam) {
            // Listed names that do not occur in the query are skipped; values are cast to String,
            // matching what parseUrlParameters stores.
            if (encryptedParams.containsKey(key)) {
                String value = (String) encryptedParams.get(key);
                // Without a complete encrypt key on the input, encrypt returns the value unchanged
                // and the plain value stays in the URL.
                String encryptedValue = DpEncryptUtil.encrypt(input, value);

                // 将加密后的参数值更新到Map中
                encryptedParams.put(key, encryptedValue);
            }
        }

        return encryptedParams;
    }

    /**
     * 使用加密后的参数构建新的URL。
     *
     * @param originalUrl 原始URL
     * @param encryptedParams 加密后的URL参数
     * @return 包含加密参数的新URL
     */
    public static String buildUrlWithEncryptedParams(String originalUrl, Map<String, Object> encryptedParams) {
        try {
            URL urlObj = new URL(originalUrl);
            StringBuilder queryBuilder = new StringBuilder();

            // 遍历加密后的参数，构建新的查询字符串
            for (Map.Entry<String, Object> entry : encryptedParams.entrySet()) {
                // A separator precedes every pair except the first; pairs follow HashMap iteration
                // order, which need not match the original query order.
                if (queryBuilder.length() != 0) {
                    queryBuilder.append("&");
                }
                String key = entry.getKey();
                // A null value makes toString throw, and the catch then returns the original URL.
                String value = entry.getValue().toString();

                // 对参数值进行URL编码
                String encodedValue = URLEncoder.encode(value, "UTF-8");
                // Only values are encoded, keys are written as they are; URLEncoder turns a space
                // into "+" and "/" into "%2F".
                queryBuilder.append(key).append("=").append(encodedValue);
            }

            // 获取原始URL的路径和协议信息
            String path = urlObj.getPath();
            // Only scheme, host, port and path are carried over, so any user info or fragment of
            // the original URL is lost.
            String protocol = urlObj.getProtocol();
            String host = urlObj.getHost();
            int port = urlObj.getPort();

            // 构建新的URL
            StringBuilder newUrl = new StringBuilder();
            newUrl.append(protocol).append("://").append(host);

            // getPort gives -1 when the URL has no port; the protocol's default port is also left out.
            if (port > 0 && port != urlObj.getDefaultPort()) {
                // For example, port 8080 on http is kept, while port 443 on https is left out as
                // the default.
                newUrl.append(":").append(port);
            }
            newUrl.append(path);

            // 如果查询字符串不为空，则添加到新URL中
            if (queryBuilder.length() != 0) {
                // An empty parameter map leaves no "?" on the URL.
                newUrl.append("?").append(queryBuilder.toString());
            }
            return newUrl.toString();
        } catch (Exception e) {
            // 记录错误日志
            LOGGER.error("Error building URL with encrypted parameters", e);
            // 发生异常时返回原始URL
            return originalUrl;
        }
    }

    /**
     * 加密URL中的参数并构建新的URL。
     *
     * @param input 包含加密参数信息的输入对象
     * @param url   需要加密的原始URL
     * @return 加密后的新URL
     */
    public static String encryptParameters(DpHttpTask.Input input, String url) {
        // 如果没有需要加密的参数，则直接返回原始URL
        if (input.getQueryEncryptParam() == null) {
            // A null set skips all work; an empty set still rebuilds the URL, which re-encodes
            // values and may reorder parameters.
            return url;
        }
        // 解析原始URL中的参数
        Map<String, Object> parameters = parseUrlParameters(url);
        // 只输出参数名，避免泄露待加密的明文值
        System.out.println("原始参数: " + parameters.keySet());

        // 加密解析出的参数
        Map<String, Object> encryptedParams = encryptParameters(input, parameters);
        System.out.println("加密后的参数: " + encryptedParams);

        // 使用加密后的参数构建新的URL
        String newUrl = buildUrlWithEncryptedParams(url, encryptedParams);
        System.out.println("新的 URL: " + newUrl);
        return newUrl;
    }
}
