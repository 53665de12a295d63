package net.zenremex.oferta;

public final class FactoriaOferta {

  public static EJBFachadaOferta getFachadaOferta() {
    throw new UnsupportedOperationException("pendiente");
  }
}
