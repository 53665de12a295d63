package net.zenremex.candidato;

/**
 * Da la fachada del subsistema de candidatos.
 */
public final class FactoriaCandidato {

  public static FachadaCandidato getFachadaCandidato() {
    // A new facade is built per call; the name maps it uses are static and shared.
    return new FachadaCandidato();
  }
}
