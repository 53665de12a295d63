package net.zenremex.personaFisica;

public final class FactoriaPersonaFisica {

  public static EJBFachadaPersonaFisica getFachadaPfs() {
    throw new UnsupportedOperationException("pendiente");
  }
}
