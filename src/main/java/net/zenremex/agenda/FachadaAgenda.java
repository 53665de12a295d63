/*
 * Stores one message in the agenda of every recipient entity. enviarMensaje first settles the
 * subject and text: from the predefined message, filled by SrvFillTemplates with the subject and
 * text parameters, or else from the message itself. Then, for each recipient, it draws a new key
 * from the sequence, inserts the AGENDA_MENSAJES row and inserts one AGENDA_ADJUNTOS row under
 * that key for each in-memory attachment. Session and message come from the constructor; all work
 * shares one connection.
 */
package net.zenremex.agenda;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.obj.InfoMensaje;
import net.util.SicasException;
import net.zenremex.agenda.filltemplates.ConsultasMensajesPredefinidos;
import net.zenremex.agenda.filltemplates.SrvFillTemplates;
import net.zenremex.clases.fecha.Fecha;

/**
 * Agenda de las entidades gestoras: guarda el mensaje en AGENDA_MENSAJES (y sus adjuntos en
 * AGENDA_ADJUNTOS) para cada entidad destinataria.
 */
public class FachadaAgenda {

  static final String SQL_SECUENCIA = "SELECT SEQ_AGENDA_MENSAJES.NEXTVAL FROM DUAL";
  static final String SQL_ALTA_MENSAJE = "INSERT INTO AGENDA_MENSAJES (AGM_ID, ETG_ID, SMP_ID, AGM_ASU, AGM_TXT, AUD_FEC, AUD_USR) VALUES (?,?,?,?,?,?,?)";
  static final String SQL_ALTA_ADJUNTO = "INSERT INTO AGENDA_ADJUNTOS (AGM_ID, ADJ_NOM, ADJ_CON) VALUES (?,?,?)";

  InterfaceSesionUsuario isu;
  InfoMensaje im;

  public FachadaAgenda(InterfaceSesionUsuario isu, InfoMensaje im) {
    this.isu = isu;
    this.im = im;
  }

  /**
   * Guarda el mensaje en la agenda de cada entidad destinataria: el mensaje predefinido rellenado
   * con los parámetros de asunto y de texto, o el asunto y el texto del mensaje si no tiene
   * predefinido.
   */
  public void enviarMensaje() throws SicasException {
    // The connection is closed by try-with-resources on every path, including when an exception is
    // thrown.
    try (Connection conn = FactoriaConexiones.getConnection(true, isu)) {
      String idPredefinido = null;
      String asunto = im.getAsunto();
      String texto = im.getTexto();
      if (im.getIdMensajePredefinido() != null) {
        idPredefinido = im.getIdMensajePredefinido().toString();
        Map mensaje = new ConsultasMensajesPredefinidos().getMensajePredefinido(idPredefinido, isu);
        // A missing predefined message raises a SicasException, which the first catch rethrows
        // unchanged instead of wrapping it.
        if (mensaje == null) {
          throw new SicasException("No existe el mensaje predefinido " + idPredefinido);
        }
        asunto = SrvFillTemplates.rellenar((String) mensaje.get("SMP_ASU"), im.getParametrosAsunto());
        texto = SrvFillTemplates.rellenar((String) mensaje.get("SMP_TXT"), im.getParametrosTexto());
      }

      List destinatarios = im.getDestinatarios();
      for (int i = 0; i < destinatarios.size(); i++) {
        BigDecimal idAgenda;
        // A fresh sequence value per recipient gives each agenda row its own key, and the
        // attachment rows of that recipient point to it.
        try (PreparedStatement ps = conn.prepareStatement(SQL_SECUENCIA); ResultSet rs = ps.executeQuery()) {
          rs.next();
          idAgenda = rs.getBigDecimal(1);
        }
        try (PreparedStatement ps = conn.prepareStatement(SQL_ALTA_MENSAJE)) {
          ps.setBigDecimal(1, idAgenda);
          ps.setString(2, (String) destinatarios.get(i));
          // Stays null when the message has no predefined id, so SMP_ID is then stored as null.
          ps.setString(3, idPredefinido);
          ps.setString(4, asunto);
          ps.setString(5, texto);
          // A new Fecha holds the current date and time, so this timestamp is never null and each
          // row gets its own.
          ps.setTimestamp(6, new Fecha().fecha2Timestamp());
          ps.setString(7, isu.getIdUsuario());
          ps.executeUpdate();
        }
        // Attachments are inserted again for every recipient: 2 recipients with 3 attachments give
        // 2 message rows and 6 attachment rows.
        for (Iterator it = im.getFicherosAdjuntos().entrySet().iterator(); it.hasNext();) {
          Map.Entry e = (Map.Entry) it.next();
          try (PreparedStatement ps = conn.prepareStatement(SQL_ALTA_ADJUNTO)) {
            ps.setBigDecimal(1, idAgenda);
            ps.setString(2, (String) e.getKey());
            ps.setBytes(3, (byte[]) e.getValue());
            ps.executeUpdate();
          }
        }
        Debug.mensaje(this, "Mensaje " + idAgenda + " en la agenda de la entidad " + destinatarios.get(i));
      }
    } catch (SicasException se) {
      throw se;
    } catch (Exception e) {
      Debug.error(this, e);
      throw new SicasException("Excepción en FachadaAgenda.enviarMensaje", e);
    }
  }
}
