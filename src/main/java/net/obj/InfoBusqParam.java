package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Búsqueda parametrizada con la lista de sus resultados.
 */
public class InfoBusqParam extends HashMap {

  /** Mapas (PER_COD) de los resultados de la búsqueda. */
  public List getResultadosBusquedasParam() {
    // With no RESULTADOS entry, each call returns a new empty list that is not stored. Anything
    // added to it is lost.
    List l = (List) get("RESULTADOS");
    return l == null ? new ArrayList() : l;
  }
}
