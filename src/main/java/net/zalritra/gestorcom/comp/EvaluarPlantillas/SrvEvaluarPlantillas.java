package net.zalritra.gestorcom.comp.EvaluarPlantillas;

import java.util.List;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceTipoComGestor;
import net.obj.InfoTipoComGestor;
import net.util.SicasException;

public class SrvEvaluarPlantillas implements InterfaceTipoComGestor {

  InterfaceSesionUsuario isu;

  public static final String ID_MENS_PRED_GENERAL="1";

  public SrvEvaluarPlantillas (InterfaceSesionUsuario isu) {
    this.isu=isu;
  }

  /**
   * Traspasa la información recibida a la plantilla corresoindiente.
   * @param datos_com datos del tipo de comunicación.
   * @param datos datos recibidos procedentes de la petición.
   */
  public void evaluarPlantillas(InfoTipoComGestor datos_com, List datos) throws SicasException {
    try {
      //Completar informes.
      completarInformes(datos_com, datos);
      //Completar mensajes predefinidos.
      completarMensajesPredefinidos(datos_com,datos);
    }
    catch (Exception ex) {
      // Any failure from either step is logged and rethrown as SicasException carrying only the
      // original message.
      Debug.error(this,ex);
      throw new SicasException(ex.getMessage());
    }
  }

  /**
   * Si existe un informe para ese tipo de comunicación, crea un objeto del tipo correspondiente
   * y completa la plantilla del informe con la información recibida.
   * @param datos_com datos de la comunicación.
   * @param datos datos recibidos.
   */
  private void completarInformes(InfoTipoComGestor datos_com, List datos) {
    //Si tiene informe, traspasar la información recibida.
    if (datos_com.tieneInforme()) {
      // The report step runs only when the communication type declares a report.
      EvaluarInforme inf = new EvaluarInforme(isu);
      inf.completarPlantilla(datos_com.getInfRuta(),datos);
    }
  }

  /**
   * Crea un objeto del tipo correspondiente y completa la plantilla con la información recibida.
   * @param datos_com datos de la comunicación.
   * @param datos datos recibidos.
   */
  private void completarMensajesPredefinidos(InfoTipoComGestor datos_com, List datos) {
    // Falls back to the general predefined message when the type has none, so this step always
    // runs.
    String idMensaje=ID_MENS_PRED_GENERAL;
    if (datos_com.tieneMensajePred())
      idMensaje=datos_com.getMensajePredefinido();

    EvaluarMensajePredefinido mpred = new EvaluarMensajePredefinido(isu);
    mpred.completarPlantilla(idMensaje,datos);
  }


}
