/*
 * Reads agreements, agencies and their work centres, turning each view column into a logic key
 * through the static view2cam table, and back through its inverse, in getCam and getView.
 * ConsultarConvenio opens its own connection for two queries; the other methods pass the session
 * to the inherited consulta. Most results come wrapped in an InfoConvenio, with the rows under
 * fixed keys or in its child lists. Columns missing from the table keep their own name as key.
 */
package net.zalritra.adm.accesoDatos.mantCNV;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.obj.InfoConvenio;
import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Consultas de los convenios con las agencias de colocación (API_AGEN_CONV_INT), de las agencias
 * (API_AGEN_INT) y de sus centros de trabajo (API_AGEN_CENT_INT). Una agencia está en un convenio
 * cuando uno de sus centros lo está (API_AGEN_CENT_X_AGEN, API_AGEN_CENT_X_CONV).
 */
public class SiCNV extends ClaseConsultas {

  /**
   * Filled once in the static block; cam2view is built from it after the last put, so a new
   * mapping must go in before the invertir call.
   */
  static Map view2cam = new HashMap();
  static Map cam2view;

  static {
    view2cam.put("CON_SEC", "CAM_CONV_ID");
    view2cam.put("CON_COD", "CAM_CNV_COD");
    view2cam.put("CON_FEC_INI", "CAM_CNV_FEC_INI");
    view2cam.put("CON_FEC_FIN", "CAM_CNV_FEC_FIN");
    view2cam.put("AGE_NUM", "CAM_AGN_COD");
    view2cam.put("EMA_NIF", "CAM_AGN_NIF");
    view2cam.put("AGE_NOM", "CAM_NOM_AGE");
    view2cam.put("AGE_MAIL", "CAM_AGN_MAIL");
    view2cam.put("AGE_VIA_COD", "CAM_VIA_COD");
    view2cam.put("AGE_NOM_VIA", "CAM_NOM_VIA");
    view2cam.put("AGE_NUM_VIA", "CAM_NUM_VIA");
    view2cam.put("AGE_DUP_COD", "CAM_DUP_COD");
    view2cam.put("AGE_ESC", "CAM_ESC");
    view2cam.put("AGE_PIS", "CAM_PIS");
    view2cam.put("AGE_LET_PUE", "CAM_LET_PUE");
    view2cam.put("AGE_MUN_COD", "CAM_MUN_COD");
    view2cam.put("AGE_CPS", "CAM_CPS_NOT");
    view2cam.put("AGE_FEC_INI", "CAM_AGN_FEC_INI");
    view2cam.put("AGE_FEC_FIN", "CAM_AGN_FEC_FIN");
    view2cam.put("CEN_SEC", "CAM_CEN_SEC");
    view2cam.put("ETG_COD", "CAM_ETG_COD");
    view2cam.put("CEN_NOM", "CAM_CEN_NOM");
    cam2view = invertir(view2cam);
  }

  /**
   * One column list shared by the three agency queries, so all their rows carry the same keys.
   */
  static final String COLUMNAS_AGENCIA = "A.AGE_NUM, A.EMA_NIF, A.AGE_NOM, A.AGE_MAIL, A.AGE_VIA_COD, "
      + "A.AGE_NOM_VIA, A.AGE_NUM_VIA, A.AGE_DUP_COD, A.AGE_ESC, A.AGE_PIS, A.AGE_LET_PUE, A.AGE_MUN_COD, "
      + "A.AGE_CPS, A.AGE_FEC_INI, A.AGE_FEC_FIN";
  static final String QUERY_CONVENIO = "SELECT CON_SEC, CON_COD, CON_FEC_INI, CON_FEC_FIN FROM API_AGEN_CONV_INT "
      + "WHERE CON_COD = ?";
  /**
   * An agency appears once even when several of its centres are in the agreement, because the IN
   * subquery filters rather than joins.
   */
  static final String QUERY_AGENCIAS_CONVENIO = "SELECT " + COLUMNAS_AGENCIA + " FROM API_AGEN_INT A "
      + "WHERE A.AGE_NUM IN (SELECT R.AGE_NUM FROM API_AGEN_CENT_X_AGEN R JOIN API_AGEN_CENT_X_CONV C "
      + "ON R.CEN_SEC = C.CEN_SEC WHERE C.CON_SEC = ?) ORDER BY A.AGE_NUM";
  static final String QUERY_AGENCIA = "SELECT " + COLUMNAS_AGENCIA + " FROM API_AGEN_INT A WHERE A.AGE_NUM = ?";
  static final String QUERY_CENTROS_AGENCIA = "SELECT CEN_SEC, ETG_COD, CEN_NOM FROM API_AGEN_CENT_INT "
      + "WHERE CEN_SEC IN (SELECT CEN_SEC FROM API_AGEN_CENT_X_AGEN WHERE AGE_NUM = ?) ORDER BY CEN_SEC";
  static final String QUERY_AGENCIA_NIF = "SELECT AGE_NUM FROM API_AGEN_INT WHERE EMA_NIF = ?";
  /**
   * Current means started on or before today and with no end date or an end date of today or
   * later; an agency that ended yesterday is left out.
   */
  static final String QUERY_AGENCIAS_VIGENTES = "SELECT " + COLUMNAS_AGENCIA + " FROM API_AGEN_INT A "
      + "WHERE A.AGE_FEC_INI <= CURRENT_DATE AND (A.AGE_FEC_FIN IS NULL OR A.AGE_FEC_FIN >= CURRENT_DATE) "
      + "ORDER BY A.AGE_NOM";
  /**
   * Finds the person's agreements through the document type, number and letter rather than
   * PER_COD, and sorts the newest start date first, so the first row, the one this class reads, is
   * the most recent current agreement.
   */
  static final String QUERY_CONVENIO_VIGENTE_PERSONA = "SELECT C.CON_SEC, C.CON_COD, C.CON_FEC_INI, C.CON_FEC_FIN "
      + "FROM API_AGEN_CONV_INT C WHERE C.CON_FEC_INI <= CURRENT_DATE "
      + "AND (C.CON_FEC_FIN IS NULL OR C.CON_FEC_FIN >= CURRENT_DATE) AND C.CON_SEC IN (SELECT L.CON_SEC "
      + "FROM API_DEMA_AGEN_CONV_LIST L JOIN API_PERS_INT P ON L.PER_TIP_DOC = P.PER_TIP_DOC "
      + "AND L.PER_NUM_DOC = P.PER_NUM_DOC AND L.PER_LET_DOC = P.PER_LET_DOC WHERE P.PER_COD = ?) ORDER BY C.CON_FEC_INI DESC";

  /** Convenio del código (CAM_CONV_ID, CAM_CNV_COD) con sus agencias (CAM_AGN_COD ...). */
  public InfoConvenio ConsultarConvenio(String cnvCod, InterfaceSesionUsuario isu) throws DatosException {
    InfoConvenio convenio = new InfoConvenio();
    // One connection serves both queries, and try-with-resources closes it on return and on
    // failure.
    try (Connection conn = FactoriaConexiones.getConnection(false, isu)) {
      List l = getResultadoQuery(conn, QUERY_CONVENIO, Collections.singletonList(cnvCod), 0, 1);
      // An unknown code gives an empty InfoConvenio, not null, and the agencies query is not run.
      if (!l.isEmpty()) {
        convenio.putAll((Map) l.get(0));
        // The CAM_CONV_ID just copied from the agreement row is the agencies query's parameter;
        // getAgenciasConvenio creates and stores the list on first use.
        convenio.getAgenciasConvenio().addAll(getResultadoQuery(conn, QUERY_AGENCIAS_CONVENIO,
            Collections.singletonList(convenio.get("CAM_CONV_ID")), 0, 0));
      }
      return convenio;
    } catch (SQLException | NamingException e) {
      // SQL and naming failures are logged under this class's logger and rethrown as
      // DatosException.
      throw error(e);
    }
  }

  /** Datos de la agencia de ese número, o null si no existe. */
  public Map consultaAgencia(String ageNum, InterfaceSesionUsuario isu) throws DatosException {
    List l = consulta(QUERY_AGENCIA, Collections.singletonList(ageNum), 1, isu);
    return l.isEmpty() ? null : (Map) l.get(0);
  }

  /** Centros de trabajo de la agencia (getAgnCentrosTrabajo). */
  public InfoConvenio ConsultarAgnCenTre(String ageNum, InterfaceSesionUsuario isu) throws DatosException {
    InfoConvenio convenio = new InfoConvenio();
    // The agency number is stored next to its centres, so the result names the agency even when it
    // has no centres.
    convenio.put("CAM_AGN_COD", ageNum);
    convenio.getAgnCentrosTrabajo().addAll(consulta(QUERY_CENTROS_AGENCIA, Collections.singletonList(ageNum), 0, isu));
    return convenio;
  }

  /** Número de la agencia de ese NIF, o null si no existe. */
  public String consultaAgeNumByNIF(String nif, InterfaceSesionUsuario isu) throws DatosException {
    List l = consulta(QUERY_AGENCIA_NIF, Collections.singletonList(nif), 1, isu);
    return l.isEmpty() ? null : (String) ((Map) l.get(0)).get("CAM_AGN_COD");
  }

  /** Agencias vigentes hoy. */
  public ArrayList consultaAgenciesVigents(InterfaceSesionUsuario isu) throws DatosException {
    // No parameters are bound, since the query takes none.
    return new ArrayList(consulta(QUERY_AGENCIAS_VIGENTES, null, 0, isu));
  }

  /** Convenio vigente hoy de la persona (CAM_CONV_ID, CAM_CNV_COD); vacío si no tiene. */
  public InfoConvenio consultaConvenioVigentePorPercod(String perCod, InterfaceSesionUsuario isu)
      throws DatosException {
    InfoConvenio convenio = new InfoConvenio();
    List l = consulta(QUERY_CONVENIO_VIGENTE_PERSONA, Collections.singletonList(perCod), 1, isu);
    // With no current agreement the map stays empty, so the result is never null.
    if (!l.isEmpty()) convenio.putAll((Map) l.get(0));
    return convenio;
  }

  /** Direcciones de las agencias del convenio de ese identificador (getDireccionAgenciasConvenio). */
  public InfoConvenio consultaAgenciesPerCNV(String conSec, InterfaceSesionUsuario isu) throws DatosException {
    InfoConvenio convenio = new InfoConvenio();
    // Runs the same agency query as ConsultarConvenio, keyed by the agreement id directly, and
    // files the rows under the address list.
    convenio.put("CAM_CONV_ID", conSec);
    convenio.getDireccionAgenciasConvenio().addAll(consulta(QUERY_AGENCIAS_CONVENIO, Collections.singletonList(conSec), 0, isu));
    return convenio;
  }


  private DatosException error(Exception e) {
    Debug.error(this, e);
    return new DatosException("Excepción en SiCNV", e);
  }

  protected String getCam(String column) {
    // An unmapped column passes through unchanged: a column X not in view2cam stays X.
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
