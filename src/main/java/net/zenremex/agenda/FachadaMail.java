package net.zenremex.agenda;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.T3Util;

import net.obj.InfoMensaje;

/**
 * Envío de correo por SMTP (JavaMail) al servidor de las propiedades de System mail.smtp.host y
 * mail.smtp.port, con remitente sicas.mail.from.
 */
public class FachadaMail {

  private final String USUARIOS_T3NAME = "usuarios";

  /**
   * Envía el mensaje a sus correos con su asunto, su texto y sus adjuntos (los del almacén T3 de
   * usuarios y los que lleva en memoria).
   * 
   * @return false si no tiene correos o el servidor no acepta el envío
   */
  public boolean enviarMail(InfoMensaje im, InterfaceSesionUsuario isu) {
    List correos = im.getCorreosDestinatarios();
    // No addresses: returns false before building anything, and nothing is thrown.
    if (correos.isEmpty()) {
      Debug.error(this, "Mensaje sin correo de destino: " + im);
      return false;
    }
    try {
      // The session takes every System property, which is where mail.smtp.host and mail.smtp.port
      // are read from.
      MimeMessage mensaje = new MimeMessage(Session.getInstance(System.getProperties()));
      mensaje.setFrom(new InternetAddress(System.getProperty("sicas.mail.from")));
      for (Iterator it = correos.iterator(); it.hasNext();) {
        mensaje.addRecipient(Message.RecipientType.TO, new InternetAddress((String) it.next()));
      }
      mensaje.setSubject(im.getAsunto(), "UTF-8");

      MimeMultipart cuerpo = new MimeMultipart();
      MimeBodyPart texto = new MimeBodyPart();
      texto.setText((im.getTexto() == null) ? "" : im.getTexto(), "UTF-8");
      cuerpo.addBodyPart(texto);

      List rutas = im.getFicherosAdjuntosPath();
      for (int i = 0; i < rutas.size(); i++) {
        MimeBodyPart adjunto = new MimeBodyPart();
        // Path attachments are names inside the "usuarios" T3 store, the same store
        // SrvFillTemplates writes reports to.
        adjunto.attachFile(T3Util.getFichero(USUARIOS_T3NAME, (String) rutas.get(i)));
        cuerpo.addBodyPart(adjunto);
      }
      for (Iterator it = im.getFicherosAdjuntos().entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        MimeBodyPart adjunto = new MimeBodyPart();
        // In-memory attachments go as generic binary, with the map key as the file name.
        adjunto.setDataHandler(new DataHandler(new ByteArrayDataSource((byte[]) e.getValue(),
            "application/octet-stream")));
        adjunto.setFileName((String) e.getKey());
        cuerpo.addBodyPart(adjunto);
      }
      mensaje.setContent(cuerpo);

      Transport.send(mensaje);
      Debug.mensaje(this, "Correo enviado:", im);
      return true;
    } catch (Exception e) {
      // Any failure is logged and reported as false; callers never get an exception.
      Debug.error(this, e);
    }
    return false;
  }
}
