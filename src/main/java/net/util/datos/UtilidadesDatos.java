/*
 * Closes a module's connections, wrapping a close failure in DatosException with the module name
 * in its message.
 */
package net.util.datos;

import java.sql.Connection;
import java.sql.SQLException;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;

/**
 * Utilidades de acceso a datos del módulo.
 */
public class UtilidadesDatos {

  String modulo;

  public UtilidadesDatos(String modulo) {
    this.modulo = modulo;
  }

  public void closeConnection(Connection conn, InterfaceSesionUsuario isu) throws DatosException {
    try {
      // Null or already closed connections are skipped, so a second call on the same connection
      // does nothing.
      if (conn != null && !conn.isClosed()) conn.close();
    } catch (SQLException e) {
      throw new DatosException("Error al cerrar la conexión del módulo " + modulo, e);
    }
  }
}
