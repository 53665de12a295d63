package net.zenremex.agenda;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoMensaje;

public class FachadaMail {

  public boolean enviarMail(InfoMensaje im, InterfaceSesionUsuario isu) {
    throw new UnsupportedOperationException("pendiente");
  }
}
