package net.interfaces;

/**
 * Servicio que atiende una petición del servidor de aplicaciones.
 */
public interface InterfaceAcciones {

  /**
   * The returned process carries the response data and the message maps.
   */
  InterfaceInfoProceso realizaAccion();
}
