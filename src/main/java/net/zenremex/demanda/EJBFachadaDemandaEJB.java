/*
 * Answers both lookups of the demand interface with fixed SQL on API_DEMA_AGEN_CONV_LIST, run
 * through the inherited consulta with positional parameters. The static view2cam and cam2view
 * maps, shared by every instance, translate between view columns and CAM keys through getCam and
 * getView. objetoSoporteMap supplies a plain HashMap as the row holder. The NIF query is assembled
 * per call so that the current-convenio filter can be spliced in before its ORDER BY.
 */
package net.zenremex.demanda;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Fachada del subsistema de demandas: relaciones de los demandantes con los convenios de las
 * agencias (API_DEMA_AGEN_CONV_LIST).
 */
public class EJBFachadaDemandaEJB extends ClaseConsultas implements EJBFachadaDemanda {

  /**
   * Filled once in the static block below. A column added to a SELECT needs an entry here, or
   * getCam leaves it under its view name.
   */
  static Map view2cam = new HashMap();
  static Map cam2view;

  static {
    view2cam.put("CON_SEC", "CAM_CONV_ID");
    view2cam.put("CON_COD", "CAM_CNV_COD");
    view2cam.put("AGE_NUM", "CAM_ID_AGENCIA");
    view2cam.put("PER_TIP_DOC", "CAM_PFS_TIP_DOC");
    view2cam.put("PER_NUM_DOC", "CAM_PFS_NUM_DOC");
    view2cam.put("PER_LET_DOC", "CAM_PFS_LET_DOC");
    view2cam.put("PER_NOM", "CAM_PFS_NOM");
    view2cam.put("PER_APE_1", "CAM_PFS_APE_1");
    view2cam.put("PER_APE_2", "CAM_PFS_APE_2");
    // Must come after every put, because the inverse is built from view2cam as it stands at this
    // point; entries added later would be missing from cam2view.
    cam2view = invertir(view2cam);
  }

  /**
   * Each fragment ends in a space because the queries are joined by plain concatenation; without
   * it, words such as the view alias and WHERE run together.
   */
  static final String COLUMNAS = "SELECT L.CON_SEC, L.CON_COD, L.AGE_NUM, L.PER_TIP_DOC, L.PER_NUM_DOC, "
      + "L.PER_LET_DOC, L.PER_NOM, L.PER_APE_1, L.PER_APE_2 FROM API_DEMA_AGEN_CONV_LIST L ";
  static final String QUERY_POR_NIF = COLUMNAS
      + "WHERE L.PER_TIP_DOC = ? AND L.PER_NUM_DOC = ? AND L.PER_LET_DOC = ? ";
  /**
   * A convenio is current when it started today or earlier and its end date is empty or not yet
   * past, so an open-ended convenio stays current.
   */
  static final String AND_VIGENTE = "AND EXISTS (SELECT 1 FROM API_AGEN_CONV_INT C WHERE C.CON_SEC = L.CON_SEC "
      + "AND C.CON_FEC_INI <= CURRENT_DATE AND (C.CON_FEC_FIN IS NULL OR C.CON_FEC_FIN >= CURRENT_DATE)) ";
  static final String QUERY_POR_CONVENIO = COLUMNAS + "WHERE L.CON_COD = ? ORDER BY L.AGE_NUM, L.PER_NUM_DOC";

  /**
   * Convenios (CAM_CNV_COD, CAM_CONV_ID, CAM_ID_AGENCIA) y nombre de la persona del documento
   * (CAM_PFS_TIP_DOC, CAM_PFS_NUM_DOC, CAM_PFS_LET_DOC); solo los convenios vigentes si se pide.
   */
  public List consultarRelacionsDemandaConveniPerNif(Map documento, InterfaceSesionUsuario isu, boolean soloVigentes)
      throws DatosException, RemoteException {
    // With soloVigentes false this gives the NIF WHERE followed directly by ORDER BY L.CON_COD;
    // with true, the EXISTS clause sits between them.
    String query = QUERY_POR_NIF + (soloVigentes ? AND_VIGENTE : "") + "ORDER BY L.CON_COD";
    // Binds type, number and letter in placeholder order. A missing key binds null, and an SQL
    // equality with null matches no row, so the list comes back empty.
    return consulta(query, Arrays.asList(documento.get("CAM_PFS_TIP_DOC"), documento.get("CAM_PFS_NUM_DOC"),
        documento.get("CAM_PFS_LET_DOC")), 0, isu);
  }

  /** Agencias (CAM_ID_AGENCIA) y documentos de los demandantes del convenio de ese código. */
  public List consultarRelacionsDemandaConveniAgencias(String cnvCod, InterfaceSesionUsuario isu)
      throws DatosException, RemoteException {
    return consulta(QUERY_POR_CONVENIO, Collections.singletonList(cnvCod), 0, isu);
  }


  protected String getCam(String column) {
    String cam = (String) view2cam.get(column);
    return cam == null ? column : cam;
  }

  protected String getView(String cam_id) {
    String col = (String) cam2view.get(cam_id);
    return col == null ? cam_id : col;
  }

  protected Map objetoSoporteMap() {
    return new HashMap();
  }
}
