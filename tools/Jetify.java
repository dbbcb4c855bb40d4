// Jetifier step for the one AAR still built against the support library (dagger-android-support 2.23.2): rewrites
// the support class names in the constant pool of each class file under the given directory to their AndroidX names.
// usage: java tools/Jetify.java <classes dir>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;

public class Jetify {
  static final String[][] MAP = {
    {"android/support/v4/app/DialogFragment", "androidx/fragment/app/DialogFragment"},
    {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},   // also FragmentActivity
    {"android/support/v7/app/", "androidx/appcompat/app/"},
    {"android/support/annotation/", "androidx/annotation/"},
  };

  public static void main(String[] args) throws IOException {
    // try-with-resources closes the directory handles held by the walk.
    try (var files = Files.walk(Paths.get(args[0]))) {
      // The stream's iterator is turned into an Iterable so that a plain loop can call rewrite,
      // whose IOException a lambda could not throw.
      for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) rewrite(p);
    }
  }

  static void rewrite(Path p) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(p)));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Magic, minor and major version pass through unchanged; DataInput reads big-endian, as class
    // files are stored.
    out.writeInt(in.readInt()); out.writeShort(in.readUnsignedShort()); out.writeShort(in.readUnsignedShort());
    int n = in.readUnsignedShort(); out.writeShort(n);
    boolean changed = false;
    // Pool slots run from 1 to n-1, so a count of 10 gives nine slots.
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte(); out.writeByte(tag);
      switch (tag) {
        case 1: {  // Utf8 (the names are ASCII, so modified UTF-8 and UTF-8 agree)
          byte[] b = new byte[in.readUnsignedShort()]; in.readFully(b);
          String s = new String(b, StandardCharsets.UTF_8), t = s;
          // Substrings also match inside descriptors, so Landroid/support/v4/app/Fragment; becomes
          // Landroidx/fragment/app/Fragment;. No new name is longer than its old one, so the
          // length still fits in two bytes.
          for (String[] m : MAP) t = t.replace(m[0], m[1]);
          changed |= !t.equals(s);
          b = t.getBytes(StandardCharsets.UTF_8); out.writeShort(b.length); out.write(b); break;
        }
        case 5: case 6: out.writeLong(in.readLong()); i++; break;         // Long, Double take two slots
        // The other tags are copied by their payload size in the class-file format: four bytes, a
        // kind byte plus an index, or a two-byte index.
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        default: out.writeShort(in.readUnsignedShort());                 // Class, String, MethodType, Module, Package
      }
    }
    if (!changed) return;
    // Everything after the pool refers to constants by index, not by byte offset, so it is copied
    // verbatim even after Utf8 lengths change.
    in.transferTo(out);
    Files.write(p, bytes.toByteArray());
  }
}
