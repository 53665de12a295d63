/*
 * Reads and updates the free sondeos. getPerCodsSondeig runs the demandant query through the
 * inherited consulta and reduces the rows to their PER_COD values. The two update methods each
 * open a connection and a prepared statement per call. getCam and getView return names unchanged,
 * so rows keep raw column names. SQL and naming failures in the updates are logged and rethrown as
 * DatosException through error.
 */
package net.zenremex.solicitudBusqueda;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.obj.InfoSoli;
import net.zalritra.util.UtilsServidor;
import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Fachada de las solicitudes de búsqueda: los sondeos libres (SOL_SONDEO) y sus demandantes
 * (SOL_SONDEO_DEM).
 */
public class FachadaSolicitudBusqueda extends ClaseConsultas {

  /**
   * Sorted by PER_COD, so codes come back ascending whatever the insertion order, for example 101
   * before 104.
   */
  static final String QUERY_DEM_SONDEO = "SELECT PER_COD FROM SOL_SONDEO_DEM WHERE SOL_SEC = ? ORDER BY PER_COD";
  static final String UPDATE_SOLICITUD = "UPDATE SOL_SONDEO SET SOL_ESTADO = ? WHERE SOL_SEC = ?";
  static final String UPDATE_DEM_SONDEO = "UPDATE SOL_SONDEO_DEM SET DEM_ESTADO = ? WHERE SOL_SEC = ? AND PER_COD = ?";

  /** Códigos de persona de los demandantes del sondeo del filtro (CAM_SOL_SEC). */
  public List getPerCodsSondeig(InterfaceSesionUsuario isu, Map filtro) throws DatosException {
    // Only the CAM_SOL_SEC entry of the filter is used.
    List l = consulta(QUERY_DEM_SONDEO, Collections.singletonList(filtro.get("CAM_SOL_SEC")), 0, isu);
    // PER_COD is the raw column name, which works because getCam below maps nothing.
    return UtilsServidor.listaMapasToLista(l, "PER_COD");
  }

  /** Pone al sondeo CAM_SOL_SEC el estado CAM_SOL_SOL_ESTADO. */
  public InfoSoli modificarEstadoSolicitud(InterfaceSesionUsuario isu, InfoSoli soli) throws DatosException {
    try (Connection conn = FactoriaConexiones.getConnection(true, isu);
        PreparedStatement ps = conn.prepareStatement(UPDATE_SOLICITUD)) {
      // Bound in placeholder order: the new state for SET, then the sondeo key for WHERE.
      ps.setObject(1, soli.get("CAM_SOL_SOL_ESTADO"));
      ps.setObject(2, soli.get("CAM_SOL_SEC"));
      ps.executeUpdate();
      return soli;
    } catch (SQLException | NamingException e) {
      throw error(e);
    }
  }

  /** Pone el estado a cada demandante del sondeo. */
  public void modificarEstadoDemandaSondeo(InterfaceSesionUsuario isu, String solSec, Integer[] perCods, String estado)
      throws DatosException {
    try (Connection conn = FactoriaConexiones.getConnection(true, isu);
        PreparedStatement ps = conn.prepareStatement(UPDATE_DEM_SONDEO)) {
      // One executeUpdate per code with the same state and sondeo. perCods must not be null; an
      // empty array updates nothing.
      for (int i = 0; i < perCods.length; i++) {
        ps.setString(1, estado);
        ps.setString(2, solSec);
        ps.setObject(3, perCods[i]);
        ps.executeUpdate();
      }
    } catch (SQLException | NamingException e) {
      throw error(e);
    }
  }

  /**
   * Returns rather than throws so that callers write throw error(e), which tells the compiler the
   * method ends there.
   */
  private DatosException error(Exception e) {
    Debug.error(this, e);
    return new DatosException("Excepción en FachadaSolicitudBusqueda", e);
  }

  protected String getCam(String column) {
    return column;
  }

  protected String getView(String cam_id) {
    return cam_id;
  }

  protected Map objetoSoporteMap() {
    return new HashMap();
  }
}
