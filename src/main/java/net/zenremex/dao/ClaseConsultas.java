package net.zenremex.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.zenremex.clases.DatosException;

/**
 * Base de las clases de consulta: los filtros son mapas de columna a fragmento de condición SQL
 * (" ='D'", " IN (1,2)") y cada fila vuelve como un mapa de cadenas con las claves de la lógica.
 */
public abstract class ClaseConsultas {

  /** Nombre lógico de la columna de la base de datos. */
  protected abstract String getCam(String column);

  /** Columna de la base de datos del nombre lógico. */
  protected abstract String getView(String cam_id);

  /** Mapa vacío en el que se devuelve cada fila. */
  protected abstract Map objetoSoporteMap();

  /** Mapa inverso (de nombre lógico a columna) de un mapa view2cam. */
  protected static Map invertir(Map view2cam) {
    Map cam2view = new HashMap();
    for (Iterator it = view2cam.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      // If two columns share a logical name, whichever HashMap visits last wins.
      cam2view.put(e.getValue(), e.getKey());
    }
    return cam2view;
  }

  /** Traduce las claves del filtro de nombres lógicos a columnas. */
  public Map filtraCam2Col(Map filtro) {
    Map columnas = new HashMap();
    if (filtro == null) return columnas;
    for (Iterator it = filtro.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      // The value, a SQL fragment, is copied unchanged; only the key is translated.
      columnas.put(getView((String) e.getKey()), e.getValue());
    }
    return columnas;
  }

  /**
   * Añade a la consulta una condición por cada entrada no nula del filtro. Si la consulta no tiene
   * WHERE (en mayúsculas) se añade " WHERE 1=1 "; el resultado acaba siempre en espacio.
   */
  public String filtraQuery(String query, Map filtro) {
    StringBuilder sb = new StringBuilder(query);
    // WHERE 1=1 lets every filter entry start with AND.
    if (query.indexOf("WHERE") < 0) sb.append(" WHERE 1=1 ");
    else if (!query.endsWith(" ")) sb.append(' ');
    if (filtro != null) {
      for (Iterator it = filtro.entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        // The fragment must start with its operator: {"ETG_ID" = " ='D'"} gives "AND ETG_ID ='D'
        // ". Null values add nothing.
        if (e.getValue() != null) sb.append("AND ").append(e.getKey()).append(e.getValue()).append(' ');
      }
    }
    return sb.toString();
  }

  /**
   * Ejecuta la consulta, salta las primeras indice filas y devuelve como mucho numeroResultados
   * (0: todas).
   */
  protected List getResultadoQuery(Connection conn, String query, int indice, int numeroResultados)
      throws SQLException {
    return getResultadoQuery(conn, query, null, indice, numeroResultados);
  }

  /** Como la anterior, con los valores de los parámetros de la consulta. */
  protected List getResultadoQuery(Connection conn, String query, List parametros, int indice,
      int numeroResultados) throws SQLException {
    List resultado = new ArrayList();
    try (PreparedStatement ps = conn.prepareStatement(query)) {
      for (int i = 0; parametros != null && i < parametros.size(); i++) {
        ps.setObject(i + 1, parametros.get(i));
      }
      try (ResultSet rs = ps.executeQuery()) {
        ResultSetMetaData md = rs.getMetaData();
        int fila = 0;
        while (rs.next()) {
          // Rows are skipped on the client, so skipped rows are still fetched.
          if (fila++ < indice) continue;
          Map m = objetoSoporteMap();
          for (int c = 1; c <= md.getColumnCount(); c++) {
            String valor = valorColumna(rs, c, md.getColumnType(c));
            // Null columns are left out of the map, so callers see a missing key, not a null
            // value. Labels are uppercased before getCam, so lowercase aliases still match the
            // name maps.
            if (valor != null) m.put(getCam(md.getColumnLabel(c).toUpperCase()), valor);
          }
          resultado.add(m);
          // Once the limit is reached, the remaining rows are not read.
          if (numeroResultados > 0 && resultado.size() >= numeroResultados) break;
        }
      }
    }
    return resultado;
  }

  /**
   * Ejecuta la consulta con sus parámetros en una conexión de lectura propia y devuelve como mucho
   * numeroResultados filas (0: todas); un fallo de acceso llega como DatosException.
   */
  protected List consulta(String query, List parametros, int numeroResultados, InterfaceSesionUsuario isu)
      throws DatosException {
    // Opened with false, and closed on every exit by the try.
    try (Connection conn = FactoriaConexiones.getConnection(false, isu)) {
      return getResultadoQuery(conn, query, parametros, 0, numeroResultados);
    } catch (SQLException | NamingException e) {
      Debug.error(this, e);
      throw new DatosException("Excepción en " + getClass().getSimpleName(), e);
    }
  }

  private String valorColumna(ResultSet rs, int c, int tipo) throws SQLException {
    if (tipo == Types.DATE || tipo == Types.TIMESTAMP || tipo == Types.TIMESTAMP_WITH_TIMEZONE) {
      Timestamp t = rs.getTimestamp(c);
      // Dates keep only dd/MM/yyyy and lose the time of day, the same format Fecha parses. A new
      // formatter per call, since SimpleDateFormat is not thread-safe.
      return t == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(t);
    }
    return rs.getString(c);
  }
}
