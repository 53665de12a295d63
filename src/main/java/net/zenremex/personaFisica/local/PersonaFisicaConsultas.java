package net.zenremex.personaFisica.local;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Consultas locales de la persona física: su código por documento (API_PERS_INT) y su cambio de
 * identificación (API_PERS_CAMB_IDEN_INT).
 */
public class PersonaFisicaConsultas extends ClaseConsultas {

  /**
   * Maps the previous-document columns onto the usual document keys, so the old identity comes
   * back under CAM_PFS_TIP_DOC, CAM_PFS_NUM_DOC and CAM_PFS_LET_DOC.
   */
  static Map view2cam = new HashMap();

  static {
    view2cam.put("PER_TIP_DOC_ANT", "CAM_PFS_TIP_DOC");
    view2cam.put("PER_NUM_DOC_ANT", "CAM_PFS_NUM_DOC");
    view2cam.put("PER_LET_DOC_ANT", "CAM_PFS_LET_DOC");
  }

  static final String QUERY_PER_COD = "SELECT PER_COD FROM API_PERS_INT "
      + "WHERE PER_TIP_DOC = ? AND PER_NUM_DOC = ? AND PER_LET_DOC = ?";
  static final String QUERY_CAMBIO_ID = "SELECT PER_TIP_DOC_ANT, PER_NUM_DOC_ANT, PER_LET_DOC_ANT "
      + "FROM API_PERS_CAMB_IDEN_INT WHERE PER_TIP_DOC = ? AND PER_NUM_DOC = ? AND PER_LET_DOC = ?";

  /**
   * The session is fixed at construction and used by existePerCod.
   */
  InterfaceSesionUsuario isu;

  public PersonaFisicaConsultas(InterfaceSesionUsuario isu) {
    this.isu = isu;
  }

  /** Código de la persona del documento, o "-1" si no existe. */
  public String existePerCod(String tipDoc, String numDoc, String letDoc) throws DatosException {
    List l = consulta(QUERY_PER_COD, Arrays.asList(tipDoc, numDoc, letDoc), 1, isu);
    // PER_COD has no entry in view2cam, so the row keeps that key. The value "-1" is a String.
    return l.isEmpty() ? "-1" : (String) ((Map) l.get(0)).get("PER_COD");
  }

  /**
   * Documento anterior (CAM_PFS_TIP_DOC, CAM_PFS_NUM_DOC, CAM_PFS_LET_DOC) de la persona que hoy
   * tiene ese documento; mapa vacío si no cambió de identificación.
   */
  public HashMap consultaCambioID(InterfaceSesionUsuario isu, String tipDoc, String numDoc, String letDoc)
      throws DatosException {
    // The isu parameter shadows the field, so this query uses the session passed in.
    List l = consulta(QUERY_CAMBIO_ID, Arrays.asList(tipDoc, numDoc, letDoc), 1, isu);
    return l.isEmpty() ? new HashMap() : (HashMap) l.get(0);
  }


  protected String getCam(String column) {
    String cam = (String) view2cam.get(column);
    return cam == null ? column : cam;
  }

  /**
   * There is no reverse table, so names come back unchanged.
   */
  protected String getView(String cam_id) {
    return cam_id;
  }

  protected Map objetoSoporteMap() {
    return new HashMap();
  }
}
