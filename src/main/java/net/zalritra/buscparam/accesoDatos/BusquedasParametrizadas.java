package net.zalritra.buscparam.accesoDatos;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.obj.InfoBusqParam;
import net.obj.InfoPfsDemCan;
import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Búsquedas parametrizadas: sus resultados (BUSQ_PARAM_RESU), su vínculo con el tipo de
 * comunicación enviado (BUSQ_PARAM) y los demandantes a los que se envió (BUSQ_PARAM_DEM).
 */
public class BusquedasParametrizadas extends ClaseConsultas {

  static final String QUERY_RESULTADOS = "SELECT PER_COD FROM BUSQ_PARAM_RESU WHERE BUS_ID = ? ORDER BY PER_COD";
  /**
   * AUD_FEC takes the database clock. A BUS_ID with no row updates nothing and raises no error.
   */
  static final String UPDATE_VINCULO = "UPDATE BUSQ_PARAM SET BUS_TIP_OPE = ?, GCC_ID = ?, "
      + "AUD_FEC = CURRENT_TIMESTAMP WHERE BUS_ID = ?";
  static final String INSERT_DEMANDANTE = "INSERT INTO BUSQ_PARAM_DEM (BUS_ID, PER_COD) VALUES (?, ?)";

  /** La búsqueda con la lista de sus resultados (mapas con PER_COD) bajo RESULTADOS. */
  public InfoBusqParam getBusquedaParam(String idBusq, InterfaceSesionUsuario isu) throws DatosException {
    InfoBusqParam busqueda = new InfoBusqParam();
    try (Connection conn = FactoriaConexiones.getConnection(false, isu)) {
      // Rows keep PER_COD as their key because getCam and getView leave column names unchanged.
      busqueda.put("RESULTADOS", getResultadoQuery(conn, QUERY_RESULTADOS, Collections.singletonList(idBusq), 0, 0));
      return busqueda;
    } catch (SQLException | NamingException e) {
      throw error(e);
    }
  }

  /** La búsqueda (recerca) de los tutores: mismos resultados que getBusquedaParam. */
  public InfoBusqParam getRecercaParam(String idBusq, InterfaceSesionUsuario isu) throws DatosException {
    return getBusquedaParam(idBusq, isu);
  }

  /** Anota en la búsqueda la operación y el tipo de comunicación que se ha enviado. */
  public void vincularBusquedaParametrizada(String idBusq, String tipoOpe, String idTipoCom, InterfaceSesionUsuario isu)
      throws DatosException {
    try (Connection conn = FactoriaConexiones.getConnection(true, isu);
        PreparedStatement ps = conn.prepareStatement(UPDATE_VINCULO)) {
      // The parameter order follows the placeholders: operation, communication type, search id.
      ps.setString(1, tipoOpe);
      ps.setString(2, idTipoCom);
      ps.setString(3, idBusq);
      ps.executeUpdate();
    } catch (SQLException | NamingException e) {
      throw error(e);
    }
  }

  /** Guarda los demandantes a los que se ha enviado la comunicación de la búsqueda. */
  public void vincularDemandantes(String idBusq, List perCods, InterfaceSesionUsuario isu) throws DatosException {
    try (Connection conn = FactoriaConexiones.getConnection(true, isu);
        PreparedStatement ps = conn.prepareStatement(INSERT_DEMANDANTE)) {
      // Each insert commits on its own under auto-commit. A failure part way keeps the earlier
      // rows, an empty list inserts nothing, and a null list throws.
      for (int i = 0; i < perCods.size(); i++) {
        ps.setString(1, idBusq);
        ps.setObject(2, perCods.get(i));
        ps.executeUpdate();
      }
    } catch (SQLException | NamingException e) {
      throw error(e);
    }
  }

  private DatosException error(Exception e) {
    Debug.error(this, e);
    return new DatosException("Excepción en BusquedasParametrizadas", e);
  }

  protected String getCam(String column) {
    return column;
  }

  protected String getView(String cam_id) {
    return cam_id;
  }

  protected Map objetoSoporteMap() {
    return new InfoPfsDemCan();
  }
}
