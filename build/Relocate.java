// Build step: the Kotlin compiler plugins (android-extensions, parcelize) are published for the shaded compiler
// (org.jetbrains.kotlin.com.intellij.*); kotlin-maven-plugin runs the plain compiler (com.intellij.*).
// Rewrites the plugin jar's class references so the plain compiler can load it.
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Relocate {
    public static void main(String[] args) throws IOException {
        String from = "org/jetbrains/kotlin/com/intellij/", to = "com/intellij/";
        Remapper remapper = new Remapper() {
            @Override public String map(String name) { return name.startsWith(from) ? to + name.substring(from.length()) : name; }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
            }
        }
    }
}
