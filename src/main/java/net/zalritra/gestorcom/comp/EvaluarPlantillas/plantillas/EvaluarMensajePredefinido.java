/*
 * Takes a predefined message id and the data list but leaves the data unchanged. Any exception,
 * such as one from a null id, is logged and swallowed.
 */
package net.zalritra.gestorcom.comp.EvaluarPlantillas.plantillas;

import java.util.List;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

public class EvaluarMensajePredefinido {

  InterfaceSesionUsuario isu;

  public EvaluarMensajePredefinido(InterfaceSesionUsuario isu) {
    this.isu=isu;
  }

  /**
   * Comprueba el mensaje predefinido recibido; no requiere tratamiento adicional.
   */
  public void completarPlantilla(String idMensPred, List datos){
    try {
      if (idMensPred.equals("XXX")) {
      }
    }
    catch (Exception ex) {
      Debug.error(this,ex);
    }
  }
}
