package net.util;

/**
 * Error de la lógica del servidor.
 */
public class SicasException extends Exception {

  public SicasException(String mensaje) {
    super(mensaje);
  }

  /**
   * Keeps the cause, so its stack trace travels with this exception.
   */
  public SicasException(String mensaje, Throwable causa) {
    super(mensaje, causa);
  }
}
