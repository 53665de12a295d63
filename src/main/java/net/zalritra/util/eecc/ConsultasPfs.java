package net.zalritra.util.eecc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoPfs;
import net.util.SicasException;
import net.zenremex.clases.DatosException;
import net.zalritra.util.UtilsServidor;
import net.zenremex.dao.ClaseConsultas;

/**
 * Consulta de la persona física por su documento.
 */
public class ConsultasPfs extends ClaseConsultas {

  static Map view2cam = new HashMap();
  static Map cam2view = new HashMap();

  static {
    view2cam.put("PER_TIP_DOC", "CAM_PFS_TIP_DOC");
    view2cam.put("PER_NUM_DOC", "CAM_PFS_NUM_DOC");
    view2cam.put("PER_LET_DOC", "CAM_PFS_LET_DOC");
    view2cam.put("PER_NOM", "CAM_PFS_NOM");
    view2cam.put("PER_APE_1", "CAM_PFS_APE_1");
    view2cam.put("PER_APE_2", "CAM_PFS_APE_2");
    view2cam.put("CCAA_PER_IND_CON", "CAM_CCAA_PFS_IND_CONF");
    cam2view.put("CAM_PFS_TIP_DOC", "PER_TIP_DOC");
    cam2view.put("CAM_PFS_NUM_DOC", "PER_NUM_DOC");
    cam2view.put("CAM_PFS_LET_DOC", "PER_LET_DOC");
    cam2view.put("CAM_PFS_NOM", "PER_NOM");
    cam2view.put("CAM_PFS_APE_1", "PER_APE_1");
    cam2view.put("CAM_PFS_APE_2", "PER_APE_2");
    cam2view.put("CAM_CCAA_PFS_IND_CONF", "CCAA_PER_IND_CON");
  }

  static final String QUERY_PFS = "SELECT PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, "
      + "PER_APE_1, PER_APE_2, CCAA_PER_IND_CON FROM API_PERS_INT "
      + "WHERE PER_TIP_DOC = ? AND PER_NUM_DOC = ? AND PER_LET_DOC = ?";

  /**
   * Busca la persona de los campos CAM_PFS_TIP_DOC, CAM_PFS_NUM_DOC y CAM_PFS_LET_DOC. Si no existe
   * añade el error de pantalla PFS_NO_EXISTE a la petición y devuelve los datos recibidos.
   */
  public InfoPfs consultaPfs(InterfaceInfoProceso ip, InterfaceSesionUsuario isu, InfoPfs infoPfs)
      throws SicasException {
    List lPfs;
    try {
      lPfs = consulta(QUERY_PFS, Arrays.asList(infoPfs.get("CAM_PFS_TIP_DOC"), infoPfs.get("CAM_PFS_NUM_DOC"),
          infoPfs.get("CAM_PFS_LET_DOC")), 1, isu);
    } catch (DatosException e) {
      throw new SicasException("Excepción en ConsultasPfs.consultaPfs()", e);
    }
    if (lPfs.isEmpty()) {
      ip.getMapaMsgErrores().addError(UtilsServidor.getErrorPantalla("PFS_NO_EXISTE", ip, null));
      return infoPfs;
    }
    InfoPfs encontrada = (InfoPfs) lPfs.get(0);
    encontrada.put("CAM_PFS_COD", encontrada.get("PER_COD"));
    return encontrada;
  }

  protected String getCam(String column) {
    String cam = (String) view2cam.get(column);
    return cam == null ? column : cam;
  }

  protected String getView(String cam_id) {
    String col = (String) cam2view.get(cam_id);
    return col == null ? cam_id : col;
  }

  protected Map objetoSoporteMap() {
    return new InfoPfs();
  }
}
