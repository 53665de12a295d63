/*
 * Sends debug and error traces to log4j under the logger of the caller's class, so each trace is
 * filed under the class that emitted it. A null or String origin falls back to the shared logger
 * of this class.
 */
package local.util;

import org.apache.log4j.Logger;

/**
 * Trazas de depuración y de error sobre log4j.
 */
public final class Debug {

  static Logger myLog = Logger.getLogger(Debug.class);

  private Debug() {
  }

  public static boolean isMensajeEnabled() {
    return myLog.isDebugEnabled();
  }

  public static void mensaje(String mensaje) {
    myLog.debug(mensaje);
  }

  public static void mensaje(Object origen, String mensaje) {
    logger(origen).debug(mensaje);
  }

  public static void mensaje(Object origen, String mensaje, Object dato) {
    Logger l = logger(origen);
    // The message and dato are joined only when debug is enabled for that logger, so the string of
    // dato is not built otherwise.
    if (l.isDebugEnabled()) l.debug(mensaje + " " + dato);
  }

  public static void error(Object origen, Throwable t) {
    logger(origen).error(t.getMessage(), t);
  }

  public static void error(Object origen, String mensaje) {
    logger(origen).error(mensaje);
  }

  private static Logger logger(Object origen) {
    if (origen == null || origen instanceof String) return myLog;
    return Logger.getLogger(origen.getClass());
  }
}
