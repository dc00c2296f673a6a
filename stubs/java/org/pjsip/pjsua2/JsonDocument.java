/* Stand-in for pjsua2's JsonDocument: a JSON file whose root is one object (Gson tree). */
package org.pjsip.pjsua2;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JsonDocument {
    private JsonObject tree = new JsonObject();
    private ContainerNode root = new ContainerNode(tree);

    public void loadFile(String filename) throws Exception {
        JsonElement e;
        try (Reader r = Files.newBufferedReader(Paths.get(filename), StandardCharsets.UTF_8)) {
            e = JsonParser.parseReader(r);
        }
        if (!e.isJsonObject()) {
            throw new Exception("JsonDocument: " + filename + " does not hold a JSON object");
        }
        tree = e.getAsJsonObject();
        root = new ContainerNode(tree);
    }

    public void saveFile(String filename) throws Exception {
        try (Writer w = Files.newBufferedWriter(Paths.get(filename), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(tree, w);
        }
    }

    public ContainerNode getRootContainer() {
        return root;
    }

    public void writeObject(PersistentObject obj) throws Exception {
        obj.writeObject(root);
    }

    public ContainerNode writeNewContainer(String name) throws Exception {
        return root.writeNewContainer(name);
    }

    public ContainerNode writeNewArray(String name) throws Exception {
        return root.writeNewArray(name);
    }

    /**
     * This does nothing here, whereas in pjsua2's Java binding delete frees the native document.
     */
    public void delete() {
    }
}
