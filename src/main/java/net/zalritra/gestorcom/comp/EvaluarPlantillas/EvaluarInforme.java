package net.zalritra.gestorcom.comp.EvaluarPlantillas;

import java.util.List;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.PlantillasInformes;
import net.zalritra.gestorcom.comp.EvaluarPlantillas.plantillas.InfCartaTxtLibre;

/**
 * Evalua la información del informe.
 */
public class EvaluarInforme implements PlantillasInformes{

  InterfaceSesionUsuario isu;

  public EvaluarInforme (InterfaceSesionUsuario isu) {
    this.isu=isu;
  }
  /**
   * Completa los datos de los informes reconocidos (las cartas de texto libre) con la entidad
   * gestora del usuario y la fecha del sistema.
   */
  public void completarPlantilla(String idInforme, List datos){

    try {
      // A null report id throws here and is caught below, so the method never propagates an
      // exception.
      if (idInforme.equals("XXXXX") || idInforme.equals("demanda/CartaTextoLibreDemandantes")
          || idInforme.equals("oferta/CartaTextoLibreOferentes")
          || idInforme.equals("can/CartaTextoLibreCandidatos")) {
        new InfCartaTxtLibre(idInforme, isu).completaInformes(datos);
      }
    }
    catch (Exception ex) {
      // Errors are only logged; callers cannot detect a failure.
      Debug.error(this, ex);
    }
  }
}
