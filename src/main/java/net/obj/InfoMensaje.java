/*
 * Holds one outgoing message as plain mutable fields: its texts, the ids of the message and of its
 * predefined template, four recipient lists, attachments given either as paths or as bytes in
 * memory, and the parameter maps for subject and text. The lists and the attachment map start
 * empty, so the add methods work at once, while the parameter maps stay null until set. Getters
 * return the live collections, so adding to a returned list changes the message itself.
 */
package net.obj;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mensaje del gestor de comunicaciones: textos, destinatarios (entidades, correos, fax, SMS),
 * ficheros adjuntos del almacén de usuarios o en memoria, y los parámetros de su mensaje
 * predefinido.
 */
public class InfoMensaje {

  String texto;
  String asunto;
  BigDecimal idMensaje;
  BigDecimal idMensajePredefinido;
  List destinatarios = new ArrayList();
  List correosDestinatarios = new ArrayList();
  List numerosFaxDestino = new ArrayList();
  List numerosSmsDestino = new ArrayList();
  ArrayList ficherosAdjuntosPath = new ArrayList();
  /**
   * A LinkedHashMap keeps attachments in the order they were added, and adding a second attachment
   * under the same name replaces the first one's content.
   */
  Map ficherosAdjuntos = new LinkedHashMap();
  Map parametrosAsunto;
  Map parametrosTexto;

  public String getTexto() {
    return texto;
  }

  public void setTexto(String texto) {
    this.texto = texto;
  }

  public String getAsunto() {
    return asunto;
  }

  public void setAsunto(String asunto) {
    this.asunto = asunto;
  }

  public void setIdMensaje(BigDecimal idMensaje) {
    this.idMensaje = idMensaje;
  }

  public BigDecimal getIdMensajePredefinido() {
    return idMensajePredefinido;
  }

  public void setIdMensajePredefinido(BigDecimal id) {
    idMensajePredefinido = id;
  }

  /** Identificadores de las entidades gestoras destinatarias. */
  public List getDestinatarios() {
    return destinatarios;
  }

  public void setDestinatarios(List destinatarios) {
    // The given list replaces the current one outright, so later addDestinatario calls add to that
    // list; a null here makes them throw NullPointerException.
    this.destinatarios = destinatarios;
  }

  public void addDestinatario(String idEntidad) {
    destinatarios.add(idEntidad);
  }

  public List getCorreosDestinatarios() {
    return correosDestinatarios;
  }

  public void addCorreoDestinatario(String correo) {
    correosDestinatarios.add(correo);
  }

  public List getNumerosFaxDestino() {
    return numerosFaxDestino;
  }

  public void addNumeroFaxDestino(String fax) {
    numerosFaxDestino.add(fax);
  }

  public void addNumeroSmsDestino(String numero) {
    numerosSmsDestino.add(numero);
  }

  /** Rutas de los adjuntos en el almacén T3 de usuarios. */
  public List getFicherosAdjuntosPath() {
    return ficherosAdjuntosPath;
  }

  public void addFicheroAdjuntoPath(String ruta) {
    ficherosAdjuntosPath.add(ruta);
  }

  /** Adjuntos en memoria: nombre y contenido. */
  public Map getFicherosAdjuntos() {
    return ficherosAdjuntos;
  }

  public void addFicheroAdjunto(String nombre, byte[] contenido) {
    ficherosAdjuntos.put(nombre, contenido);
  }

  public Map getParametrosAsunto() {
    return parametrosAsunto;
  }

  public void setParametrosAsunto(Map parametros) {
    parametrosAsunto = parametros;
  }

  public Map getParametrosTexto() {
    return parametrosTexto;
  }

  public void setParametrosTexto(Map parametros) {
    parametrosTexto = parametros;
  }

  /**
   * In-memory attachments appear only by name, through keySet, so their byte content never reaches
   * the string.
   */
  public String toString() {
    return "InfoMensaje[id=" + idMensaje + " predefinido=" + idMensajePredefinido + " asunto=" + asunto
        + " correos=" + correosDestinatarios + " fax=" + numerosFaxDestino + " entidades=" + destinatarios
        + " adjuntos=" + ficherosAdjuntosPath + ficherosAdjuntos.keySet() + "]";
  }
}
