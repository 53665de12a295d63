package net.zenremex.agenda.filltemplates;

import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.obj.InfoGestorCom;
import net.obj.InfoMensaje;
import net.obj.InfoTipoComGestor;

public class SrvFillTemplates {

  InterfaceSesionUsuario isu;

  public SrvFillTemplates(InterfaceSesionUsuario isu) {
    this.isu = isu;
  }

  public InfoGestorCom prepararPlantillasInfor(InfoTipoComGestor tipo, Map datosDest, Map datosEnvio) {
    throw new UnsupportedOperationException("pendiente");
  }

  public InfoMensaje prepararPlantillasMen(InfoTipoComGestor tipo, Map datosDest, Map datosEnvio, Object informe) {
    throw new UnsupportedOperationException("pendiente");
  }
}
