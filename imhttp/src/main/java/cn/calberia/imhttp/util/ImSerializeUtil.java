package cn.calberia.imhttp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化工具
 */
public class ImSerializeUtil {

    /**
     * 深度克隆: a deep copy through Java serialization
     *
     * @param object 可序列化对象
     * @return 克隆对象
     * @throws IllegalArgumentException the object can't be serialized
     */
    public static Object clone(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("Object can't be serialized", e);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Object can't be deserialized", e);
        }
    }
}
