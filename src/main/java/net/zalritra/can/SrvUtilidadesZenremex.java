package net.zalritra.can;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoMensaje;
import net.util.SicasException;
import net.zenremex.agenda.FachadaAgenda;

/**
 * Utilidades de los servicios comunes: envío de mensajes a la agenda.
 */
public class SrvUtilidadesZenremex {

  /** Guarda el mensaje en la agenda de sus entidades destinatarias. */
  public void enviarMensajeAgenda(InfoMensaje im, InterfaceSesionUsuario isu) throws SicasException {
    // One facade per message. It opens and closes its own connection for the inserts.
    new FachadaAgenda(isu, im).enviarMensaje();
  }
}
