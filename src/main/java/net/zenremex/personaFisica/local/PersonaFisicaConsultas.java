package net.zenremex.personaFisica.local;

import java.util.HashMap;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;

public class PersonaFisicaConsultas {

  InterfaceSesionUsuario isu;

  public PersonaFisicaConsultas(InterfaceSesionUsuario isu) {
    this.isu = isu;
  }

  public String existePerCod(String tipDoc, String numDoc, String letDoc) throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }

  public HashMap consultaCambioID(InterfaceSesionUsuario isu, String tipDoc, String numDoc, String letDoc)
      throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }
}
