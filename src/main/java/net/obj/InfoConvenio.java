package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Datos de un convenio con sus listas de agencias, direcciones de agencias y centros de trabajo.
 */
public class InfoConvenio extends HashMap {

  public List getAgenciasConvenio() {
    return lista("AGENCIAS");
  }

  public List getDireccionAgenciasConvenio() {
    return lista("DIRECCIONES_AGENCIAS");
  }

  public List getAgnCentrosTrabajo() {
    return lista("CENTROS_TRABAJO");
  }

  /**
   * The list is created and stored on first access. Callers can therefore addAll into the returned
   * list and the map keeps the rows.
   */
  private List lista(String clave) {
    List l = (List) get(clave);
    if (l == null) {
      l = new ArrayList();
      put(clave, l);
    }
    return l;
  }
}
