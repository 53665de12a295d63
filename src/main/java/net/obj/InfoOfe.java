package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Datos de una oferta y los errores de datos de su consulta.
 */
public class InfoOfe extends HashMap {

  /**
   * The errors live in a field, not in the map. putAll, equals and copies of the map do not carry
   * them.
   */
  List errores = new ArrayList();

  public void addError(String codigo) {
    errores.add(codigo);
  }

  public List getErrores() {
    return errores;
  }
}
