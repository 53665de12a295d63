/*
 * Reads the tutor searches of the session user's managing entity from BUSQ_PARAM. Filter keys are
 * turned back into columns by getView and appended as AND conditions by filtraQuery. Each row
 * returns as a HashMap whose keys getCam prefixes with CAM_. An SQLException is logged and
 * rethrown as a DatosException.
 */
package net.zalritra.buscparam.accesoDatos;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Consultas de las búsquedas parametrizadas (BUSQ_PARAM). Cada columna BUS_X vuelve como CAM_BUS_X.
 */
public class ConsultasBusPar extends ClaseConsultas {

  static final String QUERY_BUSQ_TUTOR = "SELECT BUS_ID, BUS_DES, BUS_TUTOR, ETG_ID, BUS_TIP_OPE, GCC_ID, AUD_FEC "
      + "FROM BUSQ_PARAM WHERE BUS_TUTOR = 'S' AND ETG_ID = ?";

  /** Búsquedas de tutor de la entidad del usuario que cumplen el filtro (columna → fragmento). */
  public List getBusquedas_GestComunicacionsTutor(Connection conn, Map filtro, InterfaceSesionUsuario isu)
      throws DatosException {
    try {
      // filtraQuery output always ends in a space, so ORDER BY joins cleanly; for example, the
      // filter {CAM_BUS_TIP_OPE: " ='A'"} adds "AND BUS_TIP_OPE ='A' ".
      String query = filtraQuery(QUERY_BUSQ_TUTOR, filtraCam2Col(filtro)) + "ORDER BY BUS_ID";
      return getResultadoQuery(conn, query, Collections.singletonList(isu.getIdEntidadGestora()), 0, 0);
    } catch (SQLException e) {
      Debug.error(this, e);
      throw new DatosException("Excepción en ConsultasBusPar.getBusquedas_GestComunicacionsTutor()", e);
    }
  }

  protected String getCam(String column) {
    return "CAM_" + column;
  }

  protected String getView(String cam_id) {
    // CAM_BUS_ID becomes BUS_ID; names without the prefix pass unchanged.
    return cam_id.startsWith("CAM_") ? cam_id.substring(4) : cam_id;
  }

  protected Map objetoSoporteMap() {
    return new HashMap();
  }
}
