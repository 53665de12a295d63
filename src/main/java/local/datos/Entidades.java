package local.datos;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.obj.InfoEntidad;
import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Consultas de las entidades gestoras (API_ENTI_GEST_INT). Cada columna ETG_X vuelve como CAM_ETG_X.
 */
public class Entidades extends ClaseConsultas {

  /**
   * Each row comes back under CAM_ keys. For example, ETG_ID is read as CAM_ETG_ID.
   */
  static final String QUERY_INFO_ETG = "SELECT ETG_ID, ETG_COD, ETG_NOM_COM, ETG_TLF FROM API_ENTI_GEST_INT WHERE ETG_ID = ?";
  static final String QUERY_DIR_ETG = "SELECT ETG_VIA_COD, ETG_NOM_VIA, ETG_NUM_VIA, ETG_MUN_COD, ETG_CPS_COD FROM API_ENTI_GEST_INT WHERE ETG_ID = ?";
  static final String QUERY_ID_ETG = "SELECT ETG_ID FROM API_ENTI_GEST_INT WHERE ETG_COD = ?";

  /** Datos de la entidad, o null si no existe. */
  public InfoEntidad getInfoEntidad(String idEtg) throws DatosException {
    return (InfoEntidad) primera(QUERY_INFO_ETG, idEtg);
  }

  /** Dirección de la entidad, o null si no existe. */
  public Map obtenerDireccionEG(String idEtg) throws DatosException {
    return primera(QUERY_DIR_ETG, idEtg);
  }

  /** Identificador de la entidad de ese código, o null si no existe. */
  public String obtenerIdEntidadGestora(String codEtg) throws DatosException {
    Map m = primera(QUERY_ID_ETG, codEtg);
    return m == null ? null : (String) m.get("CAM_ETG_ID");
  }

  /**
   * Returns the first row of the query, or null when there is none. Every lookup in this class
   * binds exactly one string parameter.
   */
  private Map primera(String query, String valor) throws DatosException {
    List l = consulta(query, Collections.singletonList(valor), 1, null);
    return l.isEmpty() ? null : (Map) l.get(0);
  }

  /**
   * getCam and getView undo each other. ETG_COD becomes CAM_ETG_COD and back again. A key without
   * the CAM_ prefix passes through getView unchanged.
   */
  protected String getCam(String column) {
    return "CAM_" + column;
  }

  protected String getView(String cam_id) {
    return cam_id.startsWith("CAM_") ? cam_id.substring(4) : cam_id;
  }

  protected Map objetoSoporteMap() {
    return new InfoEntidad();
  }
}
