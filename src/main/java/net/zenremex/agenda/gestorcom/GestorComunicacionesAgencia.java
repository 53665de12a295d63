package net.zenremex.agenda.gestorcom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoEntidad;
import net.interfaces.InterfaceInformesAgencias;
import net.interfaces.InterfacePersonaFisica;
import net.zenremex.agenda.FachadaGestorCom;
import net.zenremex.clases.fecha.Fecha;
import net.zenremex.personaFisica.EJBFachadaPersonaFisica;
import net.zenremex.personaFisica.FactoriaPersonaFisica;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.obj.InfoComunicaciones;
import net.obj.InfoConvenio;
import net.obj.InfoPfs;
import net.obj.InfoTipoComGestor;
import net.zalritra.adm.accesoDatos.mantCNV.SiCNV;

import org.apache.log4j.Logger;

/**
 * Clase para el envío de comunicados/avisos que se envian a las agencias
 */
public class GestorComunicacionesAgencia implements InterfaceInfoEntidad,InterfaceInformesAgencias, InterfacePersonaFisica
{
	//********************************************************************************
	//*************************Atributos**********************************************
	//********************************************************************************
	transient Logger myLog = Logger.getLogger(this.getClass());

	//********************************************************************************
	//*************************METODOS PUBLICOS***************************************
	//********************************************************************************


	/**
	 * Envía el comunicado a cada una de las agencias del convenio afectado
	 * @param sComunicado String con la referencia del documento que se desea generar
	 * @return false si ha fallado el envío a alguna de las agencias
	 */
	public boolean enviarComunicatAgencia(String sComunicado, InfoComunicaciones mapaEnvio, InterfaceSesionUsuario isu)
	{
		boolean bEnviado = true;
		try
		{
			GestorComunicacionesAgencia oGestComAgencia = new GestorComunicacionesAgencia();

			// Communication "349" carries the person's new identity document. The person is looked
			// up by the new document fields instead of CAM_PFS_*.
			boolean bIdenNuevo = sComunicado.equals("349");

			// Concatenating with "" turns a missing key into the text "null" rather than throwing.
			String sTipoDoc = "" + mapaEnvio.get(bIdenNuevo ? "TIPO_DOCUMENTO_IDENTIDAD_NUEVO" : "CAM_PFS_TIP_DOC");
			String sNumDoc = "" + mapaEnvio.get(bIdenNuevo ? "NUMERO_DOCUMENTO_IDENTIDAD_NUEVO" : "CAM_PFS_NUM_DOC");
			String sLetDoc = "" + mapaEnvio.get(bIdenNuevo ? "LETRA_DOCUMENTO_IDENTIDAD_NUEVO" : "CAM_PFS_LET_DOC");

			PersonaFisicaConsultas consulta = new PersonaFisicaConsultas(isu);
			String sPerCod = consulta.existePerCod(sTipoDoc, sNumDoc, sLetDoc);

			// existePerCod returns "-1" when no person code matches; in that case nothing is sent
			// and the case is only logged.
			if (!sPerCod.equals("-1"))
			{
				//Se busca el convenio vigente de la persona
				SiCNV oSiCNV = new SiCNV();
				InfoConvenio hInfoConvenio = oSiCNV.consultaConvenioVigentePorPercod(sPerCod, isu);
				// The "" prefix turns a missing id into "null", which is why the test below
				// compares against "null"; the null check itself can never be true.
				String sCNVId = "" + hInfoConvenio.get("CAM_CONV_ID");
				if (sCNVId != null && !sCNVId.equals("null") && !sCNVId.equals(""))
				{
					// The convention id and code are written into the caller's map, so
					// getInfoDestino and getDatos can read them for every agency.
					mapaEnvio.put("CAM_CONV_ID", hInfoConvenio.get("CAM_CONV_ID"));
					mapaEnvio.put("CAM_CNV_COD", hInfoConvenio.get("CAM_CNV_COD"));

					// En este punto se buscan todas las agencias que hay asociados a un convenio
					SiCNV oSiConvenio = new SiCNV();
					InfoConvenio oInfoCNV = oSiConvenio.consultaAgenciesPerCNV(sCNVId, isu);
					List lDestinatarios = oInfoCNV.getDireccionAgenciasConvenio();
					for (int i=0 ; i<lDestinatarios.size(); i++)
					{
						// Each agency is sent to separately. A false result or an exception is logged,
						// the loop goes on, so one failed agency does not stop the rest, and the
						// method returns false.
						boolean bCorrecto = false;
						try
						{
							bCorrecto = oGestComAgencia.enviarComunicatAgencia(sComunicado, (Map) lDestinatarios.get(i), mapaEnvio,isu);
						}
						catch(Exception e)
						{
							myLog.error(e);
						}
						if (!bCorrecto)
						{
							myLog.debug("Error al enviarComunicatAgencia");
							bEnviado = false;
						}
					}
				}
				else
					myLog.debug("La Pfs " + sNumDoc + sLetDoc + " no té cap conveni relacionat");
			}
			else
				myLog.debug("La Pfs " + sNumDoc + sLetDoc + " no té cap perCod");
		}
		catch(Exception e)
		{
			// Errors are logged here and the caller gets false.
			myLog.error(e);
			bEnviado = false;
		}
		return bEnviado;
	}



	//********************************************************************************
	//*************************METODOS PRIVADOS***************************************
	//********************************************************************************

	/**
	 * Genera el comunicado a través del FachadaGestorCom
	 * @param sComunicado String con la referencia del documento que se desea generar
	 * @param mDestinatario Map con los datos sobre el destinatario del comunicado
	 * @param mEnvio Map con información sobre el origen del comunicado
	 * @return true si se ejecuta correctamente la petición
	 */
	private boolean enviarComunicatAgencia(String sComunicado, Map mDestinatario,
			InfoComunicaciones mEnvio, InterfaceSesionUsuario isu)
		throws Exception
	{
		FachadaGestorCom oGestorCom = new FachadaGestorCom(isu);
		// The communication type is looked up again for every recipient, keyed by GCC_ID equal to
		// the communication code.
		InfoTipoComGestor oTipoCom = oGestorCom.getInfoTipoComu("GCC_ID", sComunicado,isu);
		Map mDatosDestino = this.getInfoDestino(mDestinatario, mEnvio);
		Map mDatosEnvio = this.getInfoEnvio(sComunicado, mDestinatario, mEnvio, isu);
		return oGestorCom.enviarComunicadoAgencia(sComunicado, oTipoCom, mDatosDestino, mDatosEnvio);
	}

	/**
	 * Información sobre el destino del comunicado
	 * @return Map con los datos necesarios para el destinatario
	 */
	private Map getInfoDestino(Map mDestinatario, Map mEnvio)
	{
		Map mInfo = new HashMap();

		// The recipient's data is copied first, so the two keys put after it override any values
		// of the same name that came from the agency.
		mInfo.putAll(mDestinatario);
		//idioma de comunicación
		mInfo.put("CAM_PFS_IDI_COM", "90");
		mInfo.put("CAM_CONV_ID", mEnvio.get("CAM_CONV_ID"));

		return mInfo;
	}

	/**
	 * Información que se enviará al gestor de comunicaciones
	 * @return Map con la información de envio para la generación del documento
	 */
	private Map getInfoEnvio(String sComunicado, Map mDestinatario, InfoComunicaciones mEnvio,
			InterfaceSesionUsuario isu)
		throws Exception
	{
		List lParametros = new ArrayList();
		// The gestor expects PARAMETROS and DATOS as lists; each holds a single map here because
		// one document is built per agency.
		lParametros.add(this.getParametros());

		List lDatos = new ArrayList();
		lDatos.add(this.getDatos(sComunicado, mDestinatario, mEnvio, isu));

		HashMap hDatosMensaje = new HashMap();
		hDatosMensaje.put("PARAMETROS", lParametros);
		hDatosMensaje.put("DATOS", lDatos);

		return hDatosMensaje;
	}

	/**
	 * Información sobre los parámetros del mensaje
	 * @return Map con la información de Parámetros para la generación del documento
	 */
	private Map getParametros()
	{
		Fecha oDate = new Fecha();

		HashMap hParametros = new HashMap();
		// The parts of the system date are sent as separate strings, e.g. day 5, month 3 give "5"
		// and "3".
		hParametros.put("Dia_Fec_Sys", oDate.getDia() + "");
		hParametros.put("Mes_Fec_Sys", oDate.getMes() + "");
		hParametros.put("Any_Fec_Sys", oDate.getAgno() + "");
		return hParametros;
	}

	/**
	 * Información sobre los datos del mensaje para el documento que se va a generar
	 * @return Map
	 */
	private Map getDatos(String sComunicado, Map mDestinatario,
			InfoComunicaciones mEnvio, InterfaceSesionUsuario isu)
		throws Exception
	{
		boolean bIdenNuevo = sComunicado.equals("349");
		String sTipoDoc = "" + mEnvio.get(bIdenNuevo ? "TIPO_DOCUMENTO_IDENTIDAD_NUEVO" : "CAM_PFS_TIP_DOC" );
		String sNumeroDoc = "" + mEnvio.get(bIdenNuevo ? "NUMERO_DOCUMENTO_IDENTIDAD_NUEVO" : "CAM_PFS_NUM_DOC");
		String sLetraDoc = "" + mEnvio.get(bIdenNuevo ? "LETRA_DOCUMENTO_IDENTIDAD_NUEVO" : "CAM_PFS_LET_DOC");
		Map hDatos = new HashMap();

		hDatos.put("CAM_NOM_AGE", mDestinatario.get("CAM_NOM_AGE"));
		hDatos.put("CAM_NOM_VIA", mDestinatario.get("CAM_NOM_VIA"));
		hDatos.put("CAM_NUM_VIA", mDestinatario.get("CAM_NUM_VIA"));
		hDatos.put("CAM_DUP_COD", mDestinatario.get("CAM_DUP_COD"));
		hDatos.put("CAM_ESC", mDestinatario.get("CAM_ESC"));
		hDatos.put("CAM_PIS", mDestinatario.get("CAM_PIS"));
		hDatos.put("CAM_LET_PUE", mDestinatario.get("CAM_LET_PUE"));
		hDatos.put("CAM_VIA_COD", mDestinatario.get("CAM_VIA_COD"));
		// The municipality code is resolved to its description through the session's TDPMUNIC
		// table, with "" as the default.
		hDatos.put("CAM_MUN_NOT", isu.getElemento("TDPMUNIC", mDestinatario.get("CAM_MUN_COD") + "", ""));
		hDatos.put("CAM_CPS_NOT", mDestinatario.get("CAM_CPS_NOT"));
		// For 349 the new document fields are sent; for every other communication the date from
		// DEM_CON_FEC_EST goes out instead.
		if (sComunicado.equals("349"))
		{
			hDatos.put("CAM_TIP_DOC_NEW", mEnvio.get("TIPO_DOCUMENTO_IDENTIDAD_NUEVO"));
			hDatos.put("CAM_NUM_DOC_NEW", mEnvio.get("NUMERO_DOCUMENTO_IDENTIDAD_NUEVO"));
			hDatos.put("CAM_LET_DOC_NEW", mEnvio.get("LETRA_DOCUMENTO_IDENTIDAD_NUEVO"));
		}
		else
			hDatos.put("CAM_DATA", mEnvio.get("DEM_CON_FEC_EST"));
		hDatos.put("CAM_DATA_AVUI", Fecha.getFechaHoy());

		EJBFachadaPersonaFisica oEJBFachadaPfs= FactoriaPersonaFisica.getFachadaPfs();
		// The name is read with the document chosen above (the new one for 349), while the
		// CAM_PFS_* document fields written below always come from the original keys.
		InfoPfs oInfoPfs= oEJBFachadaPfs.getDatosPersonales(isu,sTipoDoc,sNumeroDoc,sLetraDoc);
		hDatos.put("CAM_PFS_NOM",oInfoPfs.get("CAM_PFS_NOM"));
		hDatos.put("CAM_PFS_APE_1",oInfoPfs.get("CAM_PFS_APE_1"));
		hDatos.put("CAM_PFS_APE_2",oInfoPfs.get("CAM_PFS_APE_2"));

		hDatos.put("CAM_PFS_TIP_DOC", mEnvio.get("CAM_PFS_TIP_DOC"));
		hDatos.put("CAM_PFS_NUM_DOC", mEnvio.get("CAM_PFS_NUM_DOC"));
		hDatos.put("CAM_PFS_LET_DOC", mEnvio.get("CAM_PFS_LET_DOC"));
		hDatos.put("CAM_CON_SEC", mEnvio.get("CAM_CONV_ID"));
		hDatos.put("CAM_NUM_CNV", mEnvio.get("CAM_CNV_COD"));

		return hDatos;
	}
}
