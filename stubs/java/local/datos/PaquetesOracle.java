/*
 * Sustituto de los paquetes Oracle PKG_GEST y PKG_PERS, para H2.
 * Cada método estático es una función de paquete: sql/gestorcom.sql la declara con
 * CREATE ALIAS PKG_GEST.<NOMBRE> FOR 'local.datos.PaquetesOracle.<metodo>' y H2 pasa la conexión
 * como primer parámetro. Los argumentos siguen el orden en que MantenGestorCom los enlaza.
 */
package local.datos;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public final class PaquetesOracle {

  private PaquetesOracle() {
  }

  // ----------------------------- PKG_GEST: tipos de comunicación -----------------------------

  /** ALTA_GES_COMU_CONF: alta de un tipo de comunicación; devuelve el GCC_ID nuevo. */
  public static String altaGesComuConf(Connection conn, String tipMedCon, String desCor, String des,
      String ssiApl, Timestamp fecIni, String infId, String smpId, Timestamp fecFin, Timestamp audFec,
      String audUsr) throws SQLException {
    String gccId = siguienteValor(conn, "SEQ_GES_COMU_CONF").toString();
    ejecutar(conn, "INSERT INTO GES_COMU_CONF (GCC_ID, GCC_TIP_MED_CON, GCC_DES_COR, GCC_DES, GCC_SSI_APL,"
        + " GCC_FEC_INI, INF_ID, SMP_ID, GCC_FEC_FIN, AUD_FEC, AUD_USR) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
        gccId, texto(tipMedCon), texto(desCor), texto(des), texto(ssiApl), fecIni, texto(infId),
        texto(smpId), fecFin, audFec, audUsr);
    return gccId;
  }

  /** MODI_GES_COMU_CONF: modifica un tipo de comunicación; devuelve las filas modificadas. */
  public static String modiGesComuConf(Connection conn, String gccId, String tipMedCon, String desCor,
      String des, String ssiApl, Timestamp fecIni, String infId, String smpId, Timestamp fecFin,
      Timestamp audFec, String audUsr) throws SQLException {
    int filas = ejecutar(conn, "UPDATE GES_COMU_CONF SET GCC_TIP_MED_CON=?, GCC_DES_COR=?, GCC_DES=?,"
        + " GCC_SSI_APL=?, GCC_FEC_INI=?, INF_ID=?, SMP_ID=?, GCC_FEC_FIN=?, AUD_FEC=?, AUD_USR=?"
        + " WHERE GCC_ID=?",
        texto(tipMedCon), texto(desCor), texto(des), texto(ssiApl), fecIni, texto(infId), texto(smpId),
        fecFin, audFec, audUsr, gccId);
    return String.valueOf(filas);
  }

  /** BORR_GES_COMU_CONF: borra un tipo de comunicación; devuelve las filas borradas. */
  public static String borrGesComuConf(Connection conn, String gccId, Timestamp audFec, String audUsr)
      throws SQLException {
    return String.valueOf(ejecutar(conn, "DELETE FROM GES_COMU_CONF WHERE GCC_ID=?", gccId));
  }

  // ----------------------------- PKG_GEST: altas de comunicaciones -----------------------------

  /** ALTA_GES_COMU_PERS: comunicación a una persona (demandante o candidato); devuelve el GCP_ID. */
  public static BigDecimal altaGesComuPers(Connection conn, String perCod, String tipMedCon, String gccId,
      String ofeSec, String envInd, String datAdj, String rutDocAdj, String etgId, Timestamp audFec,
      String audUsr) throws SQLException {
    return altaGesComuPers(conn, perCod, tipMedCon, gccId, ofeSec, envInd, datAdj, rutDocAdj, null, null,
        etgId, audFec, audUsr);
  }

  /** ALTA_GES_COMU_PERS con convenio y empresa (CON_SEC, EMA_COD); devuelve el GCP_ID. */
  public static BigDecimal altaGesComuPers(Connection conn, String perCod, String tipMedCon, String gccId,
      String ofeSec, String envInd, String datAdj, String rutDocAdj, String conSec, String emaCod,
      String etgId, Timestamp audFec, String audUsr) throws SQLException {
    BigDecimal gcpId = siguienteValor(conn, "SEQ_GES_COMU_PERS");
    ejecutar(conn, "INSERT INTO API_GES_COMU_PERS_INT (GCP_ID, PER_COD, GCC_TIP_MED_CON, GCC_ID, OFE_SEC,"
        + " GCP_ENV_IND, GCP_DAT_ADJ, GCP_RUT_DOC_ADJ, CON_SEC, EMA_COD, ETG_ID, AUD_FEC, AUD_USR)"
        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
        gcpId, numero(perCod), texto(tipMedCon), texto(gccId), numero(ofeSec), texto(envInd),
        texto(datAdj), texto(rutDocAdj), numero(conSec), numero(emaCod), numero(etgId), audFec, audUsr);
    return gcpId;
  }

  /** ALTA_GES_COMU_AUTO: comunicación automática al demandante; devuelve el GCU_ID. */
  public static BigDecimal altaGesComuAuto(Connection conn, String perCod, String gccId, String envInd,
      String etgId, Timestamp audFec, String audUsr) throws SQLException {
    BigDecimal gcuId = siguienteValor(conn, "SEQ_GES_COMU_AUTO");
    ejecutar(conn, "INSERT INTO API_GES_COMU_AUTO_INT (GCU_ID, PER_COD, GCC_ID, GCU_ENV_IND, ETG_ID,"
        + " AUD_FEC, AUD_USR) VALUES (?,?,?,?,?,?,?)",
        gcuId, numero(perCod), texto(gccId), texto(envInd), numero(etgId), audFec, audUsr);
    return gcuId;
  }

  /** ALTA_GES_COMU_OFER: comunicación al oferente de una oferta; devuelve el GCO_ID. */
  public static BigDecimal altaGesComuOfer(Connection conn, String ofeSec, String tipMedCon, String gccId,
      String envInd, String datAdj, String rutDocAdj, String etgId, Timestamp audFec, String audUsr)
      throws SQLException {
    BigDecimal gcoId = siguienteValor(conn, "SEQ_GES_COMU_OFER");
    ejecutar(conn, "INSERT INTO API_GES_COMU_OFER_INT (GCO_ID, OFE_SEC, GCC_TIP_MED_CON, GCC_ID,"
        + " GCO_ENV_IND, GCO_DAT_ADJ, GCO_RUT_DOC_ADJ, ETG_ID, AUD_FEC, AUD_USR)"
        + " VALUES (?,?,?,?,?,?,?,?,?,?)",
        gcoId, numero(ofeSec), texto(tipMedCon), texto(gccId), texto(envInd), texto(datAdj),
        texto(rutDocAdj), numero(etgId), audFec, audUsr);
    return gcoId;
  }

  /** ALTA_GES_COMU_AGEN: comunicación a una agencia o convenio; devuelve el GCA_ID. */
  public static BigDecimal altaGesComuAgen(Connection conn, String conSec, String tipDes, int gccId,
      String envInd, String datAdj, String txtCom, String etgId, Timestamp audFec, String audUsr)
      throws SQLException {
    BigDecimal gcaId = siguienteValor(conn, "SEQ_GES_COMU_AGEN");
    ejecutar(conn, "INSERT INTO API_GES_COMU_AGEN_INT (GCA_ID, CON_SEC, GCA_TIP_DES, GCC_ID, GCA_ENV_IND,"
        + " GCA_DAT_ADJ, GCA_TXT_COM, ETG_ID, AUD_FEC, AUD_USR) VALUES (?,?,?,?,?,?,?,?,?,?)",
        gcaId, numero(conSec), texto(tipDes), String.valueOf(gccId), texto(envInd), texto(datAdj),
        texto(txtCom), numero(etgId), audFec, audUsr);
    return gcaId;
  }

  /** ALTA_GES_COMU_EG: comunicación a una entidad gestora; devuelve el GCE_ID. */
  public static BigDecimal altaGesComuEg(Connection conn, String perCod, String etgId, String tipMedCon,
      String envInd, String txtCom, Timestamp audFec, String audUsr) throws SQLException {
    BigDecimal gceId = siguienteValor(conn, "SEQ_GES_COMU_EG");
    ejecutar(conn, "INSERT INTO API_GES_COMU_EG_INT (GCE_ID, PER_COD, ETG_ID, GCC_TIP_MED_CON, GCE_ENV_IND,"
        + " GCE_TXT_COM, AUD_FEC, AUD_USR) VALUES (?,?,?,?,?,?,?,?)",
        gceId, numero(perCod), numero(etgId), texto(tipMedCon), texto(envInd), texto(txtCom), audFec,
        audUsr);
    return gceId;
  }

  // ----------------------------- PKG_GEST: indicador de envío -----------------------------

  /** MODI_GES_COMU_PERS: cambia el indicador de envío; devuelve las filas modificadas. */
  public static BigDecimal modiGesComuPers(Connection conn, String gcpId, String envInd, Timestamp audFec,
      String audUsr) throws SQLException {
    return BigDecimal.valueOf(ejecutar(conn, "UPDATE API_GES_COMU_PERS_INT SET GCP_ENV_IND=?, AUD_FEC=?,"
        + " AUD_USR=? WHERE GCP_ID=?", texto(envInd), audFec, audUsr, numero(gcpId)));
  }

  /** MODI_GES_COMU_EG: cambia el indicador de envío; devuelve las filas modificadas. */
  public static BigDecimal modiGesComuEg(Connection conn, String gceId, String envInd, Timestamp audFec,
      String audUsr) throws SQLException {
    return BigDecimal.valueOf(ejecutar(conn, "UPDATE API_GES_COMU_EG_INT SET GCE_ENV_IND=?, AUD_FEC=?,"
        + " AUD_USR=? WHERE GCE_ID=?", texto(envInd), audFec, audUsr, numero(gceId)));
  }

  /** MODI_GES_COMU_OFER: cambia el indicador de envío; devuelve las filas modificadas. */
  public static BigDecimal modiGesComuOfer(Connection conn, String gcoId, String envInd, Timestamp audFec,
      String audUsr) throws SQLException {
    return BigDecimal.valueOf(ejecutar(conn, "UPDATE API_GES_COMU_OFER_INT SET GCO_ENV_IND=?, AUD_FEC=?,"
        + " AUD_USR=? WHERE GCO_ID=?", texto(envInd), audFec, audUsr, numero(gcoId)));
  }

  // ----------------------------- PKG_GEST: ficheros adjuntos borrados -----------------------------

  /** MODI_COMU_PERS_FIC_BOR: quita los nombres de los adjuntos; devuelve la fecha de hoy. */
  public static Date modiComuPersFicBor(Connection conn, String gcpId) throws SQLException {
    ejecutar(conn, "UPDATE API_GES_COMU_PERS_INT SET GCP_RUT_DOC_ADJ=NULL WHERE GCP_ID=?", numero(gcpId));
    return new Date(System.currentTimeMillis());
  }

  /** MODI_COMU_OFER_FIC_BOR: quita los nombres de los adjuntos; devuelve la fecha de hoy. */
  public static Date modiComuOferFicBor(Connection conn, String gcoId) throws SQLException {
    ejecutar(conn, "UPDATE API_GES_COMU_OFER_INT SET GCO_RUT_DOC_ADJ=NULL WHERE GCO_ID=?", numero(gcoId));
    return new Date(System.currentTimeMillis());
  }

  // ----------------------------- PKG_PERS -----------------------------

  /** IS_MEVA_TUTO: 'true' si la persona tiene tutor de colectivo protegido, si no 'false'. */
  public static String isMevaTuto(Connection conn, String perCod) throws SQLException {
    return existe(conn, "SELECT 1 FROM API_PERS_COLE_PROT_TUTO_INT WHERE PER_COD=?", numero(perCod));
  }

  /** IS_MEVA_TUTO con indicador de confidencialidad: además, CCAA_PER_IND_CON igual a indCon. */
  public static String isMevaTuto(Connection conn, String perCod, String indCon) throws SQLException {
    return existe(conn, "SELECT 1 FROM API_PERS_COLE_PROT_TUTO_INT T WHERE T.PER_COD=? AND EXISTS"
        + " (SELECT 1 FROM API_PERS_COLE_PROT_INT P WHERE P.PER_COD=T.PER_COD AND P.CCAA_PER_IND_CON=?)",
        numero(perCod), texto(indCon));
  }

  // ----------------------------- utilidades -----------------------------

  /** Texto vacío como NULL, como hace Oracle. */
  private static String texto(String valor) {
    return (valor == null || valor.isEmpty()) ? null : valor;
  }

  /** Valor para una columna numérica: un texto vacío o nulo se guarda como NULL. */
  private static BigDecimal numero(String valor) {
    return (valor == null || valor.trim().isEmpty()) ? null : new BigDecimal(valor.trim());
  }

  private static BigDecimal siguienteValor(Connection conn, String secuencia) throws SQLException {
    // El nombre de la secuencia es una constante de esta clase, nunca un dato.
    try (PreparedStatement ps = conn.prepareStatement("SELECT " + secuencia + ".NEXTVAL FROM DUAL");
        ResultSet rs = ps.executeQuery()) {
      rs.next();
      return rs.getBigDecimal(1);
    }
  }

  private static int ejecutar(Connection conn, String sql, Object... params) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      return ps.executeUpdate();
    }
  }

  private static String existe(Connection conn, String sql, Object... params) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() ? "true" : "false";
      }
    }
  }
}
