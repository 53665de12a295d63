/*
 * Queries incorporated candidates (SCC_IND_INC = 'S') of API_CAND_OFER_INT. One overload finds
 * them by the offer's identifiers through a join with API_OFER_G1_INT; the other finds them by
 * offer sequence and person. Both use the inherited consulta, which returns each row as an
 * InfoCandidato. getCam and getView rename the three columns each way and leave unmapped names as
 * they are.
 */
package net.zenremex.candidato;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoCandidato;
import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Fachada del subsistema de candidatos: candidatos incorporados (SCC_IND_INC = 'S') de una oferta
 * (API_CAND_OFER_INT).
 */
public class FachadaCandidato extends ClaseConsultas {

  /**
   * Static and filled once in the static block; every pair added to view2cam needs its reverse in
   * cam2view, or getView will not translate that filter key.
   */
  static Map view2cam = new HashMap();
  static Map cam2view = new HashMap();

  static {
    view2cam.put("PER_COD", "CAM_SCC_PER_COD");
    view2cam.put("OFE_SEC", "CAM_SCC_OFE_SEC");
    view2cam.put("PER_TIP_AUT_ADM", "CAM_PFS_TIP_AUT_ADM");
    cam2view.put("CAM_SCC_PER_COD", "PER_COD");
    cam2view.put("CAM_SCC_OFE_SEC", "OFE_SEC");
    cam2view.put("CAM_PFS_TIP_AUT_ADM", "PER_TIP_AUT_ADM");
  }

  static final String QUERY_CAND_OFERTA = "SELECT C.PER_COD, C.OFE_SEC, C.PER_TIP_AUT_ADM FROM API_CAND_OFER_INT C "
      + "JOIN API_OFER_G1_INT O ON C.OFE_SEC = O.OFE_SEC WHERE C.SCC_IND_INC = 'S' "
      + "AND O.CMA_COD = ? AND O.OFE_ANO = ? AND O.OFE_NUM_SEC = ? ORDER BY C.PER_COD";
  static final String QUERY_CAND_PERSONA = "SELECT PER_COD, OFE_SEC, PER_TIP_AUT_ADM FROM API_CAND_OFER_INT "
      + "WHERE SCC_IND_INC = 'S' AND OFE_SEC = ? AND PER_COD = ?";

  /** Candidatos incorporados de la oferta de esos identificadores. */
  public List obtenerCandIncorporadosOferta(InterfaceSesionUsuario isu, String codAut, String anoReg, String numSec)
      throws DatosException, RemoteException {
    // Binds in order to CMA_COD, OFE_ANO and OFE_NUM_SEC; 0 returns every row, ordered by PER_COD.
    return consulta(QUERY_CAND_OFERTA, Arrays.asList(codAut, anoReg, numSec), 0, isu);
  }

  /** La persona como candidato incorporado de la oferta (lista vacía si no lo es). */
  public List obtenerCandIncorporadosOferta(InterfaceSesionUsuario isu, String ofeSec, String perCod)
      throws DatosException, RemoteException {
    // Parameter order is OFE_SEC, then PER_COD; the two overloads differ only in taking three or
    // two strings.
    return consulta(QUERY_CAND_PERSONA, Arrays.asList(ofeSec, perCod), 0, isu);
  }


  protected String getCam(String column) {
    // For example, PER_COD becomes CAM_SCC_PER_COD, while an unmapped label is kept as it is.
    String cam = (String) view2cam.get(column);
    return cam == null ? column : cam;
  }

  protected String getView(String cam_id) {
    String col = (String) cam2view.get(cam_id);
    return col == null ? cam_id : col;
  }

  protected Map objetoSoporteMap() {
    return new InfoCandidato();
  }
}
