// Writes the R class of every unpacked AAR package, run by the build as `java LibraryR.java`.
// Each library's R holds only the symbols of that library's own R.txt, with the values aapt gave
// them in the app's R.txt (a symbol the app's table lacks gets 0). This replaces aapt's
// --extra-packages, which would copy the whole table into every package.
// Arguments: <app R.txt> <folder of unpacked AARs> <output source folder> <app package>

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class LibraryR {

    public static void main(String[] args) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) {
                values.put(p[1] + " " + p[2], p[3]);
            }
        }
        Path out = Paths.get(args[2]);
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        // package -> type -> symbol names
        Map<String, Map<String, TreeSet<String>>> packages = new TreeMap<>();
        Map<String, String> kinds = new HashMap<>();
        try (Stream<Path> dirs = Files.list(Paths.get(args[1]))) {
            for (Path dir : (Iterable<Path>) dirs::iterator) {
                Path symbols = dir.resolve("R.txt");
                Path manifest = dir.resolve("AndroidManifest.xml");
                if (!Files.isRegularFile(symbols) || !Files.isRegularFile(manifest)) {
                    continue;
                }
                Matcher m = pkg.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
                if (!m.find() || m.group(1).equals(args[3])) {
                    continue;
                }
                Map<String, TreeSet<String>> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
                List<String> lines = Files.readAllLines(symbols, StandardCharsets.UTF_8);
                for (String line : lines) {
                    String[] p = line.split(" ", 4);
                    if (p.length == 4) {
                        types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
                        kinds.put(p[1] + " " + p[2], p[0]);
                    }
                }
            }
        }
        for (Map.Entry<String, Map<String, TreeSet<String>>> e : packages.entrySet()) {
            StringBuilder java = new StringBuilder();
            java.append("package ").append(e.getKey()).append(";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> t : e.getValue().entrySet()) {
                java.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String name : t.getValue()) {
                    String key = t.getKey() + " " + name;
                    boolean array = kinds.get(key).equals("int[]");
                    String value = values.get(key);
                    if (value == null) {
                        value = array ? "{ }" : "0";
                    }
                    java.append("    public static final ").append(array ? "int[] " : "int ")
                            .append(name).append(" = ").append(value).append(";\n");
                }
                java.append("  }\n");
            }
            java.append("}\n");
            Path file = out.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.write(file, java.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("LibraryR: " + packages.size() + " library R classes");
    }
}
