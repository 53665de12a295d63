package net.util.comunes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utilidades sobre las tablas hijas (listas de mapas) de las reglas.
 */
public final class UtilesReglas {

  private UtilesReglas() {
  }

  /** Valores del campo en cada mapa de la lista. */
  public static List getCampoTablaHija(List tabla, String campo) {
    // A null table gives an empty list. Null values are skipped, so the result can be shorter than
    // the table and positions need not match. Every row must be a Map.
    List valores = new ArrayList();
    if (tabla == null) return valores;
    for (int i = 0; i < tabla.size(); i++) {
      Object valor = ((Map) tabla.get(i)).get(campo);
      if (valor != null) valores.add(valor);
    }
    return valores;
  }
}
