package gestorcom;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import local.seguridad.SesionUsuarioLocal;

/**
 * Base de las pruebas: configuración en las propiedades de System, una base H2 nueva por clase
 * de prueba (llamar a iniciar() desde @BeforeClass) y utilidades para preparar y leer datos.
 */
public abstract class BasePrueba {

  /**
   * This counter is static across all test classes, so each iniciar() gets a database name not yet
   * used in the JVM.
   */
  private static final AtomicInteger NUMERO_BASE = new AtomicInteger();

  /** Carga gestorcom.properties y crea una base en memoria nueva con sql/gestorcom.sql. */
  public static void iniciar() throws Exception {
    Properties propiedades = new Properties();
    try (InputStream in = BasePrueba.class.getClassLoader().getResourceAsStream("gestorcom.properties")) {
      // If gestorcom.properties is missing, in is null and load throws NullPointerException.
      propiedades.load(in);
    }
    // System properties are JVM-wide, so these stay set for later test classes.
    System.getProperties().putAll(propiedades);
    // This is set after putAll, so it overrides any URL in the file. DB_CLOSE_DELAY=-1 keeps the
    // in-memory database alive between the short-lived connections each helper opens.
    System.setProperty("sicas.db.url",
        "jdbc:h2:mem:prueba" + NUMERO_BASE.incrementAndGet() + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
    try (Connection conn = conexion(); Statement st = conn.createStatement()) {
      // Creates the schema in the new database before any data is loaded.
      st.execute("RUNSCRIPT FROM 'classpath:sql/gestorcom.sql'");
    }
  }

  /** Ejecuta un INSERT, UPDATE o DELETE con parámetros; devuelve las filas afectadas. */
  protected static int ejecutar(String sql, Object... params) throws SQLException {
    try (Connection conn = conexion(); PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        // JDBC parameter indexes start at 1.
        ps.setObject(i + 1, params[i]);
      }
      return ps.executeUpdate();
    }
  }

  /** Ejecuta una SELECT con parámetros; cada fila es un mapa de etiqueta (en mayúsculas) a valor. */
  protected static List<Map<String, Object>> consultar(String sql, Object... params) throws SQLException {
    List<Map<String, Object>> filas = new ArrayList<>();
    try (Connection conn = conexion(); PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      try (ResultSet rs = ps.executeQuery()) {
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
          Map<String, Object> fila = new LinkedHashMap<>();
          for (int c = 1; c <= md.getColumnCount(); c++) {
            // Keys are upper-cased so lookups work whatever case the database reports. Two columns
            // with the same label keep the last value.
            fila.put(md.getColumnLabel(c).toUpperCase(), rs.getObject(c));
          }
          filas.add(fila);
        }
      }
    }
    return filas;
  }

  /** Sesión de un usuario de la entidad gestora 1, módulo CAN, ámbito general. */
  protected static SesionUsuarioLocal sesion() {
    SesionUsuarioLocal isu = new SesionUsuarioLocal();
    isu.setIdUsuario("USU1");
    isu.setIdEntidadGestora("1");
    isu.setModulo("CAN");
    // Ámbito G lets the entity-2 demand of 102 through; tests switch to E to restrict by entity.
    isu.setAmbitoTratamientoRegistros("G");
    List entidades = new ArrayList();
    entidades.add("1");
    isu.setEntidadesSegunAmbito(entidades);
    return isu;
  }

  private static Connection conexion() throws SQLException {
    return DriverManager.getConnection(System.getProperty("sicas.db.url"),
        System.getProperty("sicas.db.usuario"), System.getProperty("sicas.db.clave", ""));
  }
}
