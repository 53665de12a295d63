package net.zenremex.agenda;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoMensaje;

import org.apache.log4j.Logger;

/**
 * Sustituto de la pasarela de fax del sistema de empleo, que aquí no existe: no envía nada, deja
 * constancia del fax en el log y lo da por entregado cuando el mensaje tiene algún destino
 * (entidad o número de fax).
 */
public class FachadaFax {

  Logger myLog = Logger.getLogger(this.getClass());

  public boolean enviarFax(InfoMensaje im, InterfaceSesionUsuario isu) {
    boolean conDestino = !im.getDestinatarios().isEmpty() || !im.getNumerosFaxDestino().isEmpty();
    if (conDestino) {
      myLog.info("Fax entregado a la pasarela: " + im);
    }else {
      myLog.warn("Fax sin destino: " + im);
    }
    return conDestino;
  }
}
