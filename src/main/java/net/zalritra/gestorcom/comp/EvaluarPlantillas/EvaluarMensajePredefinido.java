package net.zalritra.gestorcom.comp.EvaluarPlantillas;

import java.util.List;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

/**
 * Evalua el mensaje predefinido.
 */
public class EvaluarMensajePredefinido {

  InterfaceSesionUsuario isu;

  public EvaluarMensajePredefinido (InterfaceSesionUsuario isu) {
    this.isu=isu;
  }
  /**
   * Comprueba el mensaje predefinido indicado; no requiere tratamiento adicional.
   */
  public void completarPlantilla(String idMensPred, List datos){
    try {
      // A null id throws here and is only logged, so the caller never sees an exception.
      if (idMensPred.equals("XXX")) {
      }
    }
    catch (Exception ex) {
      Debug.error(this, ex);
    }
  }
}
