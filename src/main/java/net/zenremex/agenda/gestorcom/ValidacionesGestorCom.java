package net.zenremex.agenda.gestorcom;

import java.util.Map;

/**
 * Comprobaciones de los medios de contacto que tiene el mapa de datos de un destinatario.
 */
public final class ValidacionesGestorCom {

  private ValidacionesGestorCom() {
  }

  /** La persona tiene correo electrónico (CAM_PFS_COR_ELE). */
  public static boolean tieneEmail(Map datos) {
    return tiene(datos, "CAM_PFS_COR_ELE");
  }

  /** La persona tiene móvil: el teléfono 1 con el indicador de mensajes a "S". */
  public static boolean tieneMovil(Map datos) {
    // Both are needed: a phone 1 and the flag exactly "S". A lowercase "s" or a null flag fails.
    return tiene(datos, "CAM_PFS_TLF_CON_1") && "S".equals(datos.get("CAM_PFS_IND_MEN_TLF_1"));
  }

  /** La persona tiene algún teléfono de contacto (CAM_PFS_TLF_CON_1 a 4). */
  public static boolean tieneTelefono(Map datos) {
    return tiene(datos, "CAM_PFS_TLF_CON_1") || tiene(datos, "CAM_PFS_TLF_CON_2")
        || tiene(datos, "CAM_PFS_TLF_CON_3") || tiene(datos, "CAM_PFS_TLF_CON_4");
  }

  /** El oferente tiene correo: la empresa (EMA_COR_ELE) o la cuenta de cotización (CCAA_EPL_EMAIL). */
  public static boolean tieneEmailOfe(Map datos, boolean empresa) {
    return tiene(datos, empresa ? "EMA_COR_ELE" : "CCAA_EPL_EMAIL");
  }

  /** El oferente tiene fax: la empresa (EMA_FAX) o la cuenta de cotización (CCAA_EPL_FAX). */
  public static boolean tieneFaxOfe(Map datos, boolean empresa) {
    return tiene(datos, empresa ? "EMA_FAX" : "CCAA_EPL_FAX");
  }

  /** La empresa de la oferta tiene correo (EMA_COR_ELE). */
  public static boolean tieneEmailEmprSel(Map datos) {
    return tiene(datos, "EMA_COR_ELE");
  }

  /** La empresa de la oferta tiene fax (EMA_FAX). */
  public static boolean tieneFaxEmprSel(Map datos) {
    return tiene(datos, "EMA_FAX");
  }

  private static boolean tiene(Map datos, String clave) {
    // datos must not be null. A value of only spaces counts as absent: "  " gives false.
    Object valor = datos.get(clave);
    return (valor != null) && (valor.toString().trim().length() > 0);
  }
}
