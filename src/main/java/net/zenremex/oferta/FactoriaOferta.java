package net.zenremex.oferta;

/**
 * Da la fachada del subsistema de ofertas.
 */
public final class FactoriaOferta {

  /**
   * Returns a new facade on every call.
   */
  public static EJBFachadaOferta getFachadaOferta() {
    return new EJBFachadaOferta();
  }
}
