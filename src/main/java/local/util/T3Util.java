package local.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Almacén de ficheros con raíces con nombre: la raíz R es la carpeta de la propiedad t3.R.
 */
public final class T3Util {

  private T3Util() {
  }

  /** Fichero de la ruta dentro de la raíz. */
  public static File getFichero(String raiz, String ruta) {
    // The root is the folder in system property t3.<raiz>. If that property is unset, the parent
    // is null and the file resolves from ruta alone.
    return new File(System.getProperty("t3." + raiz), ruta);
  }

  /** Propiedades del fichero, o null si no existe. */
  public static Properties getPropiedades(String raiz, String ruta) throws IOException {
    File f = getFichero(raiz, ruta);
    // A directory at the path also counts as missing and returns null. Properties.load reads the
    // stream as ISO-8859-1.
    if (!f.isFile()) return null;
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(f)) {
      p.load(in);
    }
    return p;
  }

  public static boolean existeFichero(String raiz, String ruta) {
    return getFichero(raiz, ruta).isFile();
  }

  public static boolean borraFichero(String raiz, String ruta) {
    // Returns false when the file does not exist or could not be deleted.
    return getFichero(raiz, ruta).delete();
  }
}
