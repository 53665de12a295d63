/*
 * Exposes the communication manager's operations as one facade: each database method asks
 * FactoriaConexiones for a connection, delegates to MantenGestorCom for inserts, updates and
 * deletes or to UtilesGestorCom or ConsultasGestorCom for queries, and releases the connection in
 * a finally block. Write methods request the connection with true and query methods with false.
 * Methods holding a session close through the private closeConnection, which needs the session's
 * module, while the two session-less delete overloads close the connection directly. Alongside
 * these sit in-memory joins of result lists (the completarDatos family), contact-channel checks
 * that may enrich the caller's map, and two sondeo state updates run through
 * FachadaSolicitudBusqueda inside a UserTransaction. Apart from the logger, no state is kept
 * between calls, and no call order is required.
 */
package net.zenremex.agenda.gestorcom;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;

import net.interfaces.InterfaceBusqParam;
import net.interfaces.InterfacePfsDemCan;
import net.interfaces.InterfaceTipoComGestor;
import net.interfaces.MensajesPredefinidos;
import net.zenremex.agenda.CtesGestorCom;
import net.zenremex.candidato.util.UtilidadesDatos;
import net.zenremex.clases.DatosException;
import net.zenremex.personaFisica.EJBFachadaPersonaFisica;
import net.zenremex.personaFisica.FactoriaPersonaFisica;
import net.zenremex.solicitudBusqueda.FachadaSolicitudBusqueda;
import net.obj.InfoOfe;
import net.obj.InfoPfs;
import net.obj.InfoPfsDemCan;
import net.obj.InfoSoli;
import net.obj.InfoTipoComGestor;
import net.zalritra.can.SrvObtenerFachada;
import net.util.SicasException;
import net.util.StringUtils;
import net.util.comunes.UtilesReglas;

import org.apache.log4j.Logger;

/**
 * <p>
 * Això actua com a facede de lo que és el gestor de comunicacions d'interMEDIACIÓ i EBEM
 * </p>
 */

public class GestorComunicaciones implements CtesGestorCom, InterfaceBusqParam,
		MensajesPredefinidos, InterfacePfsDemCan, InterfaceTipoComGestor {

	/**
	 * Per-instance log4j logger named after the runtime class; addMergeCollectiusFiltreIUsuari,
	 * closeConnection and the sondeo methods write through it, while most other methods fetch a
	 * fresh logger inside their finally blocks.
	 */
	Logger myLog = Logger.getLogger(this.getClass());
	
	/**
	 * Alta Tipo Comunicación
	 */
	public String altaTipoComunicacion(InfoTipoComGestor igc, InterfaceSesionUsuario isu) throws Exception {
		// Write path: the connection is requested with true. Any exception from opening it or from
		// MantenGestorCom is logged and not rethrown, so despite the throws clause a failure
		// reaches the caller only as a null return.
		Debug.mensaje("ENTRANDO altaTipoComunicacion");
		MantenGestorCom mgc = new MantenGestorCom();
		Connection con = null;
		String result = null;
		try {
			con = FactoriaConexiones.getConnection(true, isu);
			result = mgc.altaTipoComunicacion(igc, con, isu);
		} catch (Exception e) {
			Debug.error(this, e);
		} finally {
			try {
				// The close is attempted even when con is still null because getConnection failed;
				// anything thrown here is caught so it never replaces the result.
				closeConnection(con, isu);
			} catch (Exception i) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + i.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Modificar Tipo Comunicación
	 */
	public String modificarTipoComunicacion(InfoTipoComGestor igc, InterfaceSesionUsuario isu) throws Exception {
		// Same shape as altaTipoComunicacion: failures are logged and yield null, and only the
		// delegated MantenGestorCom call and the logged result differ.
		MantenGestorCom mgc = new MantenGestorCom();
		Connection con = null;
		String result = null;
		try {
			con = FactoriaConexiones.getConnection(true, isu);
			result = mgc.modificarTipoComunicacion(igc, con, isu);
			Debug.mensaje(this, "result:", result);
		} catch (Exception e) {
			Debug.error(this, e);
		} finally {
			try {
				closeConnection(con, isu);
			} catch (Exception i) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + i.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Borrar Tipo Comunicación
	 */
	public String borrarTipoComunicacion(InfoTipoComGestor igc, InterfaceSesionUsuario isu) throws Exception {
		// Delete counterpart of the two methods above; callers can only tell a failed delete from
		// a completed one by a null return.
		MantenGestorCom mgc = new MantenGestorCom();
		Connection con = null;
		String result = null;
		try {
			con = FactoriaConexiones.getConnection(true, isu);
			result = mgc.borrarTipoComunicacion(igc, con, isu);
		} catch (Exception e) {
			Debug.error(this, e);
		} finally {
			try {
				closeConnection(con, isu);
			} catch (Exception i) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + i.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Consulta Tipo Comunicación
	 */
	public List getTipoComunicaciones(Map filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		// Read path: the connection is requested with false, and this is the only method here that
		// delegates to ConsultasGestorCom. Unlike the three write methods above, failures are
		// rethrown unchanged.
		Connection con = null;
		List result = null;
		try {
			Debug.mensaje(this, "ENTRANDO getTipoComunicaciones");
			con = FactoriaConexiones.getConnection(false, infoUsuario);
			ConsultasGestorCom cb = new ConsultasGestorCom();
			result = cb.getTipoComunicaciones(con, filtro, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			// The close is skipped when getConnection itself failed, so only an obtained
			// connection reaches closeConnection.
			if (con != null) {
				try {
					closeConnection(con, infoUsuario);
				} catch (Exception ig) {
					Logger l = Logger.getLogger(this.getClass().getName());
					if (l.isDebugEnabled()) {
						l.debug(GestorComunicaciones.class.getName() + "| " + ig.getMessage());
					}
				}
			}
		}
		return result;
	}

	/**
	 * getNotificaciones Oferentes
	 */
	public List getNotificacionesOfer(Map filtro, String modulo, String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario infoUsuario) throws Exception {
		// Query template shared by the notification lookups below: open a read connection, create
		// a UtilesGestorCom, pass filtro, modulo, proceso and the paging pair
		// indice/numeroResultados through untouched, then close in finally. The facade adds no
		// filtering of its own.
		Connection con = null;
		List result = null;
		try {
			Debug.mensaje(this, "ENTRANDO getNotificacionesOfer");
			con = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			result = cb.getNotificacionesOfer(con, filtro, modulo, proceso, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(con, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getNotificaciones Personas
	 */
	public List getNotificacionesPers(Map filtro, String modulo, String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario infoUsuario) throws Exception {
		Connection conn = null;
		List result = null;
		try {
			Debug.mensaje(this, "ENTRANDO getNotificacionesPers");
			// Person-side twin of getNotificacionesOfer, with the same arguments, delegation and
			// rethrow.
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			result = cb.getNotificacionesPers(conn, filtro, modulo, proceso, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getInfoNotificacion Personas
	 */
	public List getInfoNotificacionPers(Map filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		Connection conn = null;
		List result = null;
		try {
			Debug.mensaje(this, "ENTRANDO getInfoNotificacionesPers");
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			result = cb.getInfoNotificacionPers(conn, filtro, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			// The failure is wrapped in a SicasException built from the message text only, so
			// callers see the message but cannot catch the original exception type.
			throw new SicasException(ex.getMessage());
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getInfoNotificacion Oferta
	 */
	public List getInfoNotificacionOfer(Map filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		Connection conn = null;
		List result = null;
		try {
			Debug.mensaje(this, "ENTRANDO getInfoNotificacionesPers");
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			// Offer-side twin of getInfoNotificacionPers, but here the exception is rethrown as is
			// rather than wrapped.
			result = cb.getInfoNotificacionOfer(conn, filtro, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getNotificacionesEG Entidades EG
	 */
	public List getNotificacionesEG(Map filtro, String modulo, String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario infoUsuario) throws SQLException, Exception {
		Connection conn = null;
		List result = null;
		try {
			Debug.mensaje(this, "ENTRANDO getNotificacionesEG");
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			result = cb.getNotificacionesEG(conn, filtro, modulo, proceso, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			// Any failure, including a connection lookup error, is rethrown as a SQLException that
			// carries the original as its cause, which matches the SQLException in the throws
			// clause.
			throw new SQLException("Excepción en GestorComunicaciones.getNotificacionesEG()", ex);
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getNotificaciones Automatrícula
	 */
	public List getNotificacionesAuto(Map filtro, String modulo, String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario infoUsuario) throws Exception {
		Connection conn = null;
		List result = null;
		try {
			Debug.mensaje(this, "ENTRANDO getNotificacionesAuto");
			// Same template as getNotificacionesOfer, delegating to getNotificacionesAuto;
			// exceptions are rethrown unchanged.
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			result = cb.getNotificacionesAuto(conn, filtro, modulo, proceso, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getNotificaciones Agencias
	 */
	public List getNotificacionesAge(Map filtro, String modulo, String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario infoUsuario) throws Exception {
		Connection oConnection = null;
		List result = null;
		try {
			Debug.mensaje(this, "ENTRANDO getNotificacionesAge");
			oConnection = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			result = cb.getNotificacionesAge(oConnection, filtro, modulo, proceso, indice, numeroResultados, infoUsuario);
		} catch (Exception e) {
			Debug.error(this, e);
			// As in the other queries, the failure goes to the caller; the finally block skips the
			// close when the connection could not be obtained.
			throw e;
		} finally {
			// The close also requires the connection to be still open. Unlike the sibling queries,
			// an exception from closeConnection is not caught here and would propagate from the
			// finally block.
			if (oConnection != null && !oConnection.isClosed()) {
				closeConnection(oConnection, infoUsuario);
			}
		}
		return result;
	}

	/**
	 * getDatosPersonaFisica Demandante
	 */
	public List getDatosPersonaFisica(Map filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			// Paged lookup driven only by filtro. Unlike getDatosPersonaFisicaTutor, no
			// session-based restriction is added to the filter first.
			result = cb.getDatosPersonaFisica(conn, filtro, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getDatosPersonaFisica Tutor
	 */
	public List getDatosPersonaFisicaTutor(Map filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		List result = null;
		Connection conn = null;
		try {

			// Must run before the query: it rewrites the caller's filtro in place, setting
			// COLS_PROTEGITS from the session's collectives, and the rewritten map is what
			// getDatosPersonaFisicaTutor receives. The change remains in the caller's map after
			// return.
			addMergeCollectiusFiltreIUsuari(filtro, infoUsuario);

			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			result = cb.getDatosPersonaFisicaTutor(conn, filtro, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}
	
	/**
	 * En el caso de que el usuario es de tipo tutor, hay que acotar la búsqueda a los colectivos no protegidos del usuario.
	 * @param filtro
	 * @param isu
	 */
	private void addMergeCollectiusFiltreIUsuari(Map filtro, InterfaceSesionUsuario isu){
		// Collective code already present in the filter; a null or empty value is treated as no
		// specific code requested.
		String col_cod = (String)filtro.get("CAM_PFS_COD_COL_PRO");
		// Both session lists are concatenated into one working list. Each cast requires the
		// session to return an ArrayList, otherwise a ClassCastException ends the search before
		// any query runs.
		ArrayList aColsUsuariPerNP = new ArrayList();
		
		//ai ficam els colectius del usuari
		aColsUsuariPerNP.addAll((ArrayList)isu.getColectivosTotal());
		
		//Colectivos none protegit
		aColsUsuariPerNP.addAll((ArrayList)isu.getColectiusNoProtegides());
		
		//Los codigos de colectivos no protegidos del usuario
		List colsUsuariPerNP = UtilesReglas.getCampoTablaHija(aColsUsuariPerNP,"CAM_SEG_USR_COD_COL_PRO_CAR");
		
		if(myLog.isDebugEnabled()){		
			myLog.debug("mergeCollectiusFiltreIUsuariI:: colectivosNP del usuario "+colsUsuariPerNP);
		}
		
		// Three outcomes for COLS_PROTEGITS. Example with user codes [01, 07]: an empty filter
		// code gives the joined list produced by stringList2String, filter code 07 gives '07', and
		// filter code 09 gives null. A user whose list yields no codes also gets null.
		if ((colsUsuariPerNP!=null) && (!colsUsuariPerNP.isEmpty())){
			if (StringUtils.isEmpty(col_cod)){
				filtro.put("COLS_PROTEGITS", UtilidadesDatos.getInstancia().stringList2String(colsUsuariPerNP));
			}else {
				//Si col_cod pertenece a los colectivos del usuario se mantiene, sino pongo vacio
				if (colsUsuariPerNP.contains(col_cod)){
					// Only a code found in the user's own list is kept, wrapped in single quotes,
					// so 07 becomes '07'.
					filtro.put("COLS_PROTEGITS", "'" + col_cod + "'");
				}else {
					// A requested code outside the user's list is stored as null, overwriting any
					// value the key already had, rather than removed from the map.
					filtro.put("COLS_PROTEGITS", null);	
				}
			}				
		} else {
			//el usuario no tiene colectivos no protegidos
			filtro.put("COLS_PROTEGITS", null);
		}
	}

	/**
	 * Takes a list of demandantes instead of a filter map and passes it, with the paging pair, to
	 * UtilesGestorCom.getInfoDemandante over a read connection; failures are logged and rethrown.
	 */
	public List getInfoDemandante(List demandantes, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			result = cb.getInfoDemandante(conn, demandantes, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * completarDatos personas fisicas con datos de la persona fisica especificada
	 */
	public List completarDatos(List ldatos, List pfs, String campo) {
		// Joins two lists of maps. For each ldatos row, the value under campo is searched among
		// all values of each pfs map, and the first pfs map that contains it is merged over a copy
		// of the row. Rows without a match are dropped, so the result can be shorter than ldatos.
		// A null or empty ldatos gives an empty list.
		List infoDemPfs = new ArrayList();
		if (ldatos != null && ldatos.size() > 0) {
			for (int i = 0; i < ldatos.size(); i++) {
				Map info_can = (Map) ldatos.get(i);
				String per_cod = (String) info_can.get(campo);
				for (int j = 0; j < pfs.size(); j++) {
					Map mPfs = (Map) pfs.get(j);
					// containsValue checks every value in the map, not one key. Example: row
					// {campo: 55} with pfs [{CAM_X: 12}, {CAM_Y: 55, CAM_Z: A}]: the first map has
					// no 55 and the second does, so the output row holds the row's entries plus
					// CAM_Y and CAM_Z.
					if (mPfs.containsValue(per_cod)) {
						InfoPfsDemCan datos = new InfoPfsDemCan();
						datos.putAll(info_can);
						// The pfs entries are added after the row's own entries, so when both have
						// the same key the pfs value is kept.
						datos.putAll(mPfs);
						infoDemPfs.add(datos);
						// break keeps only the first matching pfs map for each row, so one input
						// row never produces two output entries.
						break;
					}
				}
			}
		}
		return infoDemPfs;
	}

	/**
	 * completar datos con identificador de pfs, podría ser la misma función pero ya no lo es
	 */
	public List completarDatosIdPfs(List ldatos, List pfs, String campo) {
		// Same matching, first-match rule and dropping of unmatched rows as completarDatos.
		// Instead of merging the whole pfs map, only the four document and confirmation keys are
		// copied.
		List infoDemPfs = new ArrayList();
		if (ldatos != null && ldatos.size() > 0) {
			for (int i = 0; i < ldatos.size(); i++) {
				Map info_can = (Map) ldatos.get(i);
				String per_cod = (String) info_can.get(campo);
				for (int j = 0; j < pfs.size(); j++) {
					Map mPfs = (Map) pfs.get(j);
					if (mPfs.containsValue(per_cod)) {
						InfoPfsDemCan datos = new InfoPfsDemCan();
						datos.putAll(info_can);
						
						// Each put stores whatever get returns, which is null when the pfs map
						// lacks the key, and overwrites any value the row already had under that
						// key.
						datos.put("CAM_PFS_TIP_DOC", mPfs.get("CAM_PFS_TIP_DOC"));
						datos.put("CAM_PFS_NUM_DOC", mPfs.get("CAM_PFS_NUM_DOC"));
						datos.put("CAM_PFS_LET_DOC", mPfs.get("CAM_PFS_LET_DOC"));
						datos.put("CAM_CCAA_PFS_IND_CONF", mPfs.get("CAM_CCAA_PFS_IND_CONF"));
						
						infoDemPfs.add(datos);
						break;
					}
				}
			}
		}
		return infoDemPfs;
	}
	
	/**
	 * completar datos con identificador de pfs, podría ser la misma función pero ya no lo es
	 */
	public List completarDatosIdProtPfs(List ldatos, List pfs, String campo) {
		// Extends completarDatosIdPfs by copying five more keys, from CAM_PFS_TLF_ENT_GESTORA
		// through CAM_ETG_DEM_ETG_COD. Matching, the first-match break and dropping of unmatched
		// rows are unchanged.
		List infoDemPfs = new ArrayList();
		if (ldatos != null && ldatos.size() > 0) {
			for (int i = 0; i < ldatos.size(); i++) {
				Map info_can = (Map) ldatos.get(i);
				String per_cod = (String) info_can.get(campo);
				for (int j = 0; j < pfs.size(); j++) {
					Map mPfs = (Map) pfs.get(j);
					if (mPfs.containsValue(per_cod)) {
						InfoPfsDemCan datos = new InfoPfsDemCan();
						datos.putAll(info_can);
						
						datos.put("CAM_PFS_TIP_DOC", mPfs.get("CAM_PFS_TIP_DOC"));
						datos.put("CAM_PFS_NUM_DOC", mPfs.get("CAM_PFS_NUM_DOC"));
						datos.put("CAM_PFS_LET_DOC", mPfs.get("CAM_PFS_LET_DOC"));
						datos.put("CAM_CCAA_PFS_IND_CONF", mPfs.get("CAM_CCAA_PFS_IND_CONF"));
						datos.put("CAM_PFS_TLF_ENT_GESTORA", mPfs.get("CAM_PFS_TLF_ENT_GESTORA"));
						datos.put("CAM_PFS_TUTOR", mPfs.get("CAM_PFS_TUTOR"));
						datos.put("CAM_PFS_ENTITAT_GESTORA", mPfs.get("CAM_PFS_ENTITAT_GESTORA"));
						datos.put("CAM_PFS_COD_COL_PRO", mPfs.get("CAM_PFS_COD_COL_PRO"));
						datos.put("CAM_ETG_DEM_ETG_COD",mPfs.get("CAM_ETG_DEM_ETG_COD"));
						
						
						infoDemPfs.add(datos);
						break;
					}
				}
			}
		}
		return infoDemPfs;
	}

	/**
	 * completar datos con todos
	 */
	public List completarTodosDatos(List ldatos, List pfs, String campo) {
		// Unlike the three methods above, every ldatos row is kept: the copy is added after the
		// inner loop whether or not any pfs map matched, so the output has exactly one entry per
		// input row.
		List infoDemPfs = new ArrayList();
		if (ldatos != null && ldatos.size() > 0) {
			for (int i = 0; i < ldatos.size(); i++) {
				Map info_can = (Map) ldatos.get(i);
				String per_cod = (String) info_can.get(campo);
				InfoPfsDemCan datos = new InfoPfsDemCan();
				datos.putAll(info_can);
				for (int j = 0; j < pfs.size(); j++) {
					Map mPfs = (Map) pfs.get(j);
					// There is no break, so every matching pfs map is merged in list order.
					// Example: matches [{K: a}, {K: b}] leave K = b, and a row with no match keeps
					// only its own entries.
					if (mPfs.containsValue(per_cod)) {
						datos.putAll(mPfs);
					}
				}
				infoDemPfs.add(datos);
			}

		}
		return infoDemPfs;
	}

	/**
	 * altaNotificación Personas
	 * @param info
	 * @param isu
	 * @return
	 * @throws Exception
	 */
	public String altaNotificacionesPers(InfoPfs info, InterfaceSesionUsuario isu)
			throws Exception {
		// Short form with no entidad gestora, procesado or subsistema. A null subsistema is not
		// "03", so this form always takes the standard demandante path.
		return altaNotificacionesPers(info, isu, null, null, null);
	}
	
	/**
	 * altaNotificación Personas
	 * @param info
	 * @param isu
	 * @param szIdEntidadGestora
	 * @param szProcesado
	 * @param subsistema
	 * @return
	 * @throws Exception
	 */
	public String altaNotificacionesPers(InfoPfs info, InterfaceSesionUsuario isu, String szIdEntidadGestora, String szProcesado, String subsistema)
			throws Exception {
		Debug.mensaje(this, "ENTRANDO altaNotificacionesPers");
		MantenGestorCom mgc = new MantenGestorCom();
		Connection conn = null;
		InfoPfs result = null;
		try {
			conn = FactoriaConexiones.getConnection(true, isu);
			// Only subsistema "03" selects altaComunicacionDemandanteConv, and every other value,
			// null included, uses altaComunicacionDemandante. The constant-first comparison keeps
			// a null subsistema from throwing.
			if (!"03".equals(subsistema)){
				result = mgc.altaComunicacionDemandante(conn, info, isu, szIdEntidadGestora, szProcesado);
			} else {
				result = mgc.altaComunicacionDemandanteConv(conn, info, isu, szIdEntidadGestora, szProcesado);
			}
		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		} finally {
			try {
				closeConnection(conn, isu);
			} catch (Exception i) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + i.getMessage());
				}
			}
		}
		// The result is CAM_PFS_COM_SEC, read from the InfoPfs that MantenGestorCom returned and
		// cast to String.
		return (String) result.get("CAM_PFS_COM_SEC");
	}
	
	/**
	 * altaNotificación Automatrícula
	 */
	public String altaNotificacionesAuto(InfoPfs info, InterfaceSesionUsuario isu)
			throws Exception {
		// Same flow as altaNotificacionesPers without the subsistema branch: it always calls
		// altaComunicacionAutoDemandante and returns that map's CAM_PFS_COM_SEC.
		Debug.mensaje(this, "ENTRANDO altaNotificacionesAuto");
		MantenGestorCom mgc = new MantenGestorCom();
		Connection conn = null;
		InfoPfs result = null;
		try {
			conn = FactoriaConexiones.getConnection(true, isu);
			result = mgc.altaComunicacionAutoDemandante(conn, info, isu);
		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		} finally {
			try {
				closeConnection(conn, isu);
			} catch (Exception i) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + i.getMessage());
				}
			}
		}
		return (String) result.get("CAM_PFS_COM_SEC");
	}
	
	/**
	 * altaNotificación Entidades EG
	 */
	public String altaNotificacionesEG(Map datosReci, InterfaceSesionUsuario isu)
			throws Exception {
		// Delegates with a null procesado, which reaches altaComunicacionEG unchanged.
		return altaNotificacionesEG(datosReci, isu, null);
	}
	
	/**
	 * altaNotificación Entidades EG
	 */
	public String altaNotificacionesEG(Map datosReci, InterfaceSesionUsuario isu, String szProcesado)
			throws Exception {
		
		myLog.debug("GestorComunicaciones.altaNotificacionesEG(Map datosReci,InterfaceSesionUsuario isu)");
		
		MantenGestorCom mgc = new MantenGestorCom();
		Connection conn = null;
		// Starts as an empty string but is replaced by MantenGestorCom's return value on success.
		// On failure the exception propagates, so the empty string is never returned.
		String result = "";
		try {
			conn = FactoriaConexiones.getConnection(true, isu);
			result = mgc.altaComunicacionEG(conn, datosReci, isu, szProcesado);
		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		} finally {
			try {
				closeConnection(conn, isu);
			} catch (Exception i) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + i.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * altaNotificación Oferentes
	 */
	public String altaNotificacionesOfer(InfoOfe info, InterfaceSesionUsuario isu)
			throws Exception {
		// Offer counterpart: the insert returns an InfoOfe, and the method's result is its
		// CAM_OFE_IDE_OFE_BDA value rather than a communication sequence.
		Debug.mensaje("ENTRANDO altaNotificacionesOfer");
		MantenGestorCom mgc = new MantenGestorCom();
		Connection con = null;
		InfoOfe result = null;
		try {
			con = FactoriaConexiones.getConnection(true, isu);
			result = mgc.altaComunicacionOferente(con, info, isu);
		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		} finally {
			try {
				closeConnection(con, isu);
			} catch (Exception i) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + i.getMessage());
				}
			}
		}
		// If the insert throws, the exception is rethrown before this line, so result is only read
		// after a completed call.
		return (String) result.get("CAM_OFE_IDE_OFE_BDA");
	}

	/**
	 * altaNotificación agencia
	 */
	public boolean altaNotificacionesAge(Map mInfo, InterfaceSesionUsuario isu) throws Exception {
		Debug.mensaje("ENTRANDO altaNotificacionesAge");
		MantenGestorCom mgc = new MantenGestorCom();
		// Unlike the other alta methods, the connection is opened outside a try block and is
		// closed with Connection.close, after an isClosed check, rather than through
		// closeConnection. The boolean from altaComunicacionAge is passed straight back.
		Connection con = FactoriaConexiones.getConnection(true, isu);
		boolean bCorrecto = mgc.altaComunicacionAge(con, mInfo, isu);
		if (!con.isClosed()) {
			con.close();
		}
		return bCorrecto;
	}
	
	/**
	 * altaNotificación Persona con caso de convalidacion y carta a texto libre
	 */
	public boolean altaNotificacionesDemConv_CartaTextLliure(Map mInfo, InterfaceSesionUsuario isu) throws Exception {
		Debug.mensaje("ENTRANDO altaNotificacionesDemConv_CartaTextLliure");
		boolean bCorrecto = false;
		MantenGestorCom mgc = new MantenGestorCom();
		Connection con = FactoriaConexiones.getConnection(true, isu);
		try {
			// mInfo is copied into an InfoPfs because altaComunicacionDemandanteConv takes that
			// type. Entidad gestora and procesado are passed as null.
			InfoPfs infoPfs = new InfoPfs();
			infoPfs.putAll(mInfo);
			InfoPfs infoReturn = mgc.altaComunicacionDemandanteConv(con, infoPfs, isu, null, null);

			// Success is judged only by whether CAM_PFS_COM_SEC is present in the returned map.
			if (infoReturn.get("CAM_PFS_COM_SEC") != null) {
				bCorrecto = true;
			}
		} finally {
			// The finally block closes the connection directly whether the insert completes or
			// throws, and any exception still reaches the caller.
			if (!con.isClosed()) {
				con.close();
			}
		}
		
		return bCorrecto;
	}
	
	/**
	 * getInfoCandidatos (para Personas y Entidades)
	 */
	public List getInfoCandidatos(String codigoAutonomia, String anyoRegistro, String numSeq, String tipoDoc, String numDoc,
			String letDoc, InterfaceSesionUsuario infoUsuario) throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			// The three offer identifiers and the three document fields are forwarded unchanged,
			// with 0 for both paging arguments.
			result = cb.getInfoCandidatos(conn, codigoAutonomia, anyoRegistro, numSeq, tipoDoc, numDoc, letDoc, 0, 0, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getInfoCandidatos (para Personas y Entidades con identificador de Oferta)
	 */
	public List getInfoCandidatos(String ofeSec, String percod, InterfaceSesionUsuario infoUsuario) throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			// Overload keyed by ofeSec and percod instead of the six identifier fields, with the
			// same 0/0 paging and rethrow.
			result = cb.getInfoCandidatos(conn, ofeSec, percod, 0, 0, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getGruposEjecuciónOfe
	 */
	public List getGruposEjecucionOfe(String ofeSec, InterfaceSesionUsuario infoUsuario) throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			result = cb.getGruposEjecucionOfe(conn, ofeSec, 0, 0, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			// Like getInfoNotificacionPers, a failure becomes a SicasException that carries only
			// the message.
			throw new SicasException(ex.getMessage());
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * validarOferta (Sobre envío masivo)
	 */
	public List validarOferta(String codigoAutonomia, String anyoRegistro, String numSeq, InterfaceSesionUsuario infoUsuario,
			String proceso) throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			// proceso is forwarded after the session argument in the delegate call, and both
			// paging arguments are fixed at 0.
			result = cb.validarOferta(conn, codigoAutonomia, anyoRegistro, numSeq, 0, 0, infoUsuario, proceso);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * getOferentes
	 */
	public List obtenerOferentes(String codigoAutonomia, String anyoRegistro, String numSeq, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			// The delegate is named differently: it calls obtenerOferentesOferta with 0 for both
			// paging arguments.
			result = cb.obtenerOferentesOferta(conn, codigoAutonomia, anyoRegistro, numSeq, 0, 0, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * ObtenerOfeSec (Sobre envío masivo)
	 */
	public InfoOfe ObtenerOfeSec(String codigoAutonomia, String anyoRegistro, String numSeq, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		InfoOfe result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			// Returns a single InfoOfe rather than a list, and no paging arguments are passed.
			result = cb.ObtenerOfeSec(conn, codigoAutonomia, anyoRegistro, numSeq, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * ObtenerIdOferta (Número AT/ORI)
	 */
	public List ObtenerIdOferta(Map filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			// Paged lookup by filter map; failures are logged and rethrown unchanged.
			result = cb.ObtenerIdOferta(conn, filtro, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * ObtenerCodYNomEtg (Entidad Gestora)
	 */
	public List ObtenerCodYNomEtg(Map filtro, int indice, int numeroResultados, InterfaceSesionUsuario infoUsuario)
			throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, infoUsuario);
			UtilesGestorCom cb = new UtilesGestorCom();
			// Paged lookup by filter map over a read connection, using the same rethrow and close
			// pattern as ObtenerIdOferta.
			result = cb.ObtenerCodYNomEtg(conn, filtro, indice, numeroResultados, infoUsuario);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, infoUsuario);
			} catch (Exception ex) {
				Logger l = Logger.getLogger(this.getClass().getName());
				if (l.isDebugEnabled()) {
					l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * validarMedioDem
	 */
	public boolean validarMedioDem(Map datos, String medio, String subsistema, int indice, int numeroResultados,
			InterfaceSesionUsuario infoUsuario) throws Exception {
		// Checks whether the person in datos can be reached by medio and may enrich datos. Medio
		// "4" returns true with no check. Medio "1" returns the result of tieneMovil. Medio "2"
		// returns true if datos already has an email; otherwise it queries the database. medio
		// must not be null, since equals is called on it. A value not listed leaves result null
		// and ends in false.
		boolean retorno = true;
		Connection conn = null;
		List result = null;
		if ((medio.equals("4"))) {  // Ruleta
			return true; // No validamos con ruleta
		} else if (medio.equals("1")) { // envío por móvil
			retorno = ValidacionesGestorCom.tieneMovil(datos);
			return retorno;
		} else if (medio.equals("2")) { //envío por email
			retorno = ValidacionesGestorCom.tieneEmail(datos);
			if (retorno) {
				return true;
			}
			try {
				conn = FactoriaConexiones.getConnection(false, infoUsuario);
				UtilesGestorCom utgc = new UtilesGestorCom();
				// null is passed for the oferente argument; only the email path opens a
				// connection.
				result = utgc.ObtenerCorreoElectronico(conn, datos, subsistema, null, indice, numeroResultados, infoUsuario);
			} catch (Exception ex) {
				Debug.error(this, ex);
				// Unlike validarMedioOfe, a failed lookup is rethrown as a SicasException that
				// carries only the message.
				throw new SicasException(ex.getMessage());
			} finally {
				try {
					closeConnection(conn, infoUsuario);
				} catch (Exception ex) {
					Logger l = Logger.getLogger(this.getClass().getName());
					if (l.isDebugEnabled()) {
						l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
					}
				}
			}
		} else if (medio.equals("5")) { // Teléfono
			retorno = ValidacionesGestorCom.tieneTelefono(datos);
			return false;
		}
		// Example: medio "2", datos without an email, and the query returns one row: that row's
		// entries are merged into the caller's datos and true is returned. A null or empty list
		// gives false.
		if (result != null && result.size() > 0) {
			datos.putAll((Map) result.get(0));
			retorno = true;
			return retorno;
		} else {
			return false;
		}
	}

	/**
	 * validarMedioOfe
	 */
	public boolean validarMedioOfe(Map datos_dest, String medio, String subsistema, String oferente, int indice,
			int numeroResultados, InterfaceSesionUsuario infoUsuario) throws Exception {
		// Same shape as validarMedioDem for offer recipients, with fax added as medio "6". For
		// medio "6" and "2", oferente EPR and EPL call the Ofe check with true and false
		// respectively, and OFE calls the EmprSel check. For any other oferente, retorno keeps its
		// initial true and the method returns true without a check. oferente must not be null for
		// these two medios.
		boolean retorno = true;
		Connection conn = null;
		List result = null;
		if ((medio.equals("4"))) {  // Ruleta
			return true; // No validamos con ruleta
		} else if (medio.equals("1")) { // envío por móvil
			retorno = ValidacionesGestorCom.tieneMovil(datos_dest);
			return false;
		} else if (medio.equals("6")) { //envío por Fax

			if (oferente.equals("EPR")) {
				retorno = ValidacionesGestorCom.tieneFaxOfe(datos_dest, true);
			} else if (oferente.equals("EPL")) {
				retorno = ValidacionesGestorCom.tieneFaxOfe(datos_dest, false);
			} else if (oferente.equals("OFE")) {
				retorno = ValidacionesGestorCom.tieneFaxEmprSel(datos_dest);
			}
			if (retorno) {
				return true;
			}
			try {
				conn = FactoriaConexiones.getConnection(false, infoUsuario);
				UtilesGestorCom utgc = new UtilesGestorCom();
				// Reached only when the in-map fax check failed. The lookup receives oferente, and
				// a non-empty result's first row is merged into datos_dest further down before the
				// method returns true.
				result = utgc.ObtenerFax(conn, datos_dest, subsistema, oferente, indice, numeroResultados, infoUsuario);
			} catch (Exception ex) {
				Debug.error(this, ex);
				throw ex;
			} finally {
				try {
					closeConnection(conn, infoUsuario);
				} catch (Exception ex) {
					Logger l = Logger.getLogger(this.getClass().getName());
					if (l.isDebugEnabled()) {
						l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
					}
				}
			}
		} else if (medio.equals("2")) { //envío por email
			if (oferente.equals("EPR")) {
				retorno = ValidacionesGestorCom.tieneEmailOfe(datos_dest, true);
			} else if (oferente.equals("EPL")) {
				retorno = ValidacionesGestorCom.tieneEmailOfe(datos_dest, false);
			} else if (oferente.equals("OFE")) {
				retorno = ValidacionesGestorCom.tieneEmailEmprSel(datos_dest);
			}
			if (retorno) {
				return true;
			}
			try {
				conn = FactoriaConexiones.getConnection(false, infoUsuario);
				UtilesGestorCom utgc = new UtilesGestorCom();
				// Email lookup for offer recipients, which unlike the demandante version passes
				// oferente. Failures are rethrown unchanged.
				result = utgc.ObtenerCorreoElectronico(conn, datos_dest, subsistema, oferente, indice, numeroResultados, infoUsuario);
			} catch (Exception ex) {
				Debug.error(this, ex);
				throw ex;
			} finally {
				try {
					closeConnection(conn, infoUsuario);
				} catch (Exception ex) {
					Logger l = Logger.getLogger(this.getClass().getName());
					if (l.isDebugEnabled()) {
						l.debug(GestorComunicaciones.class.getName() + "| " + ex.getMessage());
					}
				}
			}
		} else if (medio.equals("5")) { // Teléfono
			retorno = ValidacionesGestorCom.tieneTelefono(datos_dest);
			return false;
		}
		if (result != null && result.size() > 0) {
			datos_dest.putAll((Map) result.get(0));
			retorno = true;
			return retorno;
		} else
			return false;
	}

	/**
	 * Borrar Fichero Adjunto Comunicación Demandante
	 */
	public String esborrarFitxerAdjuntComunicacioDemandant(String szGCPId)
			throws SQLException, DatosException, NamingException {
		// Overload without a session: the connection comes from getConnection(true) with no
		// session. Because closeConnection needs isu.getModulo(), the connection is closed
		// directly with Connection.close. The returned string is whatever MantenGestorCom reports.
		MantenGestorCom mgc = new MantenGestorCom();
		Connection connection = null;
		String szDataSistema;
		try {
			connection = FactoriaConexiones.getConnection(true);
			szDataSistema = mgc.esborrarFitxerAdjuntComunicacioDemandant (connection, szGCPId);
		} catch (SQLException | NamingException | DatosException e) {
			Debug.error(this, e);
			// As in the overload with a session, the caller gets a SQLException with the cause.
			throw new SQLException("Excepción en GestorComunicaciones.esborrarFitxerAdjuntComunicacioDemandant()", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					Logger l = Logger.getLogger(this.getClass().getName());
					if (l.isDebugEnabled()) {
						l.debug(GestorComunicaciones.class.getName() + "| " + e.getMessage());
					}
				}
			}	
		}
		return szDataSistema;
	}
	
	/**
	 * Borrar Fichero Adjunto Comunicación Demandante
	 */
	public String esborrarFitxerAdjuntComunicacioDemandant(String szGCPId, InterfaceSesionUsuario infoUsuario)
			throws SQLException, NamingException, DatosException {
		// Session overload with the same delete and SQLException wrapping; closing goes through
		// closeConnection with the session's module.
		MantenGestorCom mgc = new MantenGestorCom();
		Connection connection = null;
		String szDataSistema;
		try {
			connection = FactoriaConexiones.getConnection(true,infoUsuario);
			szDataSistema = mgc.esborrarFitxerAdjuntComunicacioDemandant (connection, szGCPId);
		} catch (SQLException | NamingException | DatosException e) {
			Debug.error(this, e);
			throw new SQLException("Excepción en GestorComunicaciones.esborrarFitxerAdjuntComunicacioDemandant()", e);
		} finally {
			if (connection != null) {
				closeConnection(connection, infoUsuario);
			}	
		}
		return szDataSistema;
	}

	/**
	 * Borrar Fichero Adjunto Comunicación Oferente
	 */
	public String esborrarFitxerAdjuntComunicacioOferent(String szGCOId)
		throws Exception {
		// Offer-side delete without a session. Unlike the demandante version, exceptions are
		// rethrown unchanged rather than wrapped.
		MantenGestorCom mgc = new MantenGestorCom();
		Connection connection = null;
		String szDataSistema;
		try {
			connection = FactoriaConexiones.getConnection(true);
			szDataSistema = mgc.esborrarFitxerAdjuntComunicacioOferent (connection, szGCOId);
		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					Logger l = Logger.getLogger(this.getClass().getName());
					if (l.isDebugEnabled()) {
						l.debug(GestorComunicaciones.class.getName() + "| " + e.getMessage());
					}
				}
			}	
		}
		return szDataSistema;
	}
	
	/**
	 * Borrar Fichero Adjunto Comunicación Oferente
	 */
	public String esborrarFitxerAdjuntComunicacioOferent(String szGCOId, InterfaceSesionUsuario infoUsuario)
		throws Exception {
		// Session overload of the offer-side delete, which closes through closeConnection.
		MantenGestorCom mgc = new MantenGestorCom();
		Connection connection = null;
		String szDataSistema;
		try {
			connection = FactoriaConexiones.getConnection(true,infoUsuario);
			szDataSistema = mgc.esborrarFitxerAdjuntComunicacioOferent(connection, szGCOId);
		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		} finally {
			if (connection != null) {
				closeConnection(connection, infoUsuario);
			}	
		}
		return szDataSistema;
	}
	
	/**
	 * Session-based methods close through here. A net.util.datos.UtilidadesDatos is built for the
	 * session's module and performs the close; it is fully qualified because the imported
	 * UtilidadesDatos is a different class. Only DatosException is caught. Other exceptions, such
	 * as a NullPointerException from a null isu, reach the caller, and most callers catch them in
	 * their finally block.
	 */
	private void closeConnection(Connection conn, InterfaceSesionUsuario isu) {
		try {
			new  net.util.datos.UtilidadesDatos(isu.getModulo()).closeConnection(conn,isu);
		} catch (DatosException de) {
			if (myLog.isDebugEnabled()) {
				myLog.error("Error al cerrar la conexión " + de);
			}
		}
	}

	/**
	 * getDatosPersononaFisica Convalidacion para un envío de masivo
	 */
	public List getDatosDemConv(Map filtro, int indice, int numeroResultados, InterfaceSesionUsuario isu) throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, isu);
			UtilesGestorCom cb = new UtilesGestorCom();
			// Delegates to getInfoDemandanteConv. Any exception from the close below is discarded
			// without logging.
			result = cb.getInfoDemandanteConv(conn, filtro, indice, numeroResultados, isu);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		} finally {
			try {
				closeConnection(conn, isu);
			} catch (Exception ex) {
			}
		}
		return result;
	}
	
	/**
	 * Recupera todos los datos de una persona fisica dependiendo del criterio contenido en el filtro
	 * @param filtro mapa con los datos que se usan como criterio
	 * @param indice
	 * @param numRes
	 * @param isu Interface de SesioUsuari
	 * @return List con los datos de la persona
	 */
	public List getEnvMasFiltro(Map filtro, int indice, int numRes, InterfaceSesionUsuario isu) throws Exception {
		List result = null;
		Connection conn = null;
		try {
			conn = FactoriaConexiones.getConnection(false, isu);
			UtilesGestorCom gescom = new UtilesGestorCom();
			result =  gescom.getDemEnvMasFiltro(conn, filtro, indice, numRes, isu);
		} catch (Exception ex) {
			Debug.error(this, ex);
			throw ex;
		}
		finally {
			// Skipped when no connection was obtained. The call is not wrapped in a try, so only
			// exceptions that closeConnection lets through would leave from here.
			if (conn != null) closeConnection(conn, isu);
		}
		return result;
	}
	
	/**
	 * Retorna la lista de Personas para un envío masivo de notificaciones electrónicas
	 * 
	 * @param isu
	 * @param demandantes
	 * @return
	 * @throws DatosException
	 */
	public List getPerCods(InterfaceSesionUsuario isu, List demandantes) throws DatosException {
		List lPerCods = null;
		try {
			// No connection is opened here: the work goes to the persona física facade obtained
			// from FactoriaPersonaFisica, which receives the session and the demandantes list
			// unchanged.
			EJBFachadaPersonaFisica facPfs = FactoriaPersonaFisica.getFachadaPfs();
			lPerCods = facPfs.getPerCods(isu, demandantes);
		}catch (SicasException | RemoteException se){
			// Lookup failures are logged and reach the caller as DatosException.
			Debug.error(this, se);
			throw new DatosException("Excepción en GestorComunicaciones.getPerCods()", se);
		}
		return lPerCods;
	}

	/**
	 * Retorna la lista de personas para un sondeo libre
	
	 * @param isu
	 * @param filtro
	 * @return
	 * @throws DatosException
	 */
	public List getPerCodsSondeig (InterfaceSesionUsuario isu,Map filtro) throws DatosException {
		SrvObtenerFachada srvObtenerFachada = new SrvObtenerFachada();
		List lPerCods = null;
		FachadaSolicitudBusqueda fachadaSolBus = null; 
		try {
			// Expects filtro to hold a nested map under CAM_SONDEIG_LLIURE, and only that map
			// reaches the solicitud facade. Any exception, including a ClassCastException from
			// that entry, is logged and swallowed, so callers receive null and must check for it.
			Map filtroSond = (Map)filtro.get("CAM_SONDEIG_LLIURE");
			fachadaSolBus = srvObtenerFachada.getFachadaSolicitud();
			lPerCods = fachadaSolBus.getPerCodsSondeig(isu,filtroSond);
		}catch (Exception e){
			Debug.error(this, e);
		}
		return lPerCods;
	}
	
	/**
	 * Cambio del estado del sondeo en el envío hacia la cola
	
	 * @param isu
	 * @param datos_aux
	 * @param error
	 */
	public void canviEstatSondeig(InterfaceSesionUsuario isu,Map datos_aux,int error)
	{
		SrvObtenerFachada srvObtenerFachada = new SrvObtenerFachada();
		FachadaSolicitudBusqueda fachadaSolBus = null; 
		UserTransaction ut = null;
		InfoSoli soli = new InfoSoli();
		try {
			ut = FactoriaConexiones.getUserTransaction();
			// Only CAM_SOL_SEC is copied from datos_aux. The new state is "7" when error is
			// nonzero and "6" when it is 0; for example, error 1 stores "7".
			soli.put("CAM_SOL_SEC",datos_aux.get("CAM_SOL_SEC"));
			if (error!=0){ 
		        //ocurrió un error en el momento de hacer el volcado hacia la cola
				soli.put("CAM_SOL_SOL_ESTADO","7");
			}else{
				soli.put("CAM_SOL_SOL_ESTADO","6");
			}
			// The state update runs inside a user transaction started after the map is built. On
			// an exception the transaction is rolled back in the catch.
			ut.begin();
			fachadaSolBus =  srvObtenerFachada.getFachadaSolicitud();
			// The facade's return value replaces soli but is not read afterwards.
			soli = fachadaSolBus.modificarEstadoSolicitud(isu, soli);
			ut.commit();
			
		} catch (Exception e) {
			// The inner catch absorbs any rollback failure, including the case where
			// getUserTransaction failed and ut is still null. The method then returns normally,
			// and the error is logged only when debug logging is enabled.
			try{ut.rollback();}catch(Exception e2){}
			if(myLog.isDebugEnabled()){		
				myLog.error("Error durante el cambio de estado de sondeo libre."+e);
			}	
		} 		
	}
	
	/**
	 * Cambio del estado de todos los demandantes implicados en un sondeo libre 
	
	 * @param isu
	 * @param datos_aux
	 * @param perCods
	 * @param error
	 */
	public void canviEstatDemandantsSondeig(InterfaceSesionUsuario isu,Map datos_aux,Integer[]perCods,int error)
	{
		SrvObtenerFachada srvObtenerFachada = new SrvObtenerFachada();
		FachadaSolicitudBusqueda fachadaSolBus = null; 
		UserTransaction ut = null;
		String estadoDem = "";
		try {
			ut = FactoriaConexiones.getUserTransaction();
			// The cast requires CAM_SOL_SEC to be a String; any other type fails inside the try
			// and ends in the catch.
			String solSec = (String)datos_aux.get("CAM_SOL_SEC");
			// A nonzero error marks every code in perCods as "KO" and 0 marks them "OK". This is a
			// string state, unlike the numeric codes canviEstatSondeig uses for the solicitud
			// itself.
			if (error!=0){ 
				//ocurrió un error en el momento de hacer el volcado hacia la cola
				estadoDem = "KO";
			}else{
				estadoDem = "OK";
			}
			// begin runs only after solSec and the state are set, so a failure before this point
			// happens outside any started transaction.
			ut.begin();
			fachadaSolBus =  srvObtenerFachada.getFachadaSolicitud();
			fachadaSolBus.modificarEstadoDemandaSondeo(isu, solSec, perCods,estadoDem);
			ut.commit();
			
		} catch (Exception e) {
			try{ut.rollback();}catch(Exception e2){}
			if(myLog.isDebugEnabled()){		
				// As with canviEstatSondeig, failures are rolled back and swallowed here.
				myLog.error("Error durante el cambio de estado de demandantes en la tabla temporal de sondeo para envío masivo."+e);
			}	
		} 		
	}
}
