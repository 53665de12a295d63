package net.zenremex.candidato;

import java.rmi.RemoteException;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;

public class FachadaCandidato {

  public List obtenerCandIncorporadosOferta(InterfaceSesionUsuario isu, String codAut, String anoReg, String numSec)
      throws DatosException, RemoteException {
    throw new UnsupportedOperationException("pendiente");
  }

  public List obtenerCandIncorporadosOferta(InterfaceSesionUsuario isu, String ofeSec, String perCod)
      throws DatosException, RemoteException {
    throw new UnsupportedOperationException("pendiente");
  }
}
