package net.zenremex.agenda;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoMensaje;

public class FachadaFax {

  public boolean enviarFax(InfoMensaje im, InterfaceSesionUsuario isu) {
    throw new UnsupportedOperationException("pendiente");
  }
}
