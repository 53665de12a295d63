package net.zenremex.agenda;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;
import local.util.T3Util;

import net.zenremex.agenda.filltemplates.SrvFillTemplates;
import net.zenremex.agenda.gestorcom.GestorComunicaciones;
import net.zenremex.agenda.gestorcom.MantenGestorCom;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoGestorCom;
import net.obj.InfoMensaje;
import net.obj.InfoOfe;
import net.obj.InfoPfs;
import net.obj.InfoPfsDemCan;
import net.obj.InfoTipoComGestor;
import net.zalritra.can.SrvUtilidadesZenremex;
import net.util.SicasException;
import net.util.eecc.UtilesPfs;

import org.apache.log4j.Logger;

/**
 * <p>
 * <b>Nombre de la clase.</b> : FachadaGestorCom.java <br>
 * <b>Descripcion.</b> : Clase de la que va a instanciar cualquier usuario para
 * usar los servicios del Gestor de Comunicaciones<br>
 */
public final class FachadaGestorCom implements CtesGestorCom {

  /**
   * Facade over the communications manager. Each send fills the templates per recipient, validates
   * the contact medium, sends, and records a notification. The instance holds the session, the
   * offerer managing entity id and the sending subsystem, so the setters affect every later send
   * on the same instance.
   */
  private InterfaceSesionUsuario isu;
  private String idEtgOfe;

  /**
   * Name of the file store that holds mail attachments, used for the existence check and the
   * deletion.
   */
  private final String USUARIOS_T3NAME = "usuarios";

  Logger myLog = Logger.getLogger(this.getClass());

  /**
   * Si no ponemos el subsistema que va a enviar la comunicacion, sera del
   * demandante.
   */
  private String subsistema = "";

  /**
   * Constructor.
   * 
   * @param isu
   */
  public FachadaGestorCom(InterfaceSesionUsuario isu) {
    this.isu = isu;
  }

  public void setIdEtgOfe(String id) {
    idEtgOfe = id;
  }

  /**
   * Establece en el envío el subsistema que envia o gestiona el comunicado. Por
   * defecto el envio se realiza por DEMANDANTE (00).
   * 
   * @param sub
   */
  public void setSubsistema(String sub) {
    // An empty value means demandant: the first demandant-list send replaces it with "00".
    subsistema = sub;
  }

  /**
   * Envia un documento generado por una plantilla que contiene informacion y o
   * mensaje que puede estar relleno a una lista de demandantes.
   * 
   * @param inf_tipo_com
   *          conjunto de datos necesarios para realizar el envio
   * @param info_dest_comu
   *          lista de mapas con la informacion del destinatario
   * @param info_envio
   *          informacion especifica de cada envio a destinatario
   * @return lista con los identificadores de la comunicacion, en caso de existir
   *         errores tambien devolveria el error
   */
  public List enviarDocAListaDemandantes(InfoTipoComGestor inf_tipo_com, List info_dest_comu, List info_envio,
      String szIdEntidadGestora, String szProcesado, boolean bEsborrarFitxersAdjunts) {
    // volcarNoti defaults to true, so the notification address is evaluated for each valid
    // recipient.
    return enviarDocAListaDemandantes(inf_tipo_com, info_dest_comu, info_envio, szIdEntidadGestora, szProcesado,
        bEsborrarFitxersAdjunts, true);
  }

  public List enviarDocAListaDemandantes(InfoTipoComGestor inf_tipo_com, List info_dest_comu, List info_envio,
      String szIdEntidadGestora, String szProcesado, boolean bEsborrarFitxersAdjunts, boolean volcarNoti) {
    Debug.mensaje(this, "enviarDocAListaDemandantes: tipo com:" + inf_tipo_com + "- info:" + info_dest_comu
        + "- info envio:" + info_envio);
    try {
      Map dato_envio = null;
      boolean unico = false;
      List linfogc = new ArrayList();
      InfoMensaje infoMensaje = null;
      List resultado = null;

      // If the per-send list and the recipient list differ in length, the first per-send entry is
      // shared by every recipient. If they are the same length, entry i goes to recipient i. With
      // no per-send data, dato_envio stays null.
      if ((info_envio != null) && !info_envio.isEmpty()) {
        if (info_dest_comu.size() != info_envio.size()) {
          dato_envio = (Map) info_envio.get(0);
          unico = true;
          Debug.mensaje(this, "El info_envio es el mismo para todos los destinatarios");
        }
      }

      Object informe = null;
      GestorComunicaciones gc = new GestorComunicaciones();

      SrvFillTemplates srv = new SrvFillTemplates(isu);

      for (int i = 0; i < info_dest_comu.size(); i++) {
        // The entry starts with the contact medium type. If a report is filled, the entry is
        // replaced by the one the template service returns.
        InfoGestorCom igc = new InfoGestorCom(inf_tipo_com.getTipoMedioContacto());
        Map dat = (Map) info_dest_comu.get(i);
        // se valida el medio de contacto y su validez
        if (gc.validarMedioDem(dat, inf_tipo_com.getTipoMedioContacto(), inf_tipo_com.getSubsistemaComunicacion(),
            0, 0, isu)) {
          if (!unico && (info_envio != null) && !info_envio.isEmpty()) {
            dato_envio = (Map) info_envio.get(i);
          }

          if (volcarNoti) {
            // A false result leaves dat and dato_envio unchanged, and sending goes on with the
            // addresses as they came.
            compruebaDomicilioNotificacionInformado(dat, dato_envio);
          }

          // idEtgOfe is null unless setIdEtgOfe was called first. The value is written into the
          // caller's recipient map.
          dat.put("CAM_OFE_ENT_GES_GES", this.idEtgOfe);

          String idInforme = inf_tipo_com.getInforme();
          String ruta = inf_tipo_com.getInfRuta();

          if ((idInforme == null) && (ruta == null)) {

            // Sin informe se añade un dato vacio, de modo que el mensaje
            // quede siempre en la segunda posicion de los datos
            igc.addDatos(null);

          }else {

            // Le mandamos al SrvFillTemplates lo que necesita:
            // * Un InfoTipoComGestor,
            // * Un Map con los datos del destinario inf_dest_comu.get(i),
            // * un Map con datos de envio.
            myLog.info("Rellenando informe del comunicado");
            // The filled result replaces igc, and its first data entry is the report.
            igc = srv.prepararPlantillasInfor(inf_tipo_com, dat, dato_envio);

            // tendra los huecos rellenos
            if ((igc != null) && (igc.getDatos() != null)) {
              informe = igc.getDatos().get(0);
            }

          }

          // Subaplicacion 05 con idioma de comunicacion 14: se cambia el medio y el mensaje
          // de este destinatario, en una copia del tipo
          InfoTipoComGestor tipo_dest = inf_tipo_com;
          // CAM_MPM_SUB_APLI must be set; a null there throws and the whole call returns null.
          // Cloning keeps the caller's type, and later recipients, unchanged.
          if ((inf_tipo_com.get("CAM_MPM_SUB_APLI").equals("05")) && (dat.get("CAM_PFS_IDI_COM") != null)
              && (dat.get("CAM_PFS_IDI_COM").equals("14"))) {
            tipo_dest = (InfoTipoComGestor) inf_tipo_com.clone();
            tipo_dest.setIdMedioComunicacion("362");
            tipo_dest.setMensajePredefinido("1249");
          }

          // El medio con el que se envia la notificacion tiene un mensaje
          // asociado
          if (inf_tipo_com.tieneMensajePred()) {
            myLog.info("Rellenando mensaje del comunicado");
            // The message uses tipo_dest so that the 05/14 medium change applies, while the report
            // was filled with the unchanged type.
            infoMensaje = srv.prepararPlantillasMen(tipo_dest, dat, dato_envio, informe);

            if (infoMensaje != null) {
              igc.addDatos(infoMensaje);
            }
          }

          linfogc.add(igc);
        } // fin de valido.

        else {
          Debug.mensaje(this, "NO ES VALIDO EL MEDIO");
          InfoGestorCom infgc = new InfoGestorCom(inf_tipo_com.getIdMedioComunicacion());
          // An invalid medium still adds an entry, so the list stays aligned by index with the
          // recipients for enviar.
          infgc.addError("ERAGE0024");
          linfogc.add(infgc);
        }
      } // for de todos los receptores

      // despues de recoger los datos se continua el proceso
      // Si no nos llega el subsistema por defecto será el de demandante

      if ("".equals(subsistema)) {
        // This writes the field, so the instance keeps "00" for later calls.
        subsistema = "00";
      }

      // El medio 362 se envia como 361
      if (inf_tipo_com.getIdMedioComunicacion().equals("362")) {
        // This changes the caller's InfoTipoComGestor, and the caller sees the new id after
        // return.
        inf_tipo_com.setIdMedioComunicacion("361");
      }

      resultado = enviar(subsistema, inf_tipo_com, info_dest_comu, linfogc, szIdEntidadGestora, szProcesado,
          bEsborrarFitxersAdjunts);

      return resultado;
    } catch (Exception ex) {
      Debug.error(this, ex);
    }
    return null;
  }

  /**
   * Envia un documento generado por una plantilla que contiene informacion y o
   * mensaje que puede estar relleno a un demandante
   * 
   * @param tipo_com
   *          tipo de comunicación
   * @param info_dest_comu
   *          mapa con la informacion del destinatario
   * @param info_envio
   *          informacion especifica de cada envio a destinatario
   * @return lista de identificadores de la comunicacion, en caso de existir
   *         errores tambien devolveria el error
   */
  public List enviarDocADemandante(String tipo_com, Map info_dest_comu, Map info_envio, boolean bEsborrarFitxersAdjunts) {
    try {
      // If the type lookup yields null, the called overload fails on it and null is returned.
      InfoTipoComGestor it = getInfoTipoComu(tipo_com, isu);
      return enviarDocADemandante(it, info_dest_comu, info_envio, bEsborrarFitxersAdjunts);
    } catch (Exception ex) {
      Debug.error(this, ex);
    }
    return null;
  }

  public List enviarDocADemandante(String tipo_com, Map info_dest_comu, Map info_envio) {
    return enviarDocADemandante(tipo_com, info_dest_comu, info_envio, false);
  }

  /**
   * Envia un documento generado por una plantilla que contiene informacion y o
   * mensaje que puede estar relleno a un demandante.
   * 
   * @param info_tipo_com
   *          conjunto de datos necesarios para realizar el envio
   * @param info_dest_comu
   *          mapa con la informacion del destinatario
   * @param info_envio
   *          informacion especifica de cada envio a destinatario
   * @return lista de identificadadores de la comunicacion, en caso de existir
   *         errores tambien devolveria el error
   */
  private List enviarDocADemandante(InfoTipoComGestor info_tipo_com, Map info_dest_comu, Map info_envio,
      boolean bEsborrarFitxersAdjunts) {
    // forma una lista a partir de un elemento
    List linfo_dest = new ArrayList();
    // Both lists hold one element, so their sizes match and info_envio, even when null, becomes
    // this recipient's send data.
    linfo_dest.add(info_dest_comu);
    List linfo_envio = new ArrayList();
    linfo_envio.add(info_envio);
    // No managing entity or processed flag is passed on this path.
    return enviarDocAListaDemandantes(info_tipo_com, linfo_dest, linfo_envio, null, null, bEsborrarFitxersAdjunts);
  }

  /**
   * Envia un documento generado por una plantilla que contiene informacion y o
   * mensaje que puede estar relleno a una lista de oferentes
   * 
   * @param tipo_com
   *          tipo de comunicado predefinido con el que se realiza el envio
   * @param info_dest_comu
   *          lista con la informacion del destinatario
   * @param info_envio
   *          informacion especifica de cada envio a destinatario
   * @return lista con los identificadores de la comunicacion, en caso de existir
   *         errores tambien devolveria el error
   */
  public List enviarDocAListaOferentes(String tipo_com, List info_dest_comu, List info_envio) {
    try {
      InfoTipoComGestor it = getInfoTipoComu(tipo_com, isu);
      return enviarDocAListaOferentes(it, info_dest_comu, info_envio);
    } catch (Exception ex) {
      Debug.error(this, ex);
    }
    return null;
  }

  /**
   * Envia un documento generado por una plantilla que contiene informacion y o
   * mensaje que puede estar relleno a una lista de oferentes
   * 
   * @param info_tipo_com
   *          conjunto de datos necesarios para realizar el envio
   * @param info_dest_comu
   *          lista con la informacion del destinatario
   * @param info_envio
   *          informacion especifica de cada envio a destinatario
   * @return lista con los identificadores de la comunicacion, en caso de existir
   *         errores tambien devolveria el error
   */
  public List enviarDocAListaOferentes(InfoTipoComGestor info_tipo_com, List info_dest_comu, List info_envio) {
    SrvFillTemplates srv = new SrvFillTemplates(isu);
    try {
      // Unlike the demandant list, missing per-send data leaves an empty map here rather than
      // null.
      Map dato_envio = new HashMap();
      boolean unico = false;
      List linfogc = new ArrayList();
      InfoMensaje infoMensaje = null;

      Debug.mensaje(this, "////Enviamos doc a Lista Oferentes");

      if ((info_envio != null) && !info_envio.isEmpty()) {
        if (info_dest_comu.size() != info_envio.size()) {
          dato_envio = (Map) info_envio.get(0);
          unico = true;
        }
      }

      GestorComunicaciones gc = new GestorComunicaciones();
      for (int i = 0; i < info_dest_comu.size(); i++) {
        InfoGestorCom igc = new InfoGestorCom(info_tipo_com.getIdMedioComunicacion());
        Map dat_dest = (Map) info_dest_comu.get(i);

        Debug.mensaje(this, "***Informacion destino", dat_dest);

        // El tipo de oferente se toma del campo ID_OFERENTE
        String id_ofe = (String) dat_dest.get("ID_OFERENTE");

        // ID_OFERENTE must be present; otherwise the whole call fails and returns null. The
        // offerer type is set on the shared type object for each recipient, so validation and
        // templates see that recipient's type. After the loop it holds the last recipient's type.
        if (id_ofe.equals("EPR")) {
          info_tipo_com.setTipoOferente("EPR");
        }else if (id_ofe.equals("EPL")) {
          // EPL recipients lose CAM_EPR_IDE from the caller's map, so their notification records
          // no EPR id.
          dat_dest.remove("CAM_EPR_IDE");
          info_tipo_com.setTipoOferente("EPL");
        }else {
          info_tipo_com.setTipoOferente("OFE");
        }

        if (!unico && (info_envio != null) && !info_envio.isEmpty()) {
          dato_envio = (Map) info_envio.get(i);
        }

        Debug.mensaje(this, "***Informacion envío:", dato_envio);

        // se valida el medio de contacto y su validez
        if (gc.validarMedioOfe(dat_dest, info_tipo_com.getTipoMedioContacto(), info_tipo_com
            .getSubsistemaComunicacion(), info_tipo_com.getTipoOferente(), 0, 0, isu)) {
          Debug.mensaje(this, "ES VALIDO EL MEDIO");

          Object informe = null;
          // Le mandamos al SrvFillTemplates lo que necesita:
          // * Un InfoTipoComGestor,
          // * Un Map con los datos del destinario dat_dest
          // * un Map con datos de envio.

          igc = srv.prepararPlantillasInfor(info_tipo_com, dat_dest, dato_envio);

          Debug.mensaje(this, "////Informe:", igc);

          // tendra los huecos rellenos

          if ((igc != null) && (igc.getDatos() != null)) {
            informe = igc.getDatos().get(0);
          }

          infoMensaje = srv.prepararPlantillasMen(info_tipo_com, dat_dest, dato_envio, informe);

          if (infoMensaje != null) {
            igc.addDatos(infoMensaje);
          }

          linfogc.add(igc);
        } else {// fin de valido.
          Debug.mensaje(this, "NO ES VALIDO EL MEDIO");
          InfoGestorCom infgc = new InfoGestorCom(info_tipo_com.getIdMedioComunicacion());
          infgc.addError("ERAGE0024");
          linfogc.add(infgc);
        }
      } // for de todos los receptores

      // Offerer sends always use subsystem 01, whatever setSubsistema holds.
      return enviar("01", info_tipo_com, info_dest_comu, linfogc);
    } catch (Exception ex) {
      Debug.error(this, ex);
    }
    return null;
  }

  /**
   * Envia un documento generado por una plantilla que contiene informacion y o
   * mensaje que puede estar relleno a un oferente
   * 
   * @param tipo_com
   *          tipo de comunicado predefinido con el que se realiza el envio
   * @param info_dest_comu
   *          informacion del destinatario
   * @param info_envio
   *          informacion especifica de cada envio a destinatario
   * @return lista con los identificadores de la comunicacion, en caso de existir
   *         errores tambien devolveria el error
   */
  public List enviarDocAListaOferentes(String tipo_com, List info_dest_comu, Map info_envio) {
    try {
      InfoTipoComGestor it = getInfoTipoComu(tipo_com, isu);
      return enviarDocAListaOferente(it, info_dest_comu, info_envio);
    } catch (Exception ex) {
      Debug.error(this, ex);
    }
    return null;
  }

  /**
   * Envia un documento generado por una plantilla que contiene informacion y o
   * mensaje que puede estar relleno a un oferente
   * 
   * @param info_tipo_com
   *          conjunto de datos necesarios para realizar el envio
   * @param info_dest_comu
   *          informacion del destinatario
   * @param info_envio
   *          informacion especifica de cada envio a destinatario
   * @return lista con los identificadores de la comunicacion, en caso de existir
   *         errores tambien devolveria el error
   */
  public List enviarDocAListaOferente(InfoTipoComGestor info_tipo_com, List info_dest_comu, Map info_envio) {
    SrvFillTemplates srv = new SrvFillTemplates(isu);
    try {
      List linfogc = new ArrayList();
      GestorComunicaciones gc = new GestorComunicaciones();

      // SE ESCOGERA EL TIPO DE OFERENTE Y LA PLANTILLA
      for (int i = 0; i < info_dest_comu.size(); i++) {
        InfoGestorCom igc = new InfoGestorCom(info_tipo_com.getIdMedioComunicacion());
        Map dat_dest = (Map) info_dest_comu.get(i);

        String id_ofe = (String) dat_dest.get("ID_OFERENTE");

        // Same per-recipient offerer type rule as in enviarDocAListaOferentes; every recipient
        // shares the single info_envio map.
        if (id_ofe.equals("EPR")) {
          info_tipo_com.setTipoOferente("EPR");
        }else if (id_ofe.equals("EPL")) {
          dat_dest.remove("CAM_EPR_IDE");
          info_tipo_com.setTipoOferente("EPL");
        }else {
          info_tipo_com.setTipoOferente("OFE");
        }

        // se valida el medio de contacto y su validez
        if (gc.validarMedioOfe(dat_dest, info_tipo_com.getTipoMedioContacto(), info_tipo_com
            .getSubsistemaComunicacion(), info_tipo_com.getTipoOferente(), 0, 0, isu)) {

          Object informe = null;
          igc = srv.prepararPlantillasInfor(info_tipo_com, dat_dest, info_envio);

          // tendra los huecos rellenos
          if ((igc != null) && (igc.getDatos() != null)) {
            informe = igc.getDatos().get(0);
          }

          InfoMensaje infoMensaje = srv.prepararPlantillasMen(info_tipo_com, dat_dest, info_envio, informe);
          if (infoMensaje != null) {
            igc.addDatos(infoMensaje);
          }

          linfogc.add(igc);
        } // fin de valido.
        else {
          Debug.mensaje(this, "NO ES VALIDO EL MEDIO");
          InfoGestorCom infgc = new InfoGestorCom(info_tipo_com.getIdMedioComunicacion());
          infgc.addError("ERAGE0024");
          linfogc.add(infgc);
        }
      } // for de todos los receptores

      return enviar("01", info_tipo_com, info_dest_comu, linfogc);
    } catch (Exception ex) {
      Debug.error(this, ex);
    }
    return null;
  }

  /**
   * Envia un documento generado por una plantilla que contiene informacion y o
   * mensaje que puede estar relleno a un oferente
   * 
   * @param tipo_com
   *          tipo de comunicado predefinido con el que se realiza el envio
   * @param info_dest_comu
   * @param info_envio
   * @return lista de identificadadores de la comunicacion, en caso de existir
   *         errores tambien devolveria el error
   */
  public List enviarDocOferente(String tipo_com, Map info_dest_comu, Map info_envio, boolean bEsborrarFitxersAdjunts) {
    try {
      InfoTipoComGestor it = getInfoTipoComu(tipo_com, isu);
      return enviarDocAOferente(it, info_dest_comu, info_envio, bEsborrarFitxersAdjunts);
    } catch (Exception ex) {
      Debug.error(this, ex);
    }
    return null;
  }

  public List enviarDocOferente(String tipo_com, Map info_dest_comu, Map info_envio) {
    return enviarDocOferente(tipo_com, info_dest_comu, info_envio, false);
  }

  /**
   * Enviar un documento con plantilla a un oferente
   * 
   * @param info_tipo_com
   *          conjunto de datos necesarios para realizar el envio
   * @param info_dest_comu
   * @param info_envio
   * @return lista de identificadadores de la comunicacion, en caso de existir
   *         errores tambien devolveria el error
   */
  public List enviarDocAOferente(InfoTipoComGestor info_tipo_com, Map info_dest_comu, Map info_envio,
      boolean bEsborrarFitxersAdjunts) {
    SrvFillTemplates srv = new SrvFillTemplates(isu);
    List linfogc = new ArrayList();
    try {
      InfoGestorCom igc = new InfoGestorCom(info_tipo_com.getIdMedioComunicacion());

      String id_ofe = (String) info_dest_comu.get("ID_OFERENTE");

      // ID_OFERENTE must be present; otherwise null is returned. EPL removes CAM_EPR_IDE from the
      // caller's map.
      if (id_ofe.equals("EPR")) {
        info_tipo_com.setTipoOferente("EPR");
      }else if (id_ofe.equals("EPL")) {
        info_dest_comu.remove("CAM_EPR_IDE");
        info_tipo_com.setTipoOferente("EPL");
      }else {
        info_tipo_com.setTipoOferente("OFE");
      }

      Object informe = null;
      // Le mandamos al SrvFillTemplates lo que necesita:
      // * Un InfoTipoComGestor,
      // * Un Map con los datos del destinataio info_dest_comu,
      // * un Map con datos de envío.

      // se valida el medio de contacto y su validez
      GestorComunicaciones gc = new GestorComunicaciones();
      if (gc.validarMedioOfe(info_dest_comu, info_tipo_com.getTipoMedioContacto(), info_tipo_com
          .getSubsistemaComunicacion(), info_tipo_com.getTipoOferente(), 0, 0, isu)) {

        igc = srv.prepararPlantillasInfor(info_tipo_com, info_dest_comu, info_envio);

        // tendra los huecos rellenos
        if ((igc != null) && (igc.getDatos() != null)) {
          informe = igc.getDatos().get(0);
        }

        InfoMensaje infoMensaje = srv.prepararPlantillasMen(info_tipo_com, info_dest_comu, info_envio, informe);
        if (infoMensaje != null) {
          igc.addDatos(infoMensaje);
        }
        linfogc.add(igc);
      } // fin de valido.
      else {
        Debug.mensaje(this, "NO ES VALIDO EL MEDIO");
        InfoGestorCom infgc = new InfoGestorCom(info_tipo_com.getIdMedioComunicacion());
        infgc.addError("ERAGE0024");
        linfogc.add(infgc);
      }

      List linfodest = new ArrayList();
      // A one-element recipient list keeps enviar's index pairing with linfogc.
      linfodest.add(info_dest_comu);
      return enviar("01", info_tipo_com, linfodest, linfogc, null, null,
          bEsborrarFitxersAdjunts);
    } catch (Exception ex) {
      Debug.error(this, ex);
    }
    return null;
  }

  public List enviarDocAOferente(InfoTipoComGestor info_tipo_com, Map info_dest_comu, Map info_envio) {
    return enviarDocAOferente(info_tipo_com, info_dest_comu, info_envio, false);
  }

  /**
   * Envia un comunicado a una agencia por correo y registra la notificacion.
   * 
   * @param sComunicat
   * @param oTipoCom
   * @param mDatosDestino
   * @param mDatosEnvio
   * @return true si el envio y la notificacion han ido bien
   * @throws Exception
   */
  public boolean enviarComunicadoAgencia(String sComunicat, InfoTipoComGestor oTipoCom, Map mDatosDestino, Map mDatosEnvio)
    throws Exception {
    // Variables
    boolean bCorrecto = true;
    InfoMensaje oInfoMensaje = null;

    // Instanciar Servicios y Clases
    SrvFillTemplates oSrvFillTemplates = new SrvFillTemplates(isu);
    // Returns false on any failure: a report that cannot be filled, no message, an invalid
    // CAM_AGN_MAIL or a failed mail. The notification is recorded only after the mail went out.
    InfoGestorCom oInfoGestCom = new InfoGestorCom(oTipoCom.getTipoMedioContacto());
    Object oInforme = null;

    // Variables Informe
    String sIdInforme = oTipoCom.getInforme();
    String sRuta = oTipoCom.getInfRuta();

    // Si existe informe se preparan las plantillas de informe y mensaje
    if ((sIdInforme != null) || (sRuta != null)) {
      // Preparar plantilla informe
      oInfoGestCom = oSrvFillTemplates.prepararPlantillasInfor(oTipoCom, mDatosDestino, mDatosEnvio);

      // Se añaden los datos al objeto de envio
      if ((oInfoGestCom != null) && (oInfoGestCom.getDatos() != null)) {
        oInforme = oInfoGestCom.getDatos().get(0);
      }else {
        bCorrecto = false;
      }
      if (bCorrecto) {
        // Anadir tipo_oferente para seleccionar mensaje
        oTipoCom.put("TIPO_OFERENTE", "AGENCIA");

        // Preparar plantilla mensaje
        oInfoMensaje = oSrvFillTemplates.prepararPlantillasMen(oTipoCom, mDatosDestino, mDatosEnvio, oInforme);
        if (oInfoMensaje == null) {
          bCorrecto = false;
        }
      }
    }

    // Se comprueba formato mail agencia, se envia comunicado y se genera la notificacion
    if (bCorrecto && UtilesPfs.validaEmail((String) mDatosDestino.get("CAM_AGN_MAIL"))) {
      // Se envia el mail
      if (enviarMail(oInfoMensaje)) {
        GestorComunicaciones oGestorComunicaciones = new GestorComunicaciones();
        Map mDatos = new HashMap();
        mDatos.put("CON_SEC", mDatosDestino.get("CAM_CONV_ID"));
        // Agency notifications here are always recorded with recipient type 00.
        mDatos.put("TIP_DESTINATARI", "00");
        mDatos.put("TIP_COMUNICACIO", sComunicat);

        // Realizar Notificacion
        bCorrecto = oGestorComunicaciones.altaNotificacionesAge(mDatos, isu);
      }else {
        bCorrecto = false;
      }
    }else {
      bCorrecto = false;
    }
    return bCorrecto;
  }

    /**
    * Enviar comunicado a Agencies y DemConv.
    *
    * @param   tipusCarta           Indica el tipo de agencia (1-Agencia,2-Demandante Convocatoria)
    * @param   sComunicat
    * @param   oTipoCom
    * @param   mDatosDestino
    * @param   mDatosEnvio
    * @return  los datos del envio, o null si ha fallado
    * @throws  Exception
    */
  public InfoGestorCom enviarDocAgencies(int tipusCarta, String sComunicat, InfoTipoComGestor oTipoCom, Map mDatosDestino, Map mDatosEnvio)
    throws Exception {
    // Variables
    boolean bCorrecto = true;
    InfoMensaje oInfoMensaje = null;

    // Instanciar Servicios y Clases
    SrvFillTemplates oSrvFillTemplates = new SrvFillTemplates(isu);
    // For tipusCarta 1 the address comes from CAM_AGN_MAIL, and for 2 from CAM_PFS_COR_ELE. Both
    // are read from the first DATOS entry of the destination data. On success the InfoGestorCom
    // from the report is returned; with no report configured, it is the empty one built here.
    InfoGestorCom oInfoGestCom = new InfoGestorCom(oTipoCom.getTipoMedioContacto());
    Object oInforme = null;

    // Variables Informe
    String sIdInforme = oTipoCom.getInforme();
    String sRuta = oTipoCom.getInfRuta();

    String campoMail = "";

    // Si existe informe se preparan las plantillas de informe y mensaje
    if ((sIdInforme != null) || (sRuta != null)) {
      // Preparar plantilla informe
      oInfoGestCom = oSrvFillTemplates.prepararPlantillasInfor(oTipoCom, mDatosDestino, mDatosEnvio);

      // Se añaden los datos al objeto de envio
      if ((oInfoGestCom != null) && (oInfoGestCom.getDatos() != null)) {
        oInforme = oInfoGestCom.getDatos().get(0);
      }else {
        bCorrecto = false;
      }
      if (bCorrecto) {
        if(tipusCarta == 1){
          // Anadir tipo_oferente para seleccionar mensaje
          oTipoCom.put("TIPO_OFERENTE", "AGENCIA");
          campoMail = "CAM_AGN_MAIL";
        }else if(tipusCarta == 2){
          // Anadir tipo_oferente para seleccionar mensaje
          oTipoCom.put("TIPO_OFERENTE", "DEMCONV");
          campoMail = "CAM_PFS_COR_ELE";
        }

        // Preparar plantilla mensaje
        oInfoMensaje = oSrvFillTemplates.prepararPlantillasMen(oTipoCom, mDatosDestino, mDatosEnvio, oInforme);
        if (oInfoMensaje == null) {
          bCorrecto = false;
        }
      }
    }

    // DATOS must be a non-empty ArrayList of HashMap; otherwise the exception reaches the caller.
    List listadatos = (ArrayList) mDatosDestino.get("DATOS");
    HashMap data = (HashMap) listadatos.get(0);

    // Se comprueba formato mail, se envia comunicado y se genera la notificacion
    if (bCorrecto && UtilesPfs.validaEmail((String)data.get(campoMail))) {
      // Se envia el mail
      if (enviarMail(oInfoMensaje)) {
        GestorComunicaciones oGestorComunicaciones = new GestorComunicaciones();
        Map mDatos = new HashMap();

        if(tipusCarta == 1){
          // Dependiendo la entidad sera un tipo destinatario diferente
          mDatos.put("CON_SEC", data.get("CAM_CON_SEC"));
          // CAM_DADES_ETG "1" records the notification with recipient type 01, and anything else
          // with 00.
          if ("1".equals(data.get("CAM_DADES_ETG"))) {
            mDatos.put("TIP_DESTINATARI", "01");
          }else {
            mDatos.put("TIP_DESTINATARI", "00");
          }
          mDatos.put("TIP_COMUNICACIO", sComunicat);

          // Realizar Notificacion
          bCorrecto = oGestorComunicaciones.altaNotificacionesAge(mDatos, isu);
          }
          else if(tipusCarta == 2){
            // For type 2 the person code comes from the send data, not from the destination data.
            listadatos = (ArrayList) mDatosEnvio.get("DATOS");
            data = (HashMap) listadatos.get(0);
            mDatos.put("CAM_PFS_COD",data.get("CAM_PFS_COD"));
            mDatos.put("CAM_PFS_COM_TIP_PLAN","1");

            bCorrecto=oGestorComunicaciones.altaNotificacionesDemConv_CartaTextLliure(mDatos, isu);
          }

      }else {
        bCorrecto = false;
      }
    }else {
      bCorrecto = false;
    }
    if(!bCorrecto)
      return null;
    else
      return oInfoGestCom;
  }

  /**
   * Enviar comunicado a candidatos.
   *
   * @param datos,
   *          datos necesarios para la creacion del comunicado a candidato.
   * @param isu
   * @return InfoPfs, los datos de comunicados a candidatos y sus observaciones.
   * @exception DatosException
   *              lanzada si se produce algún error.
   */
  public InfoPfs enviarComunicacionACandidato(InfoPfs datos, InterfaceSesionUsuario isu) throws DatosException {
    Connection conn = null;
    try {
      // Uses an XA connection. A DatosException passes through unchanged; anything else is logged
      // and becomes a generic DatosException.
      conn = FactoriaConexiones.getConnectionXA(false, isu);
      MantenGestorCom mgc = new MantenGestorCom();
      datos = mgc.altaComunicacionDemandante(conn, datos, isu);
    } catch (DatosException de) {
      throw de;
    } catch (Exception e) {
      Debug.error(this, e);
      throw new DatosException("ERROR GENERAL DATOS");
    } finally {
      try {
        // If no connection was obtained, close throws, and that is handled like any other close
        // failure: logged at debug level only.
        conn.close();
      } catch (Exception ig) {
        Logger l = Logger.getLogger(this.getClass().getName());
        if (l.isDebugEnabled()) {
          l.debug(this.getClass().getName() + "| " + ig.getMessage());
        }
      }
    }
    return datos;
  }

  /**
   * Notifica el fallo al enviar una notificacion.
   * 
   * @param id_comu
   * @param isu
   */
  public void notificaFalloEnvioComunicacionADemandante(String id_comu, InterfaceSesionUsuario isu) {
    Connection conn = null;
    try {
      conn = FactoriaConexiones.getConnection(true, isu);
      MantenGestorCom mgc = new MantenGestorCom();
      Debug.mensaje(this, "***** id comu:" + id_comu);
      String id_modi = mgc.falloEnComunicadoADemandante(conn, id_comu, isu);
      // A result of "0" means no communication was updated. The exception raised here only reaches
      // the outer catch and is logged, so callers never see a failure.
      if (id_modi.equalsIgnoreCase("0")) {
        throw new Exception("ID_NO_EXISTE :" + id_comu);
      }
      GestorComunicaciones cgc = new GestorComunicaciones();
      List lnot = null;
      List retorno = null;
      try {
        HashMap filtro = new HashMap();
        // The filter value carries its operator: id "5678" becomes " =5678".
        filtro.put("GCP_ID", " =" + id_comu);

        lnot = cgc.getInfoNotificacionPers(filtro, 0, 0, isu);
        Debug.mensaje(this, "Notificación:" + lnot);
      } catch (Exception e) {
        Debug.error(this, e);
        // If this lookup fails, the failure mark already written stays and no agenda message is
        // sent.
        return;
      }

      if ((lnot != null) && !lnot.isEmpty()) {
        Map hnotif = (Map) lnot.get(0);
        Map filtro_pers = new HashMap();
        filtro_pers.put("PER_COD", " =" + hnotif.get("PER_COD"));
        List lPfs = cgc.getDatosPersonaFisica(filtro_pers, 0, 0, isu);
        if ((lPfs != null) && (lPfs.size() > 0)) {
          retorno = cgc.completarDatosIdPfs(lnot, lPfs, "PER_COD");
          Debug.mensaje(this, "Notificación + id Demandante:" + retorno);
        }
        Map hDatosMensaje = new HashMap();
        // When the person lookup finds nothing, retorno is null and the message goes out with this
        // parameter set to null.
        hDatosMensaje.put("CAM_GCP_COM_DEM_ID", (retorno == null) ? null : ((InfoPfsDemCan) retorno.get(0))
            .get("CAM_GCP_COM_DEM_ID"));
        hDatosMensaje.put("CAM_AUD_FEC", hnotif.get("CAM_AUD_FEC"));

        Debug.mensaje(this, "Datos para el mensaje:" + hDatosMensaje);

        InfoMensaje infoMensaje = new InfoMensaje();
        // Predefined message 222 is addressed to the managing entity stored on the notification.
        infoMensaje.setIdMensajePredefinido(new BigDecimal("222"));
        FachadaAgenda agenda = null;
        infoMensaje.addDestinatario((String) hnotif.get("CAM_ETG_ID"));
        infoMensaje.setParametrosAsunto(hDatosMensaje);
        infoMensaje.setParametrosTexto(hDatosMensaje);
        agenda = new FachadaAgenda(isu, infoMensaje);
        agenda.enviarMensaje();
      }

    } catch (Exception e) {
      Debug.error(this, e);
    } finally {
      try {
        conn.close();
      } catch (Exception ig) {
        Logger l = Logger.getLogger(this.getClass().getName());
        if (l.isDebugEnabled()) {
          l.debug(this.getClass().getName() + "| " + ig.getMessage());
        }
      }
    }
  }

  /**
   * Modifica el comunicado a realizar con la notificacion de envio realizada.
   * 
   * @param id_comu
   * @param ind_env
   * @param isu
   */
  public void modificaComunicadoADemandante(String id_comu, String ind_env, InterfaceSesionUsuario isu) {
    Connection conn = null;
    try {
      // As with the failure notice, errors here, including a "0" result, are only logged and never
      // reach the caller.
      conn = FactoriaConexiones.getConnection(true, isu);
      MantenGestorCom mgc = new MantenGestorCom();
      Debug.mensaje(this, "***** id comu:" + id_comu);
      String id_modi = mgc.modificaComunicadoADemandante(conn, id_comu, ind_env, isu);
      if (id_modi.equalsIgnoreCase("0")) {
        throw new Exception("ID_NO_EXISTE :" + id_comu);
      }
    } catch (Exception e) {
      Debug.error(this, e);
    } finally {
      try {
        conn.close();
      } catch (Exception ig) {
        Logger l = Logger.getLogger(this.getClass().getName());
        if (l.isDebugEnabled()) {
          l.debug(this.getClass().getName() + "| " + ig.getMessage());
        }
      }
    }
  }

  public void notificaFalloEnvioComunicacionAOferente(String id_comu, InterfaceSesionUsuario isu) {
    Connection conn = null;
    try {
      conn = FactoriaConexiones.getConnection(true, isu);
      MantenGestorCom mgc = new MantenGestorCom();
      String id_modi = mgc.falloEnComunicadoAOferente(conn, id_comu, isu);
      if (id_modi.equalsIgnoreCase("0")) {
        throw new Exception("ID_NO_EXISTE :" + id_comu);
      }
      GestorComunicaciones cgc = new GestorComunicaciones();
      List lnot = null;
      List retorno = null;
      try {
        HashMap filtro = new HashMap();
        filtro.put("GCO_ID", " =" + id_comu);

        lnot = cgc.getInfoNotificacionOfer(filtro, 0, 0, isu);
        Debug.mensaje(this, "Notificación:" + lnot);
      } catch (Exception e) {
        Debug.error(this, e);
        return;
      }

      if ((lnot != null) && !lnot.isEmpty()) {
        Map hnotif = (Map) lnot.get(0);
        Map filtro_ofe = new HashMap();
        // Offerer failures look up the offer by CAM_GC_OFE_SEC and send predefined message 320
        // instead of 222.
        filtro_ofe.put("OFE_SEC", " =" + hnotif.get("CAM_GC_OFE_SEC"));
        List lOfe = cgc.ObtenerIdOferta(filtro_ofe, 0, 0, isu);
        if ((lOfe != null) && (lOfe.size() > 0)) {
          retorno = cgc.completarDatos(lnot, lOfe, "CAM_GC_OFE_SEC");
          Debug.mensaje(this, "Notificación + id Oferta:" + retorno);
        }
        Map hDatosMensaje = new HashMap();
        hDatosMensaje.put("CAM_GCO_OFE_IDE_OFE", (retorno == null) ? null : ((InfoPfsDemCan) retorno.get(0))
            .get("CAM_GCO_OFE_IDE_OFE"));
        hDatosMensaje.put("CAM_AUD_FEC", hnotif.get("CAM_AUD_FEC"));
        Debug.mensaje(this, "Datos para el mensaje:" + hDatosMensaje);

        InfoMensaje infoMensaje = new InfoMensaje();
        infoMensaje.setIdMensajePredefinido(new BigDecimal("320"));
        FachadaAgenda agenda = null;

        infoMensaje.addDestinatario((String) hnotif.get("CAM_ETG_ID"));
        infoMensaje.setParametrosAsunto(hDatosMensaje);
        infoMensaje.setParametrosTexto(hDatosMensaje);
        agenda = new FachadaAgenda(isu, infoMensaje);
        agenda.enviarMensaje();
      }

    } catch (Exception e) {
      Debug.error(this, e);
    } finally {
      try {
        conn.close();
      } catch (Exception ig) {
        Logger l = Logger.getLogger(this.getClass().getName());
        if (l.isDebugEnabled()) {
          l.debug(this.getClass().getName() + "| " + ig.getMessage());
        }
      }
    }
  }

  /**
   * Método auxiliar que obtiene info de la comunicacion con id_comu
   * 
   * @param id_comu
   * @return la info del tipo de comunicacion en caso de no haberlo se devuelve
   *         null
   */
  public InfoTipoComGestor getInfoTipoComu(String id_comu, InterfaceSesionUsuario isu) {
    return getInfoTipoComu("CAM_MPM_ID", id_comu, isu);
  }

  public InfoTipoComGestor getInfoTipoComu(String id_filtro, String id_comu, InterfaceSesionUsuario isu) {
    InfoTipoComGestor resultado = null;
    GestorComunicaciones cgc = new GestorComunicaciones();

    Map filtro = new HashMap();
    // The operator travels inside the value: for id "C01" the filter entry is " = 'C01'".
    filtro.put(id_filtro, " = '" + id_comu + "'");
    try {
      List lr = cgc.getTipoComunicaciones(filtro, 0, 0, isu);
      // A null list returns null. An empty list makes get(0) throw; the exception is logged and
      // the method also returns null.
      if (lr == null) {
        return null;
      }

      // cojo la primera entrada
      resultado = (InfoTipoComGestor) lr.get(0);
    } catch (Exception e) {
      Debug.error(this, e);
    }
    return resultado;
  }

  /**
   * Método auxiliar que obtiene los tipos de comunicacion que cumplen el filtro
   * 
   * @param filtro
   * @return la info de los tipos de comunicacion que cumplan con el filtro
   */
  public List getInfoTipoComu(Map filtro, InterfaceSesionUsuario isu) {
    // Returns null if the lookup throws.
    List resultado = null;
    GestorComunicaciones cgc = new GestorComunicaciones();
    try {
      resultado = cgc.getTipoComunicaciones(filtro, 0, 0, isu);
    } catch (Exception e) {
      Debug.error(this, e);
    }
    return resultado;
  }

  /**
   * Método auxiliar que obtiene el id del tipo de comunicacion a partir de la
   * plantilla y el medio de contacto
   * 
   * @param id_plantilla
   * @param medio_contacto
   * @return id del tipo de comunicacion en caso de no haberlo se devuelve null
   */
  public String getIdComunicacion(BigDecimal id_plantilla, String medio_contacto) {
    String resultado = null;
    GestorComunicaciones cgc = new GestorComunicaciones();
    Map filtro = new HashMap();
    // intValue drops any fraction, so a template id of 12.7 is matched as '12'.
    filtro.put("CAM_MPM_INF_ID", " ='" + id_plantilla.intValue() + "'");
    filtro.put("CAM_MPM_MED_CONT", " ='" + medio_contacto + "'");
    try {
      List lr = cgc.getTipoComunicaciones(filtro, 0, 0, isu);
      if (lr == null) {

        return null;
      }

      // As in getInfoTipoComu, an empty list throws inside the try and ends in null.
      Map rt = (Map) lr.get(0);
      if (rt == null) {
        return null;
      }
      resultado = (String) rt.get("CAM_MPM_ID");
    } catch (Exception e) {
      Debug.error(this, e);
    }
    return resultado;
  }

  /**
   * Envia los datos a la subfachada teniendo en cuenta a donde se debe redirigir
   * 
   * @param im
   * @return true si ha ido bien false si no
   * @throws Exception
   */
  private boolean enviarMail(InfoMensaje im) throws Exception {
    FachadaMail fachada = new FachadaMail();
    try {
      // An unset property makes equals throw. The catch then returns false and nothing is sent.
      String tipo_envio = System.getProperty("sicas.mail.tipo");

      // aqui se comprueba si se realiza el envio para redireccionarlos
      if (tipo_envio.equals("redireccion")) {
        String buzon = System.getProperty("sicas.mail.redir.to");
        // Redirection replaces every recipient on the message object itself, so the caller's
        // InfoMensaje keeps the redirected address afterwards.
        im.getCorreosDestinatarios().clear();
        im.addCorreoDestinatario(buzon);
      }

      return fachada.enviarMail(im, isu);
    } catch (Exception e) {
      Debug.error(this, e);
    }
    return false;
  }

  /**
   * Envia los datos a la subfachada teniendo en cuenta a donde se debe redirigir
   * 
   * @param im
   * @return true si ha ido bien false si no
   * @throws Exception
   */
  private boolean enviarFax(InfoMensaje im) throws Exception {
    // With sicas.fax.tipo other than "redireccion", the method returns true without sending
    // anything. An unset property throws and the method returns false.
    FachadaFax fachadaFax = new FachadaFax();
    FachadaMail fachadaMail = new FachadaMail();
    try {
      String tipo_envio = System.getProperty("sicas.fax.tipo");

      // aqui se comprueba si se realiza el envio para redireccionarlos
      if (!tipo_envio.equals("redireccion")) {
        // no hay que redireccionar fin de proceso
        return true;
      }

      // tipo de envio
      String meca = System.getProperty("sicas.fax.meca.redir");
      // Mechanism "mail" mails the fax content and "etg" sends it as a fax to a fixed destination.
      // Any other value sends nothing and still reports success.
      if (meca.equals("mail")) {
        String mail = System.getProperty("sicas.fax.redir.mail.to");

        // se añaden los datos necesario para que se pueda ver el fax.
        String texto = im.getTexto();
        String num_fax = im.getNumerosFaxDestino().toString();
        // The fax numbers are prefixed to the body so the mail reader can see where the fax was
        // meant to go.
        im.setTexto(num_fax + " " + texto);

        if (mail.startsWith("@")) {
          // se contruye los correos con los numeros de fax
          List lnumfax = im.getNumerosFaxDestino();

          for (Iterator it = lnumfax.iterator(); it.hasNext();) {
            // A property that begins with "@" is treated as a domain: fax number "931234567" with
            // "@dominio" gives "931234567@dominio".
            String cuenta = ((String) it.next() + mail);
            if (Debug.isMensajeEnabled()) {
              Debug.mensaje(this, "Enviando correo a", cuenta);
            }
            im.addCorreoDestinatario(cuenta);
          }

        }else {
          // usando la propiedad correo como destinatario
          im.addCorreoDestinatario(mail);
        }
        return fachadaMail.enviarMail(im, isu);
        // fin de redireccion a correo

      }else if (meca.equals("etg")) {
        String dir_destino = System.getProperty("sicas.fax.redir.etg.to");
        im.addDestinatario(dir_destino);

        return fachadaFax.enviarFax(im, isu);
      }

      // mecanismo de redireccion no reconocido: no se envia nada
      return true;
    } catch (Exception e) {
      Debug.error(this, e);
    }
    return false;
  }

  /**
   * Envia cada comunicado por su medio y notifica el envio. La lista de info
   * tiene que venir en el mismo orden que los info de destinatario
   * 
   * @param info
   * @return lista de InfoGestorCom con el resultado de cada envio
   */
  private List enviar(String subsistema, InfoTipoComGestor inf_tipo_com, List info_dest_comu, List info) {
    return enviar(subsistema, inf_tipo_com, info_dest_comu, info, null, null, false);
  }

  private List enviar(String subsistema, InfoTipoComGestor inf_tipo_com, List info_dest_comu, List info,
      String szIdEntidadGestora, String szProcesado, boolean bEsborrarFitxersAdjunts) {
    List resultado = new ArrayList();
    try {
      // medio is the contact medium type and id_medio the communication medium id. Only the first
      // one picks the channel.
      String medio = inf_tipo_com.getTipoMedioContacto();
      String id_medio = inf_tipo_com.getIdMedioComunicacion();
      GestorComunicaciones gc = new GestorComunicaciones();

      for (int i = 0; i < info_dest_comu.size(); i++) {
        // Results are paired with recipients by index. The info list must have at least as many
        // entries as info_dest_comu, in the same order, and the returned list keeps that order.
        InfoGestorCom igc = (InfoGestorCom) info.get(i);
        Map datosDesti = (Map) info_dest_comu.get(i);
        // Medium "2" mails and then notifies, "4" only records the notification, and "6" notifies
        // and then faxes. Any other medium marks the recipient with ERAGE0022.
        if (medio.equals("2")) {
          if (!igc.existenErrores()) {

            List ldatos = igc.getDatos();
            // Position 0 of the data holds the filled report, or the null placeholder, and
            // position 1 holds the message. With fewer than two entries there is no message to
            // mail, so the recipient gets ERAGE0026.
            if (igc != null && igc.getDatos().size() > 1) {
              Debug.mensaje("SUBSITEMA: " + subsistema);
              Debug
                  .mensaje("Antes del Pattern.matches : " + datosDesti.get("CAM_PFS_COR_ELE"));
              // Email format is checked only for subsystems 00 and 03. Other subsystems mail
              // without this check.
              if (("00".equals(subsistema) || "03".equals(subsistema))
                  && (!UtilesPfs.validaEmail((String) datosDesti.get("CAM_PFS_COR_ELE")))) {
                igc.addError("ERAGE0030");
              }else {
                Debug.mensaje("Resultat : OK");
                InfoMensaje imens = (InfoMensaje) ldatos.get(1);
                Object result = enviarMail(gc, imens, datosDesti, subsistema, id_medio, szIdEntidadGestora,
                    szProcesado, bEsborrarFitxersAdjunts);
                if (result == null) {
                  igc.addError("ERAGE0030");
                }
              }
            }else {
              Debug.mensaje("Resultat : ERROR");
              igc.addError("ERAGE0026");
            }
            // Report and message are dropped from the result once handled, so the caller gets back
            // only ids and errors.
            igc.limpiarDatos();
          }
        }else if (medio.equals("4")) {
          if (!igc.existenErrores()) {
            // Medium 4 passes no message, so no attachments or body are stored and no message id
            // is set.
            Object result = notificarEnvio(gc, datosDesti, subsistema, id_medio, null);
            if (result == null) {
              igc.addError("ERAGE0019");
            }
          }

        }else if (medio.equals("6")) {
          if (!igc.existenErrores()) {
            List ldatos = igc.getDatos();
            // The message is taken from position 1, where the send methods place it.
            InfoMensaje imens = (InfoMensaje) ldatos.get(1);
            Object result = enviarFax(gc, imens, datosDesti, subsistema, id_medio);
            if (result == null) {
              igc.addError("ERAGE0019");
            }
            igc.limpiarDatos();
          }
        }else {
          // ninguno de los casos anteriores
          igc.addError("ERAGE0022");
        }
        // proceso de notificacion fin
        resultado.add(igc);
      } // proceso de notificacion completo
      return resultado;
    } catch (Exception ex) {
      // An exception for any recipient discards the whole result, and null is returned.
      Debug.error(this, ex);
    }
    return null;
  }

  /**
   * Returns the notification reference, or null when the mail or its notification failed.
   */
  private Object enviarMail(GestorComunicaciones gc, InfoMensaje imensaje, Map datosDesti, String subsistema,
      String id_medio, String szIdEntidadGestora, String szProcesado, boolean bEsborrarFitxersAdjunts) {
    String ret = null;

    try {
      if (enviarMail(imensaje)) {
        // notifica el envio y devuelve el identificativo del mismo
        ret = notificarEnvio(gc, datosDesti, subsistema, id_medio, imensaje, szIdEntidadGestora, szProcesado);
      }
      // This runs even when the mail or its notification failed. The stored files are removed
      // anyway, while the record-side deletion needs the reference in ret.
      checkEsborrarFitxersAdjunts(gc, imensaje, bEsborrarFitxersAdjunts, ret);
    } catch (Exception e) {
      Debug.error(this, e);
    }

    return ret;

  }

  /**
   * Deletes attachments after a mail only when the caller asked for it. Errors are logged and
   * never stop the send.
   */
  private void checkEsborrarFitxersAdjunts(GestorComunicaciones gc, InfoMensaje imensaje,
      boolean bEsborrarFitxersAdjunts, String szReferencia) {
    try {
      // Si nos informan que debemos borrar los ficheros, los borramos
      if (bEsborrarFitxersAdjunts) {
        // Borramos todos los ficheros
        ArrayList alFitxersAdjunts = (ArrayList) imensaje.getFicherosAdjuntosPath();
        // A stored file is deleted only if it is present in the usuarios store. The record-side
        // deletion runs once per attachment path.
        for (int i = 0; i < alFitxersAdjunts.size(); i++) {
          String szRutaFitxer = (String) alFitxersAdjunts.get(i);

          // Mirar si existe
          if (T3Util.existeFichero(USUARIOS_T3NAME, szRutaFitxer)) {
            // Si existe el fichero lo borramos
            T3Util.borraFichero(USUARIOS_T3NAME, szRutaFitxer);
          }
          // Borrar el fichero de GC_X

          if (szReferencia != null) {
            // Quitarle los corchetes y dar por hecho que hay un separador (ejemplo [5678:00])
            String szGCXId = szReferencia.substring(1, szReferencia.indexOf(":"));
            // For "[5678:01]" this gives "01", so the offerer-side attachment is removed. Only
            // "00" selects the demandant side.
            String szSubSistema = szReferencia.substring(szReferencia.indexOf(":") + 1, szReferencia.length() - 1);
            // Demandant o Oferent?
            if (szSubSistema.equals("00")) {
              // Demandante
              gc.esborrarFitxerAdjuntComunicacioDemandant(szGCXId, isu);
            }else {
              // Oferente
              gc.esborrarFitxerAdjuntComunicacioOferent(szGCXId, isu);
            }

          }
        }
      }
    } catch (Exception e) {
      Debug.error(this, e);
    }
  }

  private Object enviarFax(GestorComunicaciones gc, InfoMensaje imensaje, Map datosDesti, String subsistema,
      String id_medio) {
    try {
      // The notification is recorded before the fax goes out because its reference is needed in
      // the subject. If the fax then fails, the notification stays recorded and null is returned.
      String referencia = notificarEnvio(gc, datosDesti, subsistema, id_medio, imensaje);
      Debug.mensaje(this, "*************REferencia:" + referencia);
      if (referencia == null) {
        return null;
      }
      // modificamos el asunto del mensaje para añadirle la referencia
      String asunto = imensaje.getAsunto();
      // For reference "[5678:00]" and subject "Cita", the subject becomes "[5678:00]Cita".
      asunto = referencia + asunto;
      imensaje.setAsunto(asunto);
      if (!enviarFax(imensaje)) {
        return null;
      }
      return referencia;
    } catch (Exception e) {
      Debug.error(this, e);
    }
    return null;
  }

  /**
   * Llama al proceso de notificar el envio y fija referencia en el mensaje
   * 
   * @param gc
   * @param datosDesti
   *          de donde se extraera la informacion necesaria para el proceso
   * @param subsistema
   * @param id_medio
   * @param imensaje
   * @return Informacion encapsulada en String
   */
  public String notificarEnvio(GestorComunicaciones gc, Map datosDesti, String subsistema, String id_medio,
      InfoMensaje imensaje) {

    return notificarEnvio(gc, datosDesti, subsistema, id_medio, imensaje, null, null);
  }

  /**
   * Returns "[id:00]" for demandant subsystems and "[id:01]" for offerers. An empty subsystem
   * records nothing and returns null.
   */
  public String notificarEnvio(GestorComunicaciones gc, Map datosDesti, String subsistema, String id_medio,
      InfoMensaje imensaje, String szIdEntidadGestora, String szProcesado) {
    try {
      // se reconoce el destinatario: Empresa=01, vacio no se notifica, el resto como demandante
      if (!subsistema.equals("01") && !subsistema.equals("")) {

        // se construye un InfoPfs para el demandante
        // [el demandante debe tener todos sus datos cargados]
        InfoPfs infoPfs = new InfoPfs();

        // Si se nos informa el código del demandante nos lo cogemos
        if (datosDesti.get("CAM_PFS_COD") != null) {
          // CAM_PFS_COD wins over PER_COD when both are present.
          infoPfs.put("CAM_PFS_COD", datosDesti.get("CAM_PFS_COD"));
        }else {
          infoPfs.put("CAM_PFS_COD", datosDesti.get("PER_COD"));
        }
        // Aqui contienen el tipo de envio
        infoPfs.put("CAM_PFS_COM_OFE_SEC", datosDesti.get("CAM_SCC_OFE_SEC"));
        infoPfs.put("CAM_PFS_COM_TIP_PLAN", id_medio);

        // si fuera mail habria que adjuntarle la parte de los ficheros adjuntos
        if (imensaje != null) {
          infoPfs.put("CAM_AGE_CORREO_NOM_FIC_ADJ", imensaje.getFicherosAdjuntosPath());

          // Only media 307 and 308 store the message body with the notification.
          if (id_medio.equals("308") || id_medio.equals("307")) {
            String cuerpomensaje = imensaje.getTexto();

            infoPfs.put("CAM_GCP_DAT_ADJ", cuerpomensaje);
          }
        }
        // Tenemos que comprobar si viene del sub Convocatoria
        boolean bSubConv = "03".equals(subsistema);

        // Subsystem 03 also records CAM_EMA_COD and CAM_CON_SEC. It is still returned with the 00
        // suffix, like every non-01 subsystem.
        if (bSubConv) {
          infoPfs.put("CAM_EMA_COD", datosDesti.get("CAM_EMA_COD"));
          infoPfs.put("CAM_CON_SEC", datosDesti.get("CAM_CON_SEC"));
        }

        String id_noti = gc.altaNotificacionesPers(infoPfs, isu, szIdEntidadGestora, szProcesado, subsistema);

        // antes de salir actualizar el id del comunicado
        // asociado al mensajeID
        if (imensaje != null) {
          // id_noti must be numeric. Otherwise the constructor throws and the method returns null,
          // even though the notification was recorded.
          imensaje.setIdMensaje(new BigDecimal(id_noti));
        }
        // la referencia se devuelve como "[idcomunicacion:subsistema]"
        return "[" + id_noti + ":00]";
      }else if (subsistema.equals("01")) {
        // Se construye un InfoOfe para el Oferente [necesito datos de ofe]
        InfoOfe infoOfe = new InfoOfe();
        infoOfe.put("CAM_OFE_IDE_OFE_BDA", datosDesti.get("CAM_OFE_IDE_OFE_BDA"));
        infoOfe.put("CAM_OFE_COM_TIP_PLAN", id_medio);

        infoOfe.put("CAM_EPR_IDE", datosDesti.get("CAM_EPR_IDE"));
        infoOfe.put("CAM_EPL_COD_CUE_COT", datosDesti
            .get("CAM_EPL_COD_CUE_COT"));

        // adjuntar ficheros
        if (imensaje != null) {
          infoOfe.put("CAM_AGE_CORREO_NOM_FIC_ADJ", imensaje.getFicherosAdjuntosPath());
        }
        String id_noti = gc.altaNotificacionesOfer(infoOfe, isu);
        if (imensaje != null) {
          imensaje.setIdMensaje(new BigDecimal(id_noti));
        }
        return "[" + id_noti + ":01]";
      }
    } catch (Exception e) {
      Debug.error(this, e);
    }
    return null;
  }

  /**
   * Da de alta una notificacion automatica para el demandante.
   * 
   * @param gc
   * @param datosDesti
   *          de donde se extraera la informacion necesaria para el proceso
   * @param id_medio
   * @return string con el resultado de invocación
   */
  public String notificarAutoEnvio(GestorComunicaciones gc, Map datosDesti, String id_medio) {
    try {

      // se construye un InfoPfs para el demandante
      // [el demandante debe tener todos sus datos cargados]
      InfoPfs infoPfs = new InfoPfs();
      infoPfs.put("CAM_PFS_COM_TIP_PLAN", id_medio);
      // Si se nos informa el código del demandante nos lo cogemos
      if (datosDesti.get("CAM_PFS_COD") != null) {
        // CAM_PFS_COD wins over PER_COD when both are present.
        infoPfs.put("CAM_PFS_COD", datosDesti.get("CAM_PFS_COD"));
      }else {
        infoPfs.put("CAM_PFS_COD", datosDesti.get("PER_COD"));
      }

      return gc.altaNotificacionesAuto(infoPfs, isu);
    } catch (Exception e) {
      Debug.error(this, e);
    }
    return null;
  }

  /**
   * Informa la recepcion del envio.
   * 
   * @param gc
   *          Interfaz con el gestor
   * @param datosReci
   *          cliente asociado a la recepcion
   * @return String que representa el identificador de la comunicacion
   */
  public String notificarRecepcion(GestorComunicaciones gc, Map datosReci) {
    return notificarRecepcion(gc, datosReci, null);
  }

  public String notificarRecepcion(GestorComunicaciones gc, Map datosReci, String szProcesado) {
    myLog.debug("FachadaGestorCom.notificarRecepcion(GestorComunicaciones gc,Map datosReci)");
    String result = "";
    try {
      result = gc.altaNotificacionesEG(datosReci, isu, szProcesado);
    } catch (Exception e) {
      // On failure the empty string is returned, not null.
      myLog.error("Error en noticarRecepcion " + e);
    }
    return result;
  }

  /**
   * Calcula el domicilio de notificación del demandante (el de notificación si
   * está informado y no caducado, si no el de residencia) y lo vuelca en los
   * datos del destinatario y en los datos de envío.
   * 
   * @param datos
   * @param datos_envio
   * @return false si no se ha podido evaluar el domicilio
   */
  private boolean compruebaDomicilioNotificacionInformado(Map datos, Map datos_envio) {
    // The notification address counts only when its country is set. Code 724 sets the Esp flags,
    // which choose between copying the street fields and joining the two free-text foreign lines.
    boolean bDomNotEsp = false;
    String strPaiDomNot = (String) datos.get("CAM_PFS_PAI_NOT");

    boolean bDomNot = strPaiDomNot != null;
    if (bDomNot) {
      bDomNotEsp = strPaiDomNot.equals("724");
    }

    String fechaCaducidad = (String) datos.get("CAM_PFS_FEC_CAD_DOM_NOT");
    if (fechaCaducidad != null) {
      // Comprobamos que el domicilio de notificación está caducado
      try {
        Fecha fechaCaducidadDomNotif = new Fecha(fechaCaducidad);

        // A comparison result of -1 against today is taken as an expired notification address, and
        // the residence address is used instead.
        if (fechaCaducidadDomNotif.comparaFechas(new Fecha(Fecha.getFechaHoy())) == -1) {
          if (Debug.isMensajeEnabled()) {
            Debug.mensaje(" ---> El demandante tiene Caducada la Fecha de Domicilio de Notificacion");
          }
          bDomNot = false;
        }
      } catch (Exception e) {
        // An unparseable expiry date ends the method before anything is copied, leaving both maps
        // untouched.
        return false;
      }
    }

    String strPaiDomRes = (String) datos.get("CAM_PFS_PAI_RES");
    boolean bDomResEsp;
    if (strPaiDomRes != null) {
      bDomResEsp = strPaiDomRes.equals("724");
      if (Debug.isMensajeEnabled()) {
        Debug.mensaje(" ---> Pais Domicilio Residencia informado 1: Esp: " + bDomResEsp);
      }
    }else {
      try {
        // Without a residence country on the recipient, it is read from the first DATOS entry of
        // the send data. If that entry is missing or null, the method returns false with nothing
        // copied.
        strPaiDomRes = (String) ((Map) ((List) datos_envio.get("DATOS")).get(0)).get("CAM_PFS_PAI_RES");
        bDomResEsp = strPaiDomRes.equals("724");
      } catch (Exception e) {
        return false;
      }
    }

    if (Debug.isMensajeEnabled()) {
      Debug.mensaje(" --> compruebaDomicilioNotificacionInformado : TIENE DOM. NOTIFICACION = " + bDomNot);
      Debug.mensaje(" --> compruebaDomicilioNotificacionInformado : TIENE DOM. NOTIFICACION ESPAÑA = " + bDomNotEsp);
      Debug.mensaje(" -----> CANDIDATO ANTES DE EVALUAR EL DOMICILIO DE NOTIFICACION: " + datos);
    }

    InfoPfs datosPfs = new InfoPfs();

    if (bDomNot) {
      if (Debug.isMensajeEnabled()) {
        Debug.mensaje(" ---> Domicilio de notificación informado y no caducado");
      }
      if (!bDomNotEsp) {
        if (Debug.isMensajeEnabled()) {
          Debug.mensaje(" ---> Domicilio de notificación extranjero");
        }
        String domNotExtr1 = (String) datos.get("CAM_PFS_DOM_NOT_EXT_1");
        String domNotExtr2 = (String) datos.get("CAM_PFS_DOM_NOT_EXT_2");

        String domNotExtr = null;
        // El domicilio de notificación 1 esta informado
        if (domNotExtr1 != null) {
          // Comprobamos entonces el domicilio 2
          if (domNotExtr2 != null) {
            // Both foreign lines are joined: "Rue A 1" and "Bat 2" give "Rue A 1 - Bat 2". With
            // both missing, the street stays null.
            domNotExtr = domNotExtr1 + " - " + domNotExtr2;

          }else {
            domNotExtr = domNotExtr1;
          }
        }else {
          domNotExtr = domNotExtr2;
        }

        datosPfs.put("CAM_PFS_NOM_VIA_NOT", domNotExtr);
        datosPfs.put("CAM_PFS_CPS_NOT", datos.get("CAM_PFS_CPS_NOT_EXT") + ", "
            + isu.getElemento("TBXCPAIS", strPaiDomNot, ""));

      }else {
        datosPfs.put("CAM_PFS_TIP_VIA_NOT", datos.get("CAM_PFS_TIP_VIA_NOT"));
        datosPfs.put("CAM_PFS_NOM_VIA_NOT", datos.get("CAM_PFS_NOM_VIA_NOT"));
        datosPfs.put("CAM_PFS_NUM_VIA_NOT", datos.get("CAM_PFS_NUM_VIA_NOT"));
        datosPfs.put("CAM_PFS_BIS_DUP_NOT", datos.get("CAM_PFS_BIS_DUP_NOT"));
        datosPfs.put("CAM_PFS_ESC_NOT", datos.get("CAM_PFS_ESC_NOT"));
        datosPfs.put("CAM_PFS_PIS_NOT", datos.get("CAM_PFS_PIS_NOT"));
        datosPfs.put("CAM_PFS_LET_NUM_PUE_NOT", datos.get("CAM_PFS_LET_NUM_PUE_NOT"));
        datosPfs.put("CAM_PFS_MUN_NOT", datos.get("CAM_PFS_MUN_NOT"));
        datosPfs.put("CAM_PFS_LOC_NOT", datos.get("CAM_PFS_LOC_NOT"));
        datosPfs.put("CAM_PFS_CPS_NOT", datos.get("CAM_PFS_CPS_NOT"));
        datosPfs.put("CAM_PFS_MUN_NOT", datos.get("CAM_PFS_MUN_NOT"));
        datosPfs.put("CAM_PFS_PRO_NOT", datos.get("CAM_PFS_PRO_NOT"));
        datosPfs.put("CAM_PFS_ISL_NOT", datos.get("CAM_PFS_ISL_NOT"));
        datosPfs.put("CAM_PFS_ENT_SNG_NOT", datos.get("CAM_PFS_ENT_SNG_NOT"));
      }
    }else {
      if (Debug.isMensajeEnabled()) {
        Debug.mensaje(" ---> Domicilio de notificación no informado o caducado");
      }
      if (bDomResEsp) {
        if (Debug.isMensajeEnabled()) {
          Debug.mensaje(" ---> Domicilio de residencia en españa");
        }
        datosPfs.put("CAM_PFS_TIP_VIA_NOT", datos.get("CAM_PFS_TIP_VIA_RES"));
        datosPfs.put("CAM_PFS_NOM_VIA_NOT", datos.get("CAM_PFS_NOM_VIA_RES"));
        datosPfs.put("CAM_PFS_NUM_VIA_NOT", datos.get("CAM_PFS_NUM_VIA_RES"));
        datosPfs.put("CAM_PFS_BIS_DUP_NOT", datos.get("CAM_PFS_BIS_DUP_RES"));
        datosPfs.put("CAM_PFS_ESC_NOT", datos.get("CAM_PFS_ESC_RES"));
        datosPfs.put("CAM_PFS_PIS_NOT", datos.get("CAM_PFS_PIS_RES"));
        datosPfs.put("CAM_PFS_LET_NUM_PUE_NOT", datos.get("CAM_PFS_LET_NUM_PUE_RES"));
        datosPfs.put("CAM_PFS_MUN_NOT", datos.get("CAM_PFS_MUN_RES"));
        datosPfs.put("CAM_PFS_LOC_NOT", datos.get("CAM_PFS_LOC_RES"));
        datosPfs.put("CAM_PFS_CPS_NOT", datos.get("CAM_PFS_CPS_RES"));
        datosPfs.put("CAM_PFS_MUN_NOT", datos.get("CAM_PFS_MUN_RES"));
        datosPfs.put("CAM_PFS_PRO_NOT", datos.get("CAM_PFS_PRO_RES"));
        datosPfs.put("CAM_PFS_ISL_NOT", datos.get("CAM_PFS_ISL_RES"));
        datosPfs.put("CAM_PFS_ENT_SNG_NOT", datos.get("CAM_PFS_ENT_SNG_RES"));
      }else {
        if (Debug.isMensajeEnabled()) {
          Debug.mensaje(" ---> Domicilio de residencia en el extranjero");
        }
        String domResExtr1 = (String) datos.get("CAM_PFS_DOM_RES_EXT_1");
        String domResExtr2 = (String) datos.get("CAM_PFS_DOM_RES_EXT_2");

        String domResExtr = null;
        // El domicilio de residencia 1 esta informado

        if (domResExtr1 != null) {
          // Comprobamos entonces el domicilio 2
          if (domResExtr2 != null) {
            domResExtr = domResExtr1 + " - " + domResExtr2;
          }else {
            domResExtr = domResExtr1;
          }
        }else {
          domResExtr = domResExtr2;
        }

        datosPfs.put("CAM_PFS_NOM_VIA_NOT", domResExtr);
        datosPfs.put("CAM_PFS_CPS_NOT", datos.get("CAM_PFS_CPS_RES_EXT") + ", "
            + isu.getElemento("TBXCPAIS", strPaiDomRes, ""));
      }

      // Only the residence branch sets the notification country. In the notification branch datos
      // already holds it, and datosPfs does not overwrite it.
      datosPfs.put("CAM_PFS_PAI_NOT", datos.get("CAM_PFS_PAI_RES"));
    }

    // Obtenemos la descripción del tipo de via del domicilio de notificación
    String codTipViaNot = (String) datosPfs.get("CAM_PFS_TIP_VIA_NOT");
    String desTipViaNot = null;
    if (codTipViaNot != null) {
      // The street type description is looked up only when a code was copied. Otherwise
      // DES_CAM_PFS_TIP_VIA_NOT is set to null.
      desTipViaNot = isu.getElementoConCaducados("TDGTPVIA", null, codTipViaNot, "");
    }
    datosPfs.put("DES_CAM_PFS_TIP_VIA_NOT", desTipViaNot);

    // Añadimos los datos al candidato encontrado
    datos.putAll(datosPfs);

    // Añadimos los datos al comunicado a enviar
    try {
      ((Map) ((List) datos_envio.get("DATOS")).get(0)).putAll(datosPfs);
    } catch (Exception ig) {
      Logger l = Logger.getLogger(this.getClass().getName());
      if (l.isDebugEnabled()) {
        l.debug(this.getClass().getName() + "| " + ig.getMessage());
      }
    }

    if (Debug.isMensajeEnabled()) {
      Debug.mensaje(" -----> DATOS DEL DOMICILIO DE NOTIFICACION: " + datosPfs);
      Debug.mensaje(" -----> DATOS DESPUES DE EVALUAR EL DOMICILIO DE NOTIFICACION: " + datos);
      Debug.mensaje(" -----> DATOS_ENVIO DESPUES DE EVALUAR EL DOMICILIO DE NOTIFICACION: " + datos_envio);
    }

    return true;
  }

  public List recibirSMS(String tipoServicio) {
    ArrayList lResultado = new ArrayList();
    try {
      ArrayList lSMSRecibidos = new ArrayList();

      for (int i = 0; i < lSMSRecibidos.size(); i++) {
        String sTexto = null;
        String sNumSMS = null;
        InfoMensaje iMensaje = new InfoMensaje();
        iMensaje.setTexto(sTexto);
        iMensaje.addNumeroSmsDestino(sNumSMS);

        lResultado.add(iMensaje);
      }
      return lResultado;
    } catch (Exception e) {
      myLog.error("Error en recibirSMS " + e);
      return null;
    }

  }

  public void enviaMensajeAgendaGestor(List dades, List fallidos) throws SicasException {
    // Public entry point for the private sender. The summary goes to the managing entity of the
    // session.
    enviarMensajeAgendaGestor(dades, fallidos);
  }

  private void enviarMensajeAgendaGestor(List dades, List fallidos) throws SicasException {
    SrvUtilidadesZenremex srvUtil = new SrvUtilidadesZenremex();
    InfoMensaje infoMensaje = new InfoMensaje();
    HashMap mens = new HashMap();

    // se añade el destinatario al InfoMensaje
    ArrayList alEntidadGestora = new ArrayList();
    alEntidadGestora.add(isu.getIdEntidadGestora());
    infoMensaje.setDestinatarios(alEntidadGestora);
    int contKO = 0;
    int contOK = 0;
    try {
      for (int i = 0; i < dades.size(); i++) {
        Map envio = (Map) dades.get(i);
        // Any entry carrying an ERRORES key counts as failed. With 10 entries, 3 of them with
        // ERRORES, the message gets TOTAL 10, OK 7 and KO 3, and uses message 1251.
        if (envio.containsKey("ERRORES")) {
          contKO++;
        }else {
          contOK++;
        }
      }

      // realizo los calculos de valores
      mens.put("TOTAL", String.valueOf(dades.size()));
      mens.put("OK", String.valueOf(contOK));
      mens.put("KO", String.valueOf(contKO));

      infoMensaje.setParametrosTexto(mens);

      // fijo el identificador del mensaje
      if (contKO == 0) { // no se ha producido error de envio
        infoMensaje.setIdMensajePredefinido(new BigDecimal("1250"));
      }else { // errores de envío
        infoMensaje.setIdMensajePredefinido(new BigDecimal("1251"));
        // The attachment is added only when there are errors and fallidos is non-empty. fallidos
        // must not be null whenever some entry failed.
        if (!fallidos.isEmpty()) {
          StringBuffer adjunt = getAdjunto(fallidos);
          // String.getBytes uses the platform default charset.
          infoMensaje.addFicheroAdjunto("Demandants.txt", String.valueOf(adjunt).getBytes());
        }
      }
      srvUtil.enviarMensajeAgenda(infoMensaje, isu);
    } catch (SicasException se) {
      myLog.error("Error al enviar el mensaje a la agenda del gestor." + se);
      // Only SicasException is caught and rewrapped. Runtime exceptions from the loop pass through
      // unchanged.
      throw new SicasException("Excepción en FachadaGestorCom.enviarMensajeAgendaGestor", se);

    }
  }

  private StringBuffer getAdjunto(List fallidos) throws SicasException {
    StringBuffer adjunt = new StringBuffer();
    Iterator it = fallidos.iterator();
    try {
      while (it.hasNext()) {
        String ident = (String) it.next();
        // One identifier per line: ["A1", "B2"] gives "A1\nB2\n". A non-String entry throws
        // ClassCastException, which is wrapped in SicasException.
        adjunt.append(ident + "\n");
      }
      return adjunt;
    } catch (Exception e) {
      myLog.error("Error al crear el adjunto." + e);
      throw new SicasException("Excepción en FachadaGestorCom.getAdjunto", e);

    }

  }

}
