package net.zenremex.oferta;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoOfe;
import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Fachada del subsistema de ofertas: consultas de la oferta (API_OFER_G1_INT), de su empresa
 * (API_EMPR_INT) y de sus grupos de contacto (API_OFER_GRUP_CONT_INT).
 */
public class EJBFachadaOferta extends ClaseConsultas {

  /**
   * Maps view column names to CAM keys. Unmapped names pass through getCam and getView unchanged.
   */
  static Map view2cam = new HashMap();
  static Map cam2view;

  static {
    view2cam.put("OFE_SEC", "CAM_OFE_IDE_OFE_BDA");
    view2cam.put("CMA_COD", "CAM_OFE_COD_AUT");
    view2cam.put("OFE_ANO", "CAM_OFE_ANO_REG");
    view2cam.put("OFE_NUM_SEC", "CAM_OFE_NUM_SEC");
    view2cam.put("OFE_COD_SIT", "CAM_OFE_COD_SIT_OFE");
    view2cam.put("OFE_EST", "CAM_OFE_EST_OFE");
    view2cam.put("ETG_ID", "CAM_OFE_ENT_GES_GES");
    view2cam.put("EMA_NIF", "CAM_EPR_IDE");
    view2cam.put("EPL_COD", "CAM_OFE_IDE_EPL");
    view2cam.put("GRC_COD", "CAM_OFE_GRC_COD");
    view2cam.put("GRC_DES", "CAM_OFE_GRC_DES");
    cam2view = invertir(view2cam);
  }

  /**
   * The LEFT JOIN keeps offers that have no company; for those, EMA_NIF is null. The query ends in
   * a space and has no ORDER BY, so getOfertasCriterios can append conditions.
   */
  static final String QUERY_OFERTA = "SELECT O.OFE_SEC, O.CMA_COD, O.OFE_ANO, O.OFE_NUM_SEC, O.OFE_COD_SIT, "
      + "O.OFE_EST, O.ETG_ID, E.EMA_NIF, O.EPL_COD FROM API_OFER_G1_INT O "
      + "LEFT JOIN API_EMPR_INT E ON O.EMA_COD = E.EMA_COD "
      + "WHERE O.CMA_COD = ? AND O.OFE_ANO = ? AND O.OFE_NUM_SEC = ? ";
  /**
   * This is an inner join. An offer with no company gives no row, so getDatosEnvioEmpresa returns
   * null.
   */
  static final String QUERY_EMPRESA = "SELECT E.EMA_COR_ELE, E.EMA_FAX, E.EMA_NIF FROM API_OFER_G1_INT O "
      + "JOIN API_EMPR_INT E ON O.EMA_COD = E.EMA_COD WHERE O.OFE_SEC = ?";
  static final String QUERY_GRUPOS = "SELECT OFE_SEC, GRC_COD, GRC_DES FROM API_OFER_GRUP_CONT_INT "
      + "WHERE OFE_SEC = ? ORDER BY GRC_COD";

  /**
   * Ofertas de los identificadores CAM_OFE_COD_AUT, CAM_OFE_ANO_REG y CAM_OFE_NUM_SEC cuya situación
   * y estado están en las listas CAM_OFE_COD_SIT_OFE y CAM_OFE_EST_OFE (si se dan).
   */
  public List getOfertasCriterios(InterfaceSesionUsuario isu, Map criterios, String subsistema, String proceso)
      throws DatosException, RemoteException {
    // This is a mutable copy because condicionLista appends parameters, and the fixed-size list
    // from Arrays.asList rejects add.
    List parametros = new ArrayList(Arrays.asList(criterios.get("CAM_OFE_COD_AUT"),
        criterios.get("CAM_OFE_ANO_REG"), criterios.get("CAM_OFE_NUM_SEC")));
    StringBuilder query = new StringBuilder(QUERY_OFERTA);
    // Each call appends placeholders to the query and values to parametros together, so the two
    // stay aligned in this order.
    condicionLista(query, parametros, "O.OFE_COD_SIT", (List) criterios.get("CAM_OFE_COD_SIT_OFE"));
    condicionLista(query, parametros, "O.OFE_EST", (List) criterios.get("CAM_OFE_EST_OFE"));
    // The ORDER BY goes last, after any IN conditions.
    return consulta(query.append("ORDER BY O.OFE_SEC").toString(), parametros, 0, isu);
  }

  /** La oferta de esos identificadores, o null si no existe. */
  public InfoOfe getOfertaGestion(InterfaceSesionUsuario isu, String codAut, String anoReg, String numSec,
      String subsistema, String proceso) throws DatosException, RemoteException {
    // This runs with no list conditions and no ORDER BY. When several rows match, only the first
    // is returned.
    List l = consulta(QUERY_OFERTA, Arrays.asList(codAut, anoReg, numSec), 0, isu);
    // The cast needs each row to be an InfoOfe, which is the type objetoSoporteMap returns here.
    return l.isEmpty() ? null : (InfoOfe) l.get(0);
  }

  /**
   * La oferta de esos identificadores (null si no existe), con el error OFE_NO_VALIDA cuando su
   * situación o su estado quedan fuera de las listas de los criterios.
   */
  public InfoOfe getOfertaGestionCriterios(InterfaceSesionUsuario isu, String codAut, String anoReg, String numSec,
      Map criterios, String subsistema, String proceso) throws DatosException, RemoteException {
    InfoOfe ofe = getOfertaGestion(isu, codAut, anoReg, numSec, subsistema, proceso);
    // A null or empty list in criterios imposes no restriction. The offer is still returned, with
    // the error attached.
    if (ofe != null && (fueraDeLista(ofe.get("CAM_OFE_COD_SIT_OFE"), (List) criterios.get("CAM_OFE_COD_SIT_OFE"))
        || fueraDeLista(ofe.get("CAM_OFE_EST_OFE"), (List) criterios.get("CAM_OFE_EST_OFE")))) {
      ofe.addError("OFE_NO_VALIDA");
    }
    return ofe;
  }

  /** Correo, fax y NIF de la empresa de la oferta, o null si no tiene. */
  public InfoOfe getDatosEnvioEmpresa(InterfaceSesionUsuario isu, String ofeSec) throws DatosException, RemoteException {
    List l = consulta(QUERY_EMPRESA, Arrays.asList(ofeSec), 0, isu);
    return l.isEmpty() ? null : (InfoOfe) l.get(0);
  }

  /** Grupos de contacto de la oferta. */
  public List getGruposContactoOferta(InterfaceSesionUsuario isu, String ofeSec) throws DatosException, RemoteException {
    return consulta(QUERY_GRUPOS, Arrays.asList(ofeSec), 0, isu);
  }

  /** Fin de uso de la fachada: no retiene recursos. */
  public void remove() {
  }

  /**
   * Null or empty values add nothing, which also avoids an empty IN (). For example, values
   * ["01","03"] append "AND O.OFE_COD_SIT IN (?,?) " and both values.
   */
  private static void condicionLista(StringBuilder query, List parametros, String columna, List valores) {
    if (valores == null || valores.isEmpty()) return;
    query.append("AND ").append(columna).append(" IN (");
    for (int i = 0; i < valores.size(); i++) {
      query.append(i > 0 ? ",?" : "?");
      parametros.add(valores.get(i));
    }
    query.append(") ");
  }

  /**
   * List.contains compares with equals, so the String "03" does not match the Integer 3.
   */
  private static boolean fueraDeLista(Object valor, List valores) {
    return valores != null && !valores.isEmpty() && !valores.contains(valor);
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
    return new InfoOfe();
  }
}
