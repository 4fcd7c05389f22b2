package cn.calberia.commons.network.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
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
     * @return its members, a nested value as its JSON text; null for JSON null
     * @throws JsonProcessingException not JSON, or not an object
     */
    public static Map<String, String> toMap(String json) throws JsonProcessingException {
        JsonNode tree = MAPPER.readTree(json);
        if (tree.isNull()) {
            return null;
        }
        if (!tree.isObject()) {
            throw new JsonMappingException(null, "not a JSON object: " + json);
        }
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> fields = tree.fields();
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
