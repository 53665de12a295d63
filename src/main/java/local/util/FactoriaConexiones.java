/*
 * Opens a new JDBC connection through DriverManager on each call, taking the URL, user and
 * password from system properties; each overload ends in the first method. The caller owns every
 * returned connection and must close it. getUserTransaction hands out a new TransaccionLocal on
 * each call.
 */
package local.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import local.seguridad.InterfaceSesionUsuario;

/**
 * Conexiones a la base de datos indicada en sicas.db.url. No hay transacción de contenedor: las
 * conexiones trabajan en auto-commit.
 */
public final class FactoriaConexiones {

  private FactoriaConexiones() {
  }

  public static Connection getConnection(boolean escritura) throws SQLException, NamingException {
    Connection conn = DriverManager.getConnection(System.getProperty("sicas.db.url"),
        System.getProperty("sicas.db.usuario"), System.getProperty("sicas.db.clave", ""));
    // With auto-commit on, each statement commits by itself, so a failure partway through a series
    // of updates leaves the earlier ones written.
    conn.setAutoCommit(true);
    return conn;
  }

  public static Connection getConnection(boolean escritura, InterfaceSesionUsuario isu)
      throws SQLException, NamingException {
    return getConnection(escritura);
  }

  public static Connection getConnectionXA(boolean escritura, InterfaceSesionUsuario isu)
      throws SQLException, NamingException {
    return getConnection(escritura);
  }

  public static UserTransaction getUserTransaction() throws NamingException {
    return new TransaccionLocal();
  }
}
