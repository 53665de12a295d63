package net.obj;

import java.util.HashMap;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;

/**
 * Mapa de mensajes de una respuesta: código de pantalla y su valor.
 */
public class InfoError extends HashMap {

  public InfoError() {
  }

  public InfoError(InterfaceSesionUsuario isu) {
  }

  /**
   * An error code is a key with a null value. Adding the same code twice leaves a single entry.
   */
  public void addError(String codigo) {
    put(codigo, null);
  }

  public void addError(List codigos) {
    // A null list adds nothing.
    for (int i = 0; codigos != null && i < codigos.size(); i++) {
      addError((String) codigos.get(i));
    }
  }

  public void addAdv(String codigo, String valor) {
    put(codigo, valor);
  }
}
