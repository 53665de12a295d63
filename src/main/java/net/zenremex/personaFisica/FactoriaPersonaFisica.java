package net.zenremex.personaFisica;

/**
 * Da la fachada del subsistema de personas físicas.
 */
public final class FactoriaPersonaFisica {

  /**
   * Returns a new facade on every call.
   */
  public static EJBFachadaPersonaFisica getFachadaPfs() {
    return new EJBFachadaPersonaFisica();
  }
}
