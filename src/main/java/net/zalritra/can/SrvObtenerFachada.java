package net.zalritra.can;

import net.zenremex.solicitudBusqueda.FachadaSolicitudBusqueda;

/**
 * Da las fachadas de otros subsistemas al módulo CAN.
 */
public class SrvObtenerFachada {

  public FachadaSolicitudBusqueda getFachadaSolicitud() {
    // A new facade is built on every call; none is shared.
    return new FachadaSolicitudBusqueda();
  }
}
