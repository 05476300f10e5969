/*
 * Reads a whole file into memory through java.nio; the text form decodes those bytes with
 * TextUtil.decodeBytes.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads whole files.
 */
class FileUtils {

  static byte[] readBytes(String path) throws IOException {
    return Files.readAllBytes(Paths.get(path));
  }

  static String readText(String path) throws IOException {
    return TextUtil.decodeBytes(readBytes(path));
  }

}
