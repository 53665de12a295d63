package net.zenremex.oferta;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoOfe;
import net.zenremex.clases.DatosException;

public class EJBFachadaOferta {

  public List getOfertasCriterios(InterfaceSesionUsuario isu, Map criterios, String subsistema, String proceso)
      throws DatosException, RemoteException {
    throw new UnsupportedOperationException("pendiente");
  }

  public InfoOfe getOfertaGestion(InterfaceSesionUsuario isu, String codAut, String anoReg, String numSec,
      String subsistema, String proceso) throws DatosException, RemoteException {
    throw new UnsupportedOperationException("pendiente");
  }

  public InfoOfe getOfertaGestionCriterios(InterfaceSesionUsuario isu, String codAut, String anoReg, String numSec,
      Map criterios, String subsistema, String proceso) throws DatosException, RemoteException {
    throw new UnsupportedOperationException("pendiente");
  }

  public InfoOfe getDatosEnvioEmpresa(InterfaceSesionUsuario isu, String ofeSec) throws DatosException, RemoteException {
    throw new UnsupportedOperationException("pendiente");
  }

  public List getGruposContactoOferta(InterfaceSesionUsuario isu, String ofeSec) throws DatosException, RemoteException {
    throw new UnsupportedOperationException("pendiente");
  }

  public void remove() {
    throw new UnsupportedOperationException("pendiente");
  }
}
