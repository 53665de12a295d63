package net.zenremex.agenda;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoMensaje;

public class FachadaAgenda {

  InterfaceSesionUsuario isu;
  InfoMensaje im;

  public FachadaAgenda(InterfaceSesionUsuario isu, InfoMensaje im) {
    this.isu = isu;
    this.im = im;
  }

  public void enviarMensaje() {
    throw new UnsupportedOperationException("pendiente");
  }
}
