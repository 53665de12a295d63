package net.zenremex.agenda;

/**
 * Constantes del gestor de comunicaciones; no declara miembros.
 */
public interface CtesGestorCom {
}
