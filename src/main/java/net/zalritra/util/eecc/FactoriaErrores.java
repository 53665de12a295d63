package net.zalritra.util.eecc;

import net.obj.InfoError;
import net.obj.InfoPfs;

/**
 * Reglas de errores de la persona física: pasa sus errores de datos al mapa de errores de pantalla.
 */
public class FactoriaErrores {

  InfoPfs infoPfs;
  InfoError mapaErrores;

  public FactoriaErrores(InfoPfs infoPfs, InfoError mapaErrores, String modulo, String proceso,
      String clave) {
    this.infoPfs = infoPfs;
    this.mapaErrores = mapaErrores;
  }

  public FactoriaErrores getReglasErroresEECC() {
    // Returns itself so the calls can be chained.
    return this;
  }

  /** Copia los errores de datos de la persona como códigos de pantalla. */
  public void traduceAErroresPantalla() {
    // All the person's errors go over in one call.
    mapaErrores.addError(infoPfs.getErrores());
  }
}
