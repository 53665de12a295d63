package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Resultado de un envío del gestor de comunicaciones: medio, datos (informe y mensaje) y errores.
 */
public class InfoGestorCom extends HashMap {

  public InfoGestorCom() {
  }

  public InfoGestorCom(String medio) {
    put("MEDIO", medio);
  }

  /** Añade un dato a la lista DATOS; un null ocupa su posición. */
  public void addDatos(Object dato) {
    // Entries keep their order of addition. A null is stored like any other value, so later
    // positions do not shift.
    List datos = getDatos();
    if (datos == null) {
      datos = new ArrayList();
      put("DATOS", datos);
    }
    datos.add(dato);
  }

  /** Lista DATOS, o null si no se ha añadido ninguno. */
  public List getDatos() {
    return (List) get("DATOS");
  }

  public void addError(String codigo) {
    List errores = (List) get("ERRORES");
    if (errores == null) {
      errores = new ArrayList();
      put("ERRORES", errores);
    }
    errores.add(codigo);
  }

  /**
   * ERRORES is created only by addError here, so one call is enough to make this true.
   */
  public boolean existenErrores() {
    return containsKey("ERRORES");
  }

  public void limpiarDatos() {
    // After this, getDatos returns null until the next addDatos.
    remove("DATOS");
  }
}
