/*
 * Declares the two read-only lookups of the demand subsystem: a person's convenio relations by
 * document, optionally only current ones, and every demandant of one convenio code.
 */
package net.zenremex.demanda;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;

public interface EJBFachadaDemanda {

  List consultarRelacionsDemandaConveniPerNif(Map documento, InterfaceSesionUsuario isu, boolean soloVigentes)
      throws DatosException, RemoteException;

  List consultarRelacionsDemandaConveniAgencias(String cnvCod, InterfaceSesionUsuario isu)
      throws DatosException, RemoteException;
}
