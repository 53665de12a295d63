package net.zenremex.candidato;

public final class FactoriaCandidato {

  public static FachadaCandidato getFachadaCandidato() {
    throw new UnsupportedOperationException("pendiente");
  }
}
