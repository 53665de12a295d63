package net.zalritra.gestorcom.comp.EvaluarPlantillas;

import java.util.List;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.PlantillasInformes;

/**
 * Evalua la información del informe.
 */
public class EvaluarInforme implements PlantillasInformes{

  InterfaceSesionUsuario isu;

  public EvaluarInforme (InterfaceSesionUsuario isu) {
    this.isu=isu;
  }
  /**
   * Comprueba el informe indicado; los informes reconocidos no requieren tratamiento adicional.
   */
  public void completarPlantilla(String idInforme, List datos){

    try {
      // A null report id throws here and is caught below, so the method never propagates an
      // exception.
      if (idInforme.equals("XXXXX") || idInforme.equals("demanda/CartaTextoLibreDemandantes")
          || idInforme.equals("oferta/CartaTextoLibreOferentes")
          || idInforme.equals("can/CartaTextoLibreCandidatos")) {
      }
    }
    catch (Exception ex) {
      // Errors are only logged; callers cannot detect a failure.
      Debug.error(this, ex);
    }
  }
}
