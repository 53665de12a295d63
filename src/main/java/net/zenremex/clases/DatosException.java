package net.zenremex.clases;

/**
 * Error de acceso a datos.
 */
public class DatosException extends Exception {

  public DatosException(String mensaje) {
    super(mensaje);
  }

  public DatosException(String mensaje, Throwable causa) {
    // The cause is kept so the original SQL error stays in the stack trace.
    super(mensaje, causa);
  }
}
