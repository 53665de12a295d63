/*
 * Typed accessors over the map of one communication type, each reading or writing a fixed key
 * (CAM_MPM_ keys, plus TIPO_OFERENTE). Every getter casts to String, so a non-String value under
 * one of these keys throws ClassCastException.
 */
package net.obj;

import java.util.HashMap;

import net.util.StringUtils;

/**
 * Tipo de comunicación del gestor, con las claves CAM_MPM_ de la configuración.
 */
public class InfoTipoComGestor extends HashMap {

  public String getIdMedioComunicacion() {
    return (String) get("CAM_MPM_ID");
  }

  public void setIdMedioComunicacion(String id) {
    put("CAM_MPM_ID", id);
  }

  public String getTipoMedioContacto() {
    return (String) get("CAM_MPM_MED_CONT");
  }

  public String getDescripcionCorta() {
    return (String) get("CAM_MPM_DES_COR");
  }

  public String getDescripcion() {
    return (String) get("CAM_MPM_PLA_DES");
  }

  public String getSubsistemaComunicacion() {
    return (String) get("CAM_MPM_SUB_APLI");
  }

  public String getFechaIniVigencia() {
    return (String) get("CAM_MPM_FEC_INI");
  }

  public String getFechaFinVigencia() {
    return (String) get("CAM_MPM_FEC_FIN");
  }

  public String getInforme() {
    return (String) get("CAM_MPM_INF_ID");
  }

  public String getMensajePredefinido() {
    return (String) get("CAM_MPM_SMP_ID");
  }

  public void setMensajePredefinido(String id) {
    put("CAM_MPM_SMP_ID", id);
  }

  public String getInfRuta() {
    return (String) get("CAM_MPM_INF_RUT");
  }

  public String getTipoOferente() {
    return (String) get("TIPO_OFERENTE");
  }

  public void setTipoOferente(String tipo) {
    put("TIPO_OFERENTE", tipo);
  }

  /**
   * A report counts as present when either its id or its path is non-empty; for example, an empty
   * id with a path set still gives true.
   */
  public boolean tieneInforme() {
    return StringUtils.isNotEmpty(getInforme()) || StringUtils.isNotEmpty(getInfRuta());
  }

  /**
   * An empty id counts as no predefined message, the same as null.
   */
  public boolean tieneMensajePred() {
    return StringUtils.isNotEmpty(getMensajePredefinido());
  }
}
