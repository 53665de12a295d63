package net.zenremex.demanda;

public final class FactoriaDemanda {

  public static EJBFachadaDemanda getFachadaDemanda() {
    throw new UnsupportedOperationException("pendiente");
  }
}
