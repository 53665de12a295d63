package net.zenremex.agenda.gestorcom;

import java.util.Map;

public final class ValidacionesGestorCom {

  public static boolean tieneEmail(Map datos) {
    throw new UnsupportedOperationException("pendiente");
  }

  public static boolean tieneMovil(Map datos) {
    throw new UnsupportedOperationException("pendiente");
  }

  public static boolean tieneTelefono(Map datos) {
    throw new UnsupportedOperationException("pendiente");
  }

  public static boolean tieneEmailOfe(Map datos, boolean empresa) {
    throw new UnsupportedOperationException("pendiente");
  }

  public static boolean tieneFaxOfe(Map datos, boolean empresa) {
    throw new UnsupportedOperationException("pendiente");
  }

  public static boolean tieneEmailEmprSel(Map datos) {
    throw new UnsupportedOperationException("pendiente");
  }

  public static boolean tieneFaxEmprSel(Map datos) {
    throw new UnsupportedOperationException("pendiente");
  }
}
