package net.zalritra.buscparam.accesoDatos;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.zenremex.clases.DatosException;

public class ConsultasBusPar {

  public List getBusquedas_GestComunicacionsTutor(Connection conn, Map filtro, InterfaceSesionUsuario isu)
      throws DatosException {
    throw new UnsupportedOperationException("pendiente");
  }
}
