/*
 * Handles requests for communication types. realizaAccion reads the process code from iip and
 * sends it to the query, insert, update or delete method. Each of these builds a new InfoProceso
 * for the session, calls a new GestorComunicaciones and turns any exception into an error code on
 * that result. Only the query puts data into the result.
 */
package net.zalritra.gestorcom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfaceTipoComGestor;
import net.zenremex.agenda.gestorcom.GestorComunicaciones;
import net.obj.InfoProceso;
import net.obj.InfoTipoComGestor;

import org.apache.log4j.Logger;

/**
 * Presentación para la gestión de Tipo de Comunicación.
 */
public class SrvTipoComGestor implements InterfaceAcciones, InterfaceTipoComGestor {

  //Información para completar la petición.
  InterfaceInfoProceso iip;
  InterfaceSesionUsuario isu;

  static Logger myLog = Logger.getLogger(SrvTipoComGestor.class.getName());

  public SrvTipoComGestor(InterfaceInfoProceso iip, InterfaceSesionUsuario isu) {
    this.iip=iip;
    this.isu=isu;
  }

  public InterfaceInfoProceso realizaAccion(){

    InterfaceInfoProceso retorno = null;

    String accion = iip.getProceso();

    if (Debug.isMensajeEnabled())  Debug.mensaje(this,"Procesando petición BuscParam:"+accion);

    // Codes are compared with equals on the process value, so a null process throws here instead
    // of reaching the final branch.
    if (accion.equals("GES_COM_CON")) { //Búsqueda de Tipo de Comunicación
      retorno = getTiposComunicacion();
    }
    else if (accion.equals("GES_COM_ALT")) { //Insertar Tipo de Comunicación
      retorno = altaTipoComunicacion();
    }
    else if (accion.equals("GES_COM_MOD")) { //Modificar Tipo de Comunicación
      retorno = modificarTipoComunicacion();
    }
    else if (accion.equals("GES_COM_BOR")) { //Borrado de Tipo de Comunicación
      retorno = borrarTipoComunicacion();
    }
    else {
      if (myLog.isDebugEnabled()) myLog.debug("Petición no válida para el gestor de comunicaciones");
    }

    // An unrecognised code leaves retorno null, so callers get null rather than an InfoProceso
    // with an error.
    return retorno;
  }

  /**
   * Devuelve los tipos de comunicación que cumplen el filtro recibido.
   */
  private InterfaceInfoProceso getTiposComunicacion() {
    InfoProceso ip = new InfoProceso(isu);
    try {
      // The filter is expected as the first data element. If that element is null, an empty map is
      // passed instead. If it is not a Map, the ClassCastException is caught below and reported as
      // ERAGE0010.
      Map filtro = (Map) iip.getDatos(0);
      if (filtro == null) filtro = new HashMap();

      GestorComunicaciones gc = new GestorComunicaciones();
      // The two zero arguments are passed through unchanged to the manager's query.
      List datos = gc.getTipoComunicaciones(filtro,0,0,isu);

      ip.addDatos(datos);
    }
    catch(Exception e) {
      Debug.error(this,e);
      ip.getMapaMsgErrores().addError("ERAGE0010");
    }
    return ip;
  }

  /**
   * Da de alta un tipo de comunicación.
   */
  private InterfaceInfoProceso altaTipoComunicacion() {
    InfoProceso ip = new InfoProceso(isu);
    try {
      // The first data element must be an InfoTipoComGestor. Any other type fails the cast and
      // ends up as error ERAGE0007.
      InfoTipoComGestor igc = (InfoTipoComGestor)iip.getDatos(0);

      if (Debug.isMensajeEnabled())  Debug.mensaje(this,"INICIO INSERTAR Tipo Comunicacion:",igc);

      GestorComunicaciones gc = new GestorComunicaciones();
      // The identifier of the new type is only written to the debug log. The returned InfoProceso
      // does not carry it.
      String tip_comu=gc.altaTipoComunicacion(igc, isu);
      if (Debug.isMensajeEnabled())  Debug.mensaje(this,"Nuevo tipo de comunicacion creado:"+tip_comu);
    }
    catch (Exception e) {
      Debug.error(this,e);
      ip.getMapaMsgErrores().addError("ERAGE0007");
    }

    return ip;
  }

  private InterfaceInfoProceso modificarTipoComunicacion() {
    InterfaceInfoProceso ip = new InfoProceso(isu);
     try {
       InfoTipoComGestor igc = (InfoTipoComGestor)iip.getDatos(0);

       if (Debug.isMensajeEnabled())  Debug.mensaje(this,"INICIO MODIFICAR TIPO DE COMUNICACION :",igc);

       GestorComunicaciones gc = new GestorComunicaciones();
       // Nothing is added to the result on success, so callers tell success from failure only by
       // the absence of ERAGE0008.
       gc.modificarTipoComunicacion(igc, isu);

       if (Debug.isMensajeEnabled())  Debug.mensaje(this,"FIN MODIFICAR TIPO DE COMUNICACION.");
     }
     catch (Exception e) {
       Debug.error(this,e);
       ip.getMapaMsgErrores().addError("ERAGE0008");
     }

     return ip;
   }

   private InterfaceInfoProceso borrarTipoComunicacion() {
    InfoProceso ip = new InfoProceso(isu);
    try {
      InfoTipoComGestor igc = (InfoTipoComGestor)iip.getDatos(0);

      if (Debug.isMensajeEnabled())  Debug.mensaje(this,"INICIO Borrado Tipo Comunicacion:",igc);

      GestorComunicaciones gc = new GestorComunicaciones();
      // On success the result is empty. Any failure, including a bad cast of the first data
      // element, is reported as ERAGE0009.
      gc.borrarTipoComunicacion(igc, isu);
      if (Debug.isMensajeEnabled())  Debug.mensaje(this,"FIN Borrado tipo comunicacion.");
    }
    catch (Exception e) {
      Debug.error(this,e);
      ip.getMapaMsgErrores().addError("ERAGE0009");
    }

    return ip;
  }
}
