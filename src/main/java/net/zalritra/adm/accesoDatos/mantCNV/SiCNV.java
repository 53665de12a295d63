package net.zalritra.adm.accesoDatos.mantCNV;

import java.util.ArrayList;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoConvenio;
import net.zenremex.clases.DatosException;

public class SiCNV {

  public InfoConvenio ConsultarConvenio(String cnvCod, InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public Map consultaAgencia(String ageNum, InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public InfoConvenio ConsultarAgnCenTre(String ageNum, InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public String consultaAgeNumByNIF(String nif, InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public ArrayList consultaAgenciesVigents(InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public InfoConvenio consultaConvenioVigentePorPercod(String perCod, InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public InfoConvenio consultaAgenciesPerCNV(String conSec, InterfaceSesionUsuario isu) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }
}
