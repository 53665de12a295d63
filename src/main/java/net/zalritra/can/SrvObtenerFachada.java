package net.zalritra.can;

import net.zenremex.solicitudBusqueda.FachadaSolicitudBusqueda;

public class SrvObtenerFachada {

  public FachadaSolicitudBusqueda getFachadaSolicitud() {
    throw new UnsupportedOperationException("pendiente");
  }
}
