package net.zenremex.agenda.filltemplates;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.T3Util;

import net.obj.InfoGestorCom;
import net.obj.InfoMensaje;
import net.obj.InfoTipoComGestor;
import net.zalritra.gestorcom.comp.EvaluarPlantillas.SrvEvaluarPlantillas;
import net.zalritra.gestorcom.comp.EvaluarPlantillas.plantillas.InfCartaTxtLibre;

/**
 * Rellena las plantillas del gestor de comunicaciones: el informe (plantilla
 * informes/&lt;INF_RUT&gt;.txt del almacén T3 "modulos", escrito en el almacén "usuarios") y el
 * mensaje predefinido del tipo de comunicación. Los huecos son ${CLAVE}; una clave sin valor queda
 * vacía.
 */
public class SrvFillTemplates {

  static final String MODULOS_T3NAME = "modulos";
  static final String USUARIOS_T3NAME = "usuarios";

  /**
   * The key is everything up to the first "}": "${NOMBRE}" gives the key NOMBRE.
   */
  static final Pattern HUECO = Pattern.compile("\\$\\{([^}]+)\\}");

  InterfaceSesionUsuario isu;

  public SrvFillTemplates(InterfaceSesionUsuario isu) {
    this.isu = isu;
  }

  /**
   * Genera el informe del tipo de comunicación.
   * 
   * @return InfoGestorCom cuyo primer dato es la ruta del documento en el almacén de usuarios; null
   *         si el tipo no tiene informe o no se ha podido generar
   */
  public InfoGestorCom prepararPlantillasInfor(InfoTipoComGestor tipo, Map datosDest, Map datosEnvio) {
    // igc always carries exactly one data item, null when no report was made, so callers can read
    // the first item without checking.
    InfoGestorCom igc = new InfoGestorCom(tipo.getTipoMedioContacto());
    String informe = null;
    if (tipo.tieneInforme()) {
      try {
        List lista = new ArrayList();
        lista.add(datosEnvio);
        // Evaluation runs on a one-element list holding the send data, before the file is written.
        // A failure in either step leaves informe null.
        new SrvEvaluarPlantillas(isu).evaluarPlantillas(tipo, lista);
        informe = escribirInforme(tipo.getInfRuta(), datosDest, datosEnvio);
      } catch (Exception e) {
        Debug.error(this, e);
      }
    }
    igc.addDatos(informe);
    return igc;
  }

  /**
   * Prepara el mensaje predefinido del tipo (el general si no tiene) con sus destinatarios según el
   * tipo de oferente y el informe adjunto.
   * 
   * @return el mensaje, o null si no existe el mensaje predefinido o falla la consulta
   */
  public InfoMensaje prepararPlantillasMen(InfoTipoComGestor tipo, Map datosDest, Map datosEnvio, Object informe) {
    try {
      String idMensaje = tipo.tieneMensajePred() ? tipo.getMensajePredefinido()
          : SrvEvaluarPlantillas.ID_MENS_PRED_GENERAL;
      Map mensaje = new ConsultasMensajesPredefinidos().getMensajePredefinido(idMensaje, isu);
      if (mensaje == null) {
        Debug.error(this, "No existe el mensaje predefinido " + idMensaje);
        return null;
      }
      // Subject and text see only the first DATOS map, while the report repeats once per map.
      Map valores = valores(datosDest, datosEnvio, primerDato(datosEnvio));

      InfoMensaje im = new InfoMensaje();
      // The id must be numeric because it becomes a BigDecimal. Otherwise the exception is caught
      // and null is returned.
      im.setIdMensajePredefinido(new BigDecimal(idMensaje));
      im.setAsunto(rellenar((String) mensaje.get("SMP_ASU"), valores));
      im.setTexto(rellenar((String) mensaje.get("SMP_TXT"), valores));
      if (informe != null) {
        im.addFicheroAdjuntoPath((String) informe);
      }
      addDestinatarios(im, tipo.getTipoOferente(), datosDest);
      Debug.mensaje(this, "Mensaje preparado:", im);
      return im;
    } catch (Exception e) {
      Debug.error(this, e);
    }
    return null;
  }

  /** Sustituye cada ${CLAVE} de la plantilla por su valor; sin valor queda vacío. */
  public static String rellenar(String plantilla, Map valores) {
    if (plantilla == null) {
      return null;
    }
    Matcher m = HUECO.matcher(plantilla);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      // Keys match exactly, case included; a missing key or a null map gives "".
      Object valor = (valores == null) ? null : valores.get(m.group(1));
      // quoteReplacement keeps "$" and "\" in values literal. Without it, a value such as "$5"
      // would be read as a group reference.
      m.appendReplacement(sb, Matcher.quoteReplacement(valor == null ? "" : valor.toString()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Rellena la plantilla una vez por cada mapa de DATOS (una sola vez si no hay) y escribe el
   * documento en el almacén de usuarios.
   * 
   * @return ruta del documento dentro del almacén de usuarios
   */
  private String escribirInforme(String rutaInforme, Map datosDest, Map datosEnvio) throws IOException {
    File plantilla = T3Util.getFichero(MODULOS_T3NAME, "informes/" + rutaInforme + ".txt");
    String texto = new String(Files.readAllBytes(plantilla.toPath()), StandardCharsets.UTF_8);

    List ldatos = (datosEnvio == null) ? null : (List) datosEnvio.get("DATOS");
    StringBuilder documento = new StringBuilder();
    // No DATOS, or an empty list: one copy filled from the recipient and PARAMETROS values only.
    if ((ldatos == null) || ldatos.isEmpty()) {
      documento.append(rellenar(texto, valores(datosDest, datosEnvio, null)));
    }else {
      for (int i = 0; i < ldatos.size(); i++) {
        if (i > 0) {
          // A form feed separates copies: three DATOS maps give three copies joined by two '\f'.
          documento.append('\f');
        }
        documento.append(rellenar(texto, valores(datosDest, datosEnvio, (Map) ldatos.get(i))));
      }
    }

    File carpeta = T3Util.getFichero(USUARIOS_T3NAME, "");
    // The store folder may not exist yet.
    carpeta.mkdirs();
    // createTempFile picks a unique name in the folder, so two reports never share a file.
    File fichero = File.createTempFile(InfCartaTxtLibre.NOM_PREF_FIC_INF, ".txt", carpeta);
    Files.write(fichero.toPath(), documento.toString().getBytes(StandardCharsets.UTF_8));
    Debug.mensaje(this, "Informe generado:", fichero);
    // Only the name is returned, relative to the "usuarios" store; FachadaMail resolves it against
    // the same store.
    return fichero.getName();
  }

  /** Valores de los huecos: los del destinatario, los PARAMETROS del envío y los datos dados. */
  private Map valores(Map datosDest, Map datosEnvio, Map datos) {
    // Later putAll calls win: DATOS over PARAMETROS over the recipient. Among PARAMETROS maps, the
    // last in the list wins.
    Map valores = new HashMap();
    if (datosDest != null) {
      valores.putAll(datosDest);
    }
    List parametros = (datosEnvio == null) ? null : (List) datosEnvio.get("PARAMETROS");
    for (int i = 0; (parametros != null) && (i < parametros.size()); i++) {
      valores.putAll((Map) parametros.get(i));
    }
    if (datos != null) {
      valores.putAll(datos);
    }
    return valores;
  }

  private Map primerDato(Map m) {
    List ldatos = (m == null) ? null : (List) m.get("DATOS");
    return ((ldatos == null) || ldatos.isEmpty()) ? null : (Map) ldatos.get(0);
  }

  /**
   * Destinatarios según el tipo de oferente: EPR y OFE la empresa (EMA_), EPL la cuenta de
   * cotización (CCAA_EPL_), AGENCIA su correo y el resto la persona (correo y móvil).
   */
  private void addDestinatarios(InfoMensaje im, String tipoOferente, Map datosDest) {
    String correo;
    String fax = null;
    String sms = null;
    // Fax is set only for EPR, OFE and EPL, and SMS only in the final branch, so AGENCIA gets
    // email alone.
    if ("EPR".equals(tipoOferente) || "OFE".equals(tipoOferente)) {
      correo = "EMA_COR_ELE";
      fax = "EMA_FAX";
    }else if ("EPL".equals(tipoOferente)) {
      correo = "CCAA_EPL_EMAIL";
      fax = "CCAA_EPL_FAX";
    }else if ("AGENCIA".equals(tipoOferente)) {
      correo = "CAM_AGN_MAIL";
    }else {
      correo = "CAM_PFS_COR_ELE";
      sms = "CAM_PFS_TLF_CON_1";
    }
    // Each medium is added only when its value is non-empty; a null key skips it.
    String valor = valorDestino(datosDest, correo);
    if (valor != null) {
      im.addCorreoDestinatario(valor);
    }
    valor = valorDestino(datosDest, fax);
    if (valor != null) {
      im.addNumeroFaxDestino(valor);
    }
    valor = valorDestino(datosDest, sms);
    if (valor != null) {
      im.addNumeroSmsDestino(valor);
    }
  }

  /** Valor del destinatario, o de su primer DATOS si él no lo tiene. */
  private String valorDestino(Map datosDest, String clave) {
    if ((clave == null) || (datosDest == null)) {
      return null;
    }
    Object valor = datosDest.get(clave);
    // "" counts as missing, so a blank field falls back to the first DATOS map.
    if ((valor == null) || "".equals(valor)) {
      Map datos = primerDato(datosDest);
      valor = (datos == null) ? null : datos.get(clave);
    }
    // Non-string values are converted with toString.
    return ((valor == null) || "".equals(valor)) ? null : valor.toString();
  }
}
