package net.interfaces;

/**
 * Tipo de la plataforma que implementan las clases del gestor; no declara miembros.
 */
public interface InterfaceInformesAgencias {
}
