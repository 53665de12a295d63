/*
 * Fetches person data from API_PERS_INT by document type, number and letter, one document at a
 * time or a list of them. Each public method opens its own connection in try-with-resources and
 * runs the fixed query through the inherited getResultadoQuery. The static view2cam and cam2view
 * maps turn view columns into CAM keys for the InfoPfs rows that objetoSoporteMap supplies. Any
 * exception is logged with Debug.error and rethrown as SicasException.
 */
package net.zenremex.personaFisica;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.obj.InfoPfs;
import net.util.SicasException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Fachada del subsistema de personas físicas: datos personales por documento (API_PERS_INT).
 */
public class EJBFachadaPersonaFisica extends ClaseConsultas {

  /**
   * Static and shared by every instance. The row keys the callers read, such as CAM_PFS_COD in
   * getPerCods, come from these entries.
   */
  static Map view2cam = new HashMap();
  static Map cam2view;

  static {
    view2cam.put("PER_COD", "CAM_PFS_COD");
    view2cam.put("PER_TIP_DOC", "CAM_PFS_TIP_DOC");
    view2cam.put("PER_NUM_DOC", "CAM_PFS_NUM_DOC");
    view2cam.put("PER_LET_DOC", "CAM_PFS_LET_DOC");
    view2cam.put("PER_NOM", "CAM_PFS_NOM");
    view2cam.put("PER_APE_1", "CAM_PFS_APE_1");
    view2cam.put("PER_APE_2", "CAM_PFS_APE_2");
    view2cam.put("CCAA_PER_IND_CON", "CAM_CCAA_PFS_IND_CONF");
    // Built after all puts so that the inverse holds every entry.
    cam2view = invertir(view2cam);
  }

  /**
   * The three placeholders are bound as type, number, letter by both methods.
   */
  static final String QUERY_DATOS_PERSONALES = "SELECT PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, "
      + "PER_APE_1, PER_APE_2, CCAA_PER_IND_CON FROM API_PERS_INT "
      + "WHERE PER_TIP_DOC = ? AND PER_NUM_DOC = ? AND PER_LET_DOC = ?";

  /** Datos personales de la persona del documento (vacíos si no existe). */
  public InfoPfs getDatosPersonales(InterfaceSesionUsuario isu, String tipDoc, String numDoc, String letDoc)
      throws SicasException, RemoteException {
    // The connection is closed when the block ends, on return and on exception alike.
    try (Connection conn = FactoriaConexiones.getConnection(false, isu)) {
      List l = getResultadoQuery(conn, QUERY_DATOS_PERSONALES, Arrays.asList(tipDoc, numDoc, letDoc), 0, 1);
      // An unknown document yields an empty InfoPfs rather than null, so callers must test its
      // content, not its reference.
      return l.isEmpty() ? new InfoPfs() : (InfoPfs) l.get(0);
    } catch (Exception e) {
      // Also catches runtime exceptions, such as a ClassCastException on the row, so every failure
      // reaches the caller as SicasException.
      Debug.error(this, e);
      throw new SicasException("Excepción en EJBFachadaPersonaFisica.getDatosPersonales()", e);
    }
  }

  /**
   * Códigos de persona de los documentos (mapas con CAM_PFS_TIP_DOC, CAM_PFS_NUM_DOC y
   * CAM_PFS_LET_DOC); los documentos sin persona no dan código.
   */
  public List getPerCods(InterfaceSesionUsuario isu, List demandantes) throws SicasException, RemoteException {
    List perCods = new ArrayList();
    try (Connection conn = FactoriaConexiones.getConnection(false, isu)) {
      // A null list skips the loop and returns an empty list. One connection serves every lookup.
      for (int i = 0; demandantes != null && i < demandantes.size(); i++) {
        Map dem = (Map) demandantes.get(i);
        List l = getResultadoQuery(conn, QUERY_DATOS_PERSONALES, Arrays.asList(dem.get("CAM_PFS_TIP_DOC"),
            dem.get("CAM_PFS_NUM_DOC"), dem.get("CAM_PFS_LET_DOC")), 0, 1);
        // Documents with no person are skipped, so the result can be shorter than the input and
        // positions need not line up. The code is read under CAM_PFS_COD, the name view2cam gives
        // PER_COD.
        if (!l.isEmpty()) perCods.add(((Map) l.get(0)).get("CAM_PFS_COD"));
      }
      return perCods;
    } catch (Exception e) {
      // A failure on any document discards the codes already gathered.
      Debug.error(this, e);
      throw new SicasException("Excepción en EJBFachadaPersonaFisica.getPerCods()", e);
    }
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
    return new InfoPfs();
  }
}
