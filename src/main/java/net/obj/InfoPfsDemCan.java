package net.obj;

import java.util.HashMap;

/**
 * Mapa de datos con las claves de la lógica (CAM_...). Los identificadores de los avisos de fallo
 * (CAM_GCP_COM_DEM_ID, CAM_GCO_OFE_IDE_OFE), si la fila no los trae, se forman con el documento
 * del demandante y con el identificador de la oferta.
 */
public class InfoPfsDemCan extends HashMap {

  public Object get(Object clave) {
    // A stored key always wins, even one stored with a null value. The built identifiers apply
    // only to absent keys.
    if (containsKey(clave)) {
      return super.get(clave);
    }
    if ("CAM_GCP_COM_DEM_ID".equals(clave)) {
      // Missing parts become "". For example, D, 123 and X give "D 123X", and a row with none of
      // them gives " ".
      return valor("CAM_PFS_TIP_DOC") + " " + valor("CAM_PFS_NUM_DOC") + valor("CAM_PFS_LET_DOC");
    }
    if ("CAM_GCO_OFE_IDE_OFE".equals(clave)) {
      // For example, 07, 2020 and 15 give "07/2020/15". With all three missing the result is "//".
      return valor("CAM_OFE_COD_AUT") + "/" + valor("CAM_OFE_ANO_REG") + "/" + valor("CAM_OFE_NUM_SEC");
    }
    return null;
  }

  private String valor(String clave) {
    Object valor = super.get(clave);
    return valor == null ? "" : valor.toString();
  }
}
