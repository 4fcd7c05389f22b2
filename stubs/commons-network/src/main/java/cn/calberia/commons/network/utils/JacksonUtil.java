package cn.calberia.commons.network.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * JSON 工具 over Jackson; Jackson's exceptions pass through.
 */
public class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJSONString(Object object) throws JsonProcessingException {
        return MAPPER.writeValueAsString(object);
    }

    /**
     * @param json a JSON object
     * @return its members, a nested value as its JSON text
     * @throws JsonProcessingException not JSON
     */
    public static Map<String, String> toMap(String json) throws JsonProcessingException {
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> fields = MAPPER.readTree(json).fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            JsonNode value = field.getValue();
            map.put(field.getKey(), value.isValueNode() ? value.asText() : value.toString());
        }
        return map;
    }

    public static <T> T toJavaObject(String json, Class<T> clazz) throws JsonProcessingException {
        return MAPPER.readValue(json, clazz);
    }
}
