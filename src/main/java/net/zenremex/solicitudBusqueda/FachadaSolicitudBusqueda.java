package net.zenremex.solicitudBusqueda;

import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoSoli;
import net.zenremex.clases.DatosException;

public class FachadaSolicitudBusqueda {

  public List getPerCodsSondeig(InterfaceSesionUsuario isu, Map filtro) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public InfoSoli modificarEstadoSolicitud(InterfaceSesionUsuario isu, InfoSoli soli) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public void modificarEstadoDemandaSondeo(InterfaceSesionUsuario isu, String solSec, Integer[] perCods, String estado)
      throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }
}
