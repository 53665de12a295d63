package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Datos de una persona física y los errores de datos de su consulta.
 */
public class InfoPfs extends HashMap {

  /**
   * Held outside the map, so map copies and equals ignore them.
   */
  List errores = new ArrayList();

  public void addError(String codigo) {
    errores.add(codigo);
  }

  public List getErrores() {
    return errores;
  }

  /** true si la persona es confidencial (CAM_CCAA_PFS_IND_CONF = "S"). */
  public boolean getConfidencialidad() {
    // Only an exact "S" counts. A lowercase "s", any other value or a missing key gives false.
    return "S".equals(get("CAM_CCAA_PFS_IND_CONF"));
  }
}
