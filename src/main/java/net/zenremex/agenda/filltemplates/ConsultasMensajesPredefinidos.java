package net.zenremex.agenda.filltemplates;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;

/**
 * Consulta de los mensajes predefinidos (MENSAJES_PREDEFINIDOS). Las columnas vuelven con su
 * nombre: SMP_ID, SMP_ASU, SMP_TXT.
 */
public class ConsultasMensajesPredefinidos extends ClaseConsultas {

  static final String QUERY_MENSAJE = "SELECT SMP_ID, SMP_ASU, SMP_TXT FROM MENSAJES_PREDEFINIDOS WHERE SMP_ID = ?";

  /** Asunto y texto del mensaje, o null si no existe. */
  public Map getMensajePredefinido(String idMensaje, InterfaceSesionUsuario isu) throws DatosException {
    // Limit 1: only the first matching row is read.
    List l = consulta(QUERY_MENSAJE, Collections.singletonList(idMensaje), 1, isu);
    return l.isEmpty() ? null : (Map) l.get(0);
  }

  protected String getCam(String column) {
    // Identity mapping, so callers read "SMP_ASU" and "SMP_TXT" by their column names.
    return column;
  }

  protected String getView(String cam_id) {
    return cam_id;
  }

  protected Map objetoSoporteMap() {
    return new HashMap();
  }
}
