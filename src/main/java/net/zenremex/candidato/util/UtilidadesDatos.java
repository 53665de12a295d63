package net.zenremex.candidato.util;

import java.util.List;

/**
 * Utilidades de datos del subsistema de candidatos.
 */
public final class UtilidadesDatos {

  private static final UtilidadesDatos INSTANCIA = new UtilidadesDatos();

  private UtilidadesDatos() {
  }

  public static UtilidadesDatos getInstancia() {
    return INSTANCIA;
  }

  /** Lista de cadenas como literales SQL separados por comas: 'a','b'. */
  public String stringList2String(List lista) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < lista.size(); i++) {
      if (i > 0) sb.append(',');
      // Quotes are doubled so each value stays one literal: O'Neil becomes 'O''Neil'. A null
      // element becomes 'null'.
      sb.append('\'').append(String.valueOf(lista.get(i)).replace("'", "''")).append('\'');
    }
    return sb.toString();
  }
}
