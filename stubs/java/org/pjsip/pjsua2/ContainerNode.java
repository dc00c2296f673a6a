/* Stand-in for pjsua2's ContainerNode: a JSON object (values read by name) or array (read in order). */
package org.pjsip.pjsua2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class ContainerNode {
    private final JsonElement node;
    /** Arrays: index of the next element to read; objects: one past the last element read. */
    private int next;

    ContainerNode(JsonElement node) {
        this.node = node;
    }

    public boolean hasUnread() {
        int size = node.isJsonArray() ? node.getAsJsonArray().size() : node.getAsJsonObject().size();
        return next < size;
    }

    private JsonElement read(String name) throws Exception {
        if (node.isJsonArray()) {
            JsonArray array = node.getAsJsonArray();
            if (next >= array.size()) {
                throw new Exception("ContainerNode: no unread element for '" + name + "'");
            }
            return array.get(next++);
        }
        int i = 0;
        for (Map.Entry<String, JsonElement> e : node.getAsJsonObject().entrySet()) {
            i++;
            if (e.getKey().equals(name)) {
                next = Math.max(next, i);
                return e.getValue();
            }
        }
        throw new Exception("ContainerNode: '" + name + "' not found");
    }

    private JsonPrimitive readValue(String name) throws Exception {
        JsonElement e = read(name);
        if (!e.isJsonPrimitive()) {
            throw new Exception("ContainerNode: '" + name + "' is not a value");
        }
        return e.getAsJsonPrimitive();
    }

    public ContainerNode readContainer(String name) throws Exception {
        JsonElement e = read(name);
        if (!e.isJsonObject()) {
            throw new Exception("ContainerNode: '" + name + "' is not a container");
        }
        return new ContainerNode(e);
    }

    public ContainerNode readArray(String name) throws Exception {
        JsonElement e = read(name);
        if (!e.isJsonArray()) {
            throw new Exception("ContainerNode: '" + name + "' is not an array");
        }
        return new ContainerNode(e);
    }

    public String readString(String name) throws Exception {
        return readValue(name).getAsString();
    }

    public int readInt(String name) throws Exception {
        JsonPrimitive p = readValue(name);
        if (!p.isNumber()) {
            throw new Exception("ContainerNode: '" + name + "' is not a number");
        }
        return p.getAsInt();
    }

    public boolean readBool(String name) throws Exception {
        JsonPrimitive p = readValue(name);
        if (!p.isBoolean()) {
            throw new Exception("ContainerNode: '" + name + "' is not a boolean");
        }
        return p.getAsBoolean();
    }

    public StringVector readStringVector(String name) throws Exception {
        ContainerNode array = readArray(name);
        StringVector v = new StringVector();
        while (array.hasUnread()) {
            v.add(array.readString(name));
        }
        return v;
    }

    private void write(String name, JsonElement value) {
        if (node.isJsonArray()) {
            node.getAsJsonArray().add(value);
        } else {
            node.getAsJsonObject().add(name, value);
        }
    }

    public ContainerNode writeNewContainer(String name) throws Exception {
        JsonObject o = new JsonObject();
        write(name, o);
        return new ContainerNode(o);
    }

    public ContainerNode writeNewArray(String name) throws Exception {
        JsonArray a = new JsonArray();
        write(name, a);
        return new ContainerNode(a);
    }

    public void writeString(String name, String value) throws Exception {
        // A null value is stored here as an empty string, whereas the SWIG-generated pjsua2
        // binding rejects a null String with a NullPointerException.
        write(name, new JsonPrimitive(value == null ? "" : value));
    }

    public void writeInt(String name, int value) throws Exception {
        write(name, new JsonPrimitive(value));
    }

    public void writeBool(String name, boolean value) throws Exception {
        write(name, new JsonPrimitive(value));
    }

    public void writeStringVector(String name, StringVector value) throws Exception {
        ContainerNode array = writeNewArray(name);
        for (String s : value) {
            array.writeString(name, s);
        }
    }
}
