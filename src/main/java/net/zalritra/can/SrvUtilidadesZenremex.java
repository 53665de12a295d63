package net.zalritra.can;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoMensaje;
import net.util.SicasException;

public class SrvUtilidadesZenremex {

  public void enviarMensajeAgenda(InfoMensaje im, InterfaceSesionUsuario isu) throws SicasException {
    throw new UnsupportedOperationException("pendiente");
  }
}
