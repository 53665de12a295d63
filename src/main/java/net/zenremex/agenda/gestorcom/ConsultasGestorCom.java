package net.zenremex.agenda.gestorcom;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceTipoComGestor;
import net.zenremex.dao.ClaseConsultas;
import net.obj.InfoTipoComGestor;

/**
 * Query helper for the communication-type configuration; it renames filter keys from logic names
 * to database columns before building SQL.
 */
public class ConsultasGestorCom extends ClaseConsultas
	implements InterfaceTipoComGestor
{


	//----------------- CONFIGURACIÓN DE CAMPOS ------------------------------------------------------------------------------
	static Map view2cam = null;	// Map para traducir de campos de la lógica a la BBDD
	/**
	 * Both maps must stay exact inverses: every pair added to view2cam needs its reversed pair
	 * here, or getView returns the raw column name.
	 */
	static Map cam2view = null;	// Map para traducir de campos de la BBDD a campos de la lógica

	static
	{
		view2cam = new HashMap();
		cam2view = new HashMap();

		view2cam.put("GCC_ID", "CAM_MPM_ID");
		view2cam.put("INF_ID", "CAM_MPM_INF_ID");
		view2cam.put("SMP_ID", "CAM_MPM_SMP_ID");
		view2cam.put("GCC_TIP_MED_CON", "CAM_MPM_MED_CONT");
		view2cam.put("GCC_DES_COR", "CAM_MPM_DES_COR");
		view2cam.put("GCC_DES", "CAM_MPM_PLA_DES");
		view2cam.put("GCC_SSI_APL", "CAM_MPM_SUB_APLI");
		view2cam.put("GCC_FEC_INI", "CAM_MPM_FEC_INI");
		view2cam.put("GCC_FEC_FIN", "CAM_MPM_FEC_FIN");
		view2cam.put("INF_RUT", "CAM_MPM_INF_RUT");

		cam2view.put("CAM_MPM_ID", "GCC_ID");
		cam2view.put("CAM_MPM_INF_ID", "INF_ID");
		cam2view.put("CAM_MPM_SMP_ID", "SMP_ID");
		cam2view.put("CAM_MPM_MED_CONT", "GCC_TIP_MED_CON");
		cam2view.put("CAM_MPM_DES_COR", "GCC_DES_COR");
		cam2view.put("CAM_MPM_PLA_DES", "GCC_DES");
		cam2view.put("CAM_MPM_SUB_APLI", "GCC_SSI_APL");
		cam2view.put("CAM_MPM_FEC_INI", "GCC_FEC_INI");
		cam2view.put("CAM_MPM_FEC_FIN", "GCC_FEC_FIN");
		cam2view.put("CAM_MPM_INF_RUT", "INF_RUT");
	}


	// +++++++++++++++ ATRIBUTOS +++++++++++++++++++++++++++
	final static String QUERY_TIPO_COMUNICACIONES = "SELECT * FROM API_GES_COMU_CONF_INT ";
	final static String QUERY_TIPO_COMUNICACIONES_INFR = " SELECT * FROM API_GES_COMU_CONF_INFR_INT ";
	// -------------- METODOS -----------------------------



	// *****************************************************************************************************************************
	// ************************************************* GETTERS *******************************************************************
	// *****************************************************************************************************************************
	/**
	 * Busca todas las comunicaciones que cumplen los criterios en filtro y las devuelve a partir de indice y num de elementos
	 * @param conn
	 * @param filtro
	 * @param indice
	 * @param numeroResultados
	 * @return
	 * @throws SQLException
	 */
	public List getTipoComunicaciones(Connection conn, Map filtro, int indice, int numeroResultados, InterfaceSesionUsuario isu)
	throws SQLException
	{
		List lb = null;
		try
			{
			// The filter keys are translated to columns before filtering. The query used is the
			// INFR one, so QUERY_TIPO_COMUNICACIONES is never read in this class.
			String query = ( this.filtraQuery(QUERY_TIPO_COMUNICACIONES_INFR, filtraCam2Col(filtro) ) );
			lb = this.getResultadoQuery(conn, query, indice, numeroResultados);
			return lb;
			}

		catch (Exception e)
			{
			Debug.error(this, e);
			// Any failure, including runtime ones, is logged and rethrown as SQLException with the
			// cause kept, so callers only handle one exception type.
			throw new SQLException("Excepción en ConsultasGestorCom.getTipoComunicaciones()", e);
			}
	}

	// *****************************************************************************************************************************
	// ************************************************* Gestión de SET & GET ***************************************************************
	// ******************************************************************************************************************************

	/**
	 * Devuelve el nombre con el que se llama el algún campo (<i>column</i>) en la BBDD a partir del nombre utilizado en la capa de
	 * lógica
	 *  (mediante el Map view2cam)
	 * @param column
	 * @return
	 */
	protected String getCam(String column)
	{
		// Names with no mapping pass through unchanged, so an unknown logic name is sent to SQL as
		// if it were already a column name.
		if (view2cam == null) return column;
		String resultado = (String)view2cam.get(column);
		if (resultado == null) resultado = column;
		return resultado;
	}

	/**
	 * Devuelve el nombre lógica que corresponda a un campo de la BBDD <i>cam_id</i>)
	 * (map cam2view)
	 * @param cam_id
	 * @return
	 */
	protected String getView(String cam_id)
	{
		// This tests view2cam although it reads cam2view; both are filled together in the static
		// block, so they are null or non-null together.
		if (view2cam == null) return cam_id;
		String resultado = (String)cam2view.get(cam_id);
		if (resultado == null) resultado = cam_id;
		return resultado;
	}


	/**
	 * Crea un nuevo objeto InfoTipoComGestor como un HashMap ("Object Support MAp")
	 */
	protected Map objetoSoporteMap()
	{
		// Rows read by the base query helpers are built as InfoTipoComGestor instances.
		return new InfoTipoComGestor();
	}


}
