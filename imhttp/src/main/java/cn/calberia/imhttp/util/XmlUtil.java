package cn.calberia.imhttp.util;

import cn.calberia.commons.network.utils.DocumentUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML 工具
 */
public class XmlUtil {

    /**
     * XML 转 JSON: the root element's local name maps to its content. An element with child elements
     * becomes a JSONObject of them, a name repeated among siblings a JSONArray; one with only text
     * becomes that text. Attributes and namespace declarations are left out.
     *
     * @param xml XML 文本
     * @return JSON 对象
     * @throws Exception 非 XML
     */
    public static JSONObject toJSON(String xml) throws Exception {
        Element root = DocumentUtil.parseDocument(xml).getDocumentElement();
        JSONObject json = new JSONObject();
        json.put(root.getLocalName(), content(root));
        return json;
    }

    private static Object content(Element element) {
        JSONObject children = new JSONObject();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String name = node.getLocalName();
            Object value = content((Element) node);
            Object present = children.get(name);
            if (present == null) {
                children.put(name, value);
            } else if (present instanceof JSONArray) {
                ((JSONArray) present).add(value);
            } else {
                JSONArray array = new JSONArray();
                array.add(present);
                array.add(value);
                children.put(name, array);
            }
        }
        return children.isEmpty() ? element.getTextContent() : children;
    }
}
