package net.zenremex.agenda.filltemplates;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenremex.dao.ClaseConsultas;

/**
 * Consulta de los mensajes predefinidos (MENSAJES_PREDEFINIDOS). Las columnas vuelven con su
 * nombre: SMP_ID, SMP_ASU, SMP_TXT.
 */
public class ConsultasMensajesPredefinidos extends ClaseConsultas {

  static final String QUERY_MENSAJE = "SELECT SMP_ID, SMP_ASU, SMP_TXT FROM MENSAJES_PREDEFINIDOS WHERE SMP_ID = ?";

  /** Asunto y texto del mensaje, o null si no existe. */
  public Map getMensajePredefinido(Connection conn, String idMensaje) throws SQLException {
    List l = getResultadoQuery(conn, QUERY_MENSAJE, Collections.singletonList(idMensaje), 0, 1);
    return l.isEmpty() ? null : (Map) l.get(0);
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
