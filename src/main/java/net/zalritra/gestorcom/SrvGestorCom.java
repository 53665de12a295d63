package net.zalritra.gestorcom;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceInfoProceso;
import net.zalritra.gestorcom.comp.CompComunicados;
import net.zalritra.gestorcom.comp.CompNotificaciones;

import org.apache.log4j.Logger;

/**
 * Servicio que direcciona las peticiones del gestor de comunicaciones al componente que las atienda.
 */
public class SrvGestorCom {

  //Información para completar la petición.
  InterfaceInfoProceso iip;
  InterfaceSesionUsuario isu;

  Logger myLog = Logger.getLogger(this.getClass());

  public SrvGestorCom(InterfaceInfoProceso iip, InterfaceSesionUsuario isu) {
    this.iip=iip;
    this.isu=isu;
  }

  /**
   * Realiza la acción correspondiente a la información específicada en el objeto iip.
   */
  public InterfaceInfoProceso realizaAccion(){

    // Stays null when the key matches no component, so callers must handle a null result.
    InterfaceInfoProceso retorno = null;

    String clave = iip.getClave();

    if (Debug.isMensajeEnabled())  Debug.mensaje(this,"Procesando clave del Gestor Comunicaciones:"+clave);

    // The key is compared with equals on the received value, so a null key throws a
    // NullPointerException here.
    if (clave.equals("CL_GESTOR_COMU")) { // Gestión de comunicados.
      CompComunicados cn = new CompComunicados(iip, isu);
      retorno = cn.realizaAccion();
    }
    else if (clave.equals("CL_GESTOR_COMU_NOT")) { // Gestión de notificaciones.
      CompNotificaciones cn = new CompNotificaciones(iip, isu);
      retorno = cn.realizaAccion();
    }
    else {
     // An unknown key is only logged at debug level; no error is added and null is returned.
     if (myLog.isDebugEnabled()) myLog.debug("Clave no válida para el gestor de comunicaciones");
    }

    return retorno;
  }
}
