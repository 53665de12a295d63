package net.zenremex.personaFisica;

import java.rmi.RemoteException;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoPfs;
import net.util.SicasException;

public class EJBFachadaPersonaFisica {

  public InfoPfs getDatosPersonales(InterfaceSesionUsuario isu, String tipDoc, String numDoc, String letDoc)
      throws SicasException, RemoteException {
    throw new UnsupportedOperationException("pendiente");
  }

  public List getPerCods(InterfaceSesionUsuario isu, List demandantes) throws SicasException, RemoteException {
    throw new UnsupportedOperationException("pendiente");
  }
}
