package net.zenremex.demanda;

/**
 * Da la fachada del subsistema de demandas.
 */
public final class FactoriaDemanda {

  /**
   * Returns a new facade on every call; nothing is cached.
   */
  public static EJBFachadaDemanda getFachadaDemanda() {
    return new EJBFachadaDemandaEJB();
  }
}
