package net.zalritra.util.eecc;

import java.rmi.RemoteException;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoPfs;
import net.util.SicasException;
import net.zalritra.util.UtilsServidor;
import net.zenremex.personaFisica.FactoriaPersonaFisica;

/**
 * Consulta de la persona física por su documento.
 */
public class ConsultasPfs {

  /**
   * Busca la persona de los campos CAM_PFS_TIP_DOC, CAM_PFS_NUM_DOC y CAM_PFS_LET_DOC. Si no existe
   * añade el error de pantalla PFS_NO_EXISTE a la petición y devuelve los datos recibidos.
   */
  public InfoPfs consultaPfs(InterfaceInfoProceso ip, InterfaceSesionUsuario isu, InfoPfs infoPfs)
      throws SicasException, RemoteException {
    InfoPfs encontrada = FactoriaPersonaFisica.getFachadaPfs().getDatosPersonales(isu,
        (String) infoPfs.get("CAM_PFS_TIP_DOC"), (String) infoPfs.get("CAM_PFS_NUM_DOC"),
        (String) infoPfs.get("CAM_PFS_LET_DOC"));
    // An empty result means no person has that document. The caller gets its own input back, so it
    // must look at the error map, not the return value.
    if (encontrada.isEmpty()) {
      ip.getMapaMsgErrores().addError(UtilsServidor.getErrorPantalla("PFS_NO_EXISTE", ip, null));
      return infoPfs;
    }
    return encontrada;
  }
}
