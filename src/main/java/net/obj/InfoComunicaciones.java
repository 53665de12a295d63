package net.obj;

import java.util.HashMap;

/**
 * Mapa de datos con las claves de la lógica (CAM_...).
 */
public class InfoComunicaciones extends HashMap {
}
