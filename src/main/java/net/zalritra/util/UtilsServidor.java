package net.zalritra.util;

import java.util.List;

import net.interfaces.InterfaceInfoProceso;
import net.util.comunes.UtilesReglas;

/**
 * Utilidades del servidor para listas y mensajes de pantalla.
 */
public final class UtilsServidor {

  /** Máximo de valores de una lista IN en Oracle. */
  static final int MAX_VALORES_IN = 1000;

  private UtilsServidor() {
  }

  /** Valores separados por comas: a,b,c ("" para null). */
  public static String arrayList2csv(List lista) {
    StringBuilder sb = new StringBuilder();
    // A null list gives the empty string instead of failing.
    for (int i = 0; lista != null && i < lista.size(); i++) {
      if (i > 0) sb.append(',');
      sb.append(lista.get(i));
    }
    return sb.toString();
  }

  /**
   * Fragmento " IN (a,b)"; pasados 1000 valores sigue con " OR campo IN (...)" por cada bloque.
   */
  public static String arrayList2orIncsv(List lista, String campo) {
    StringBuilder sb = new StringBuilder(" IN (");
    for (int i = 0; i < lista.size(); i++) {
      // Every 1000th value closes the block and opens another on the same column. 2500 values give
      // IN lists of 1000, 1000 and 500.
      if (i > 0) sb.append(i % MAX_VALORES_IN == 0 ? ") OR " + campo + " IN (" : ",");
      sb.append(lista.get(i));
    }
    return sb.append(')').toString();
  }

  /** Valores no nulos de la clave en cada mapa de la lista. */
  public static List listaMapasToLista(List mapas, String clave) {
    return UtilesReglas.getCampoTablaHija(mapas, clave);
  }

  /** Código de pantalla del error: los textos de pantalla viven en el cliente. */
  public static String getErrorPantalla(String codigo, InterfaceInfoProceso ip, Object parametros) {
    // The code itself is returned; ip and parametros do not change the result.
    return codigo;
  }
}
