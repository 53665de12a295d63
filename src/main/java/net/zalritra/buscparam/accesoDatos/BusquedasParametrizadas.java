package net.zalritra.buscparam.accesoDatos;

import java.util.List;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoBusqParam;
import net.zenremex.clases.DatosException;

public class BusquedasParametrizadas {

  public InfoBusqParam getBusquedaParam(String idBusq, InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public InfoBusqParam getRecercaParam(String idBusq, InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public void vincularBusquedaParametrizada(String idBusq, String tipoOpe, String idTipoCom, InterfaceSesionUsuario isu)
      throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public void vincularDemandantes(String idBusq, List perCods, InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }
}
