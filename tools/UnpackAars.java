import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Build step: Maven resolves AARs but puts none on a class path. For each AAR in args[0] this
 * unpacks the classes.jar inside it into args[1] (META-INF/*.kotlin_module kept, so kotlinc sees
 * top-level functions) and its res/ folder into args[0]/NAME/res, for aapt.
 */
public class UnpackAars {
  public static void main(String[] args) throws IOException {
    Path aars = Paths.get(args[0]), classes = Paths.get(args[1]);
    try (DirectoryStream<Path> list = Files.newDirectoryStream(aars, "*.aar")) {
      for (Path aar : list) {
        Path res = aars.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
          for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            if (e.getName().equals("classes.jar")) {
              unzip(new ZipInputStream(zip), classes);
            } else if (e.getName().startsWith("res/") && !e.isDirectory()) {
              write(zip, res.resolve(e.getName()));
            }
          }
        }
      }
    }
  }

  private static void unzip(ZipInputStream jar, Path to) throws IOException {
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      String name = e.getName();
      if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF")) continue;
      write(jar, to.resolve(name));
    }
  }

  private static void write(InputStream in, Path file) throws IOException {
    Files.createDirectories(file.getParent());
    Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
  }
}
