/*
 * Pins resource ids for the build: readR collects R.java's values by class and field, main
 * collects what the resource folders define, and the two meet on the R field name, which is the
 * resource name with dots turned to underscores. Only pairs found in both are written. Ids that
 * R.java holds but no file defines are first declared as items, so that they can be pinned too.
 * The result replaces values/public.xml, which readValues skips as input.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step: writes values/public.xml into a copy of res/, pinning every resource that res/ defines
 * to its value in the hand-kept R.java, and declaring every id that R.java holds. Resources that R.java
 * does not name are left to aapt.
 *
 * Usage: java build/GenPublic.java path/to/R.java path/to/res
 */
public class GenPublic {

    public static void main(String[] args) throws Exception {
        Map<String, Map<String, Integer>> r = readR(new File(args[0]));
        File res = new File(args[1]);
        Map<String, Map<String, String>> defined = new TreeMap<>();
        for (File dir : res.listFiles()) {
            if (!dir.isDirectory()) {
                continue;
            }
            // The type is the folder name before its first qualifier, so "drawable-xhdpi" gives
            // "drawable"; a name found under several qualifiers collapses to one entry.
            String type = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                if (type.equals("values")) {
                    readValues(f, defined);
                } else {
                    // Strips the extension and a nine-patch ".9" together, so "btn_bg.9.png" and
                    // "btn_bg.png" both give "btn_bg".
                    String name = f.getName().replaceAll("(\\.9)?\\.[^.]+$", "");
                    define(defined, type, name);
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // May already hold ids declared in values files; each R id that no resource defines is
        // declared as an item named by its own field name and also goes in here, so the next loop
        // pins it.
        Map<String, String> ids = defined.computeIfAbsent("id", k -> new LinkedHashMap<>());
        for (String id : r.getOrDefault("id", new TreeMap<>()).keySet()) {
            if (!ids.containsKey(id)) {
                out.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
                ids.put(id, id);
            }
        }
        // Types and names are both sorted, so the output is stable from run to run; a type that
        // R.java has no class for is skipped as a whole.
        for (Map.Entry<String, Map<String, String>> type : defined.entrySet()) {
            Map<String, Integer> values = r.get(type.getKey());
            if (values == null) {
                continue;
            }
            for (Map.Entry<String, String> name : type.getValue().entrySet()) {
                Integer value = values.get(name.getKey());
                if (value != null) {
                    // Prints the id as eight hex digits, e.g. 0x7f020001, with the name as written
                    // in the resources, dots kept.
                    out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n",
                            type.getKey(), name.getValue(), value));
                }
            }
        }
        out.append("</resources>\n");
        File values = new File(res, "values");
        values.mkdirs();
        try (PrintWriter w = new PrintWriter(new File(values, "public.xml"), "UTF-8")) {
            w.print(out);
        }
    }

    /** Type to (field name to value), from the nested classes of R.java; styleable is skipped. */
    static Map<String, Map<String, Integer>> readR(File file) throws Exception {
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        Pattern clazz = Pattern.compile("static final class (\\w+)");
        // Matches one declaration per line, in hex or decimal; array fields and declarations split
        // over lines do not match.
        Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        Map<String, Integer> current = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            Matcher c = clazz.matcher(line);
            if (c.find()) {
                // Fields before the first class line, and all of styleable's, find no current map
                // and are dropped.
                current = c.group(1).equals("styleable") ? null : r.computeIfAbsent(c.group(1), k -> new TreeMap<>());
                continue;
            }
            Matcher m = field.matcher(line);
            if (current != null && m.find()) {
                // Parsed as long and then cast, so a hex value above Integer.MAX_VALUE keeps its
                // 32 bits instead of failing; a repeated field keeps the last value.
                current.put(m.group(1), (int) Long.parseLong(m.group(2).replace("0x", ""), m.group(2).startsWith("0x") ? 16 : 10));
            }
        }
        return r;
    }

    /** Records the resources one values file defines, keyed by their R field name. */
    static void readValues(File file, Map<String, Map<String, String>> defined) throws Exception {
        // Skipping public.xml keeps an earlier output from feeding back in as definitions.
        if (!file.getName().endsWith(".xml") || file.getName().equals("public.xml")) {
            return;
        }
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) node;
            String tag = e.getTagName();
            String name = e.getAttribute("name");
            switch (tag) {
                case "item":
                    define(defined, e.getAttribute("type"), name);
                    break;
                case "string-array":
                case "integer-array":
                    define(defined, "array", name);
                    break;
                // The styleable itself is not recorded, only the attrs it declares, at any depth;
                // framework attrs named "android:..." belong to the platform and are left out.
                case "declare-styleable":
                    NodeList attrs = e.getElementsByTagName("attr");
                    for (int j = 0; j < attrs.getLength(); j++) {
                        String attr = ((Element) attrs.item(j)).getAttribute("name");
                        if (!attr.startsWith("android:")) {
                            define(defined, "attr", attr);
                        }
                    }
                    break;
                case "eat-comment":
                    break;
                default:
                    define(defined, tag, name);
            }
        }
    }

    /**
     * Keys each name by its R field form, so "Theme.Dark" becomes "Theme_Dark", and keeps the
     * written name for output; a repeated name leaves one entry.
     */
    static void define(Map<String, Map<String, String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name.replace('.', '_'), name);
    }
}
