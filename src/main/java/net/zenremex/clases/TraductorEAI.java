package net.zenremex.clases;

import java.util.ArrayList;
import java.util.List;

/**
 * Traduce los errores de datos de otros subsistemas a códigos de pantalla.
 */
public final class TraductorEAI {

  private static final TraductorEAI INSTANCIA = new TraductorEAI();

  private TraductorEAI() {
  }

  public static TraductorEAI getInstancia() {
    return INSTANCIA;
  }

  /** Los textos de pantalla viven en el cliente: el código de pantalla es el propio código. */
  public List traduceListaErroresDatosAReglas(List errores, String subsistema, String proceso,
      String clave, Object extra) {
    // Always a new list, even for null, so callers can change it without touching the input.
    return errores == null ? new ArrayList() : new ArrayList(errores);
  }
}
