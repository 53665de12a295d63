/*
 * Runs the read-only lookups for communication records: natural persons and their tutors,
 * notification rows for persons, offerers, entities, agencies and automatic sends, offer and
 * entity identifiers, email and fax contacts, demandants linked to agreements, and recipients for
 * mass mailings. Most methods pick one of the SELECT constants below, pass a key/value filter
 * through the inherited filtraCam2Col and filtraQuery, and page the rows with getResultadoQuery
 * using indice and numeroResultados. The static view2cam and cam2view maps, read through getCam
 * and getView, pair view column names with CAM_ field ids in both directions. Offer and candidate
 * lookups go through the offer and candidate facades instead of SQL. Errors are logged with Debug
 * or the log4j logger and then rethrown or wrapped.
 */
package net.zenremex.agenda.gestorcom;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.datos.Entidades;
import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceDemanda;
import net.interfaces.InterfaceOferta;
import net.interfaces.InterfacePersonaFisica;
import net.interfaces.InterfacePfsDemCan;
import net.zenremex.agenda.CtesGestorCom;
import net.zenremex.candidato.FachadaCandidato;
import net.zenremex.candidato.FactoriaCandidato;
import net.zenremex.clases.DatosException;
import net.zenremex.dao.ClaseConsultas;
import net.zenremex.oferta.EJBFachadaOferta;
import net.zenremex.oferta.FactoriaOferta;
import net.obj.InfoOfe;
import net.obj.InfoPfsDemCan;
import net.zalritra.util.UtilsServidor;
import net.util.SicasException;
import net.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * Holds no per-instance state of its own; every query text and both lookup maps are static, so
 * each call builds its filter and SQL from its arguments alone.
 */
public class UtilesGestorCom extends ClaseConsultas implements CtesGestorCom,
		InterfacePfsDemCan, InterfacePersonaFisica, InterfaceOferta,
		InterfaceDemanda {

	static Logger logger = Logger.getLogger(UtilesGestorCom.class.getName());

	/**
	 * Keyed by view column name, valued by CAM_ field id; filled once in the static block below
	 * and read by getCam.
	 */
	static Map view2cam = null;
	/**
	 * Reverse of view2cam, keyed by CAM_ field id and valued by view column name, read by getView.
	 * The two maps are filled by separate put calls, so an entry in one does not guarantee its
	 * mirror in the other.
	 */
	static Map cam2view = null;

	static {
		// Both maps are raw HashMaps written only here, during class initialisation, before any
		// method can read them.
		view2cam = new HashMap();
		cam2view = new HashMap();
		// OFE_SEC is mapped in this direction only; cam2view gets no entry for CAM_GC_OFE_SEC, so
		// getView returns that id unchanged.
		view2cam.put("OFE_SEC", "CAM_GC_OFE_SEC");

		// API_GES_COMU_AGEN_INT
		cam2view.put("CAM_MPM_ID", "GCC_ID");

		// A later put for the same GCC_ID key replaces this value, so after initialisation
		// view2cam maps GCC_ID to CAM_GCC_ID while cam2view still maps CAM_MPM_ID back to GCC_ID.
		view2cam.put("GCC_ID", "CAM_MPM_ID");

		view2cam.put("GCP_ID", "CAM_GCP_ID");
		view2cam.put("CON_SEC", "CAM_CON_SEC");
		view2cam.put("EMA_COD", "CAM_EMA_COD");
		view2cam.put("CON_COD", "CAM_CON_COD");
		view2cam.put("GCA_TIP_DES", "CAM_GCA_TIP_DES");
		// This put replaces the CAM_MPM_ID value stored for GCC_ID a few lines above; HashMap
		// keeps only the last value per key.
		view2cam.put("GCC_ID", "CAM_GCC_ID");
		view2cam.put("GCA_ENV_IND", "CAM_GCA_ENV_IND");
		view2cam.put("GCP_TIP_DES", "CAM_GCP_TIP_DES");
		view2cam.put("GCP_ENV_IND", "CAM_GCP_ENV_IND");
		view2cam.put("GCP_DAT_ADJ", "CAM_GCP_DAT_ADJ");
		view2cam.put("GCP_RUT_DOC_ADJ", "CAM_GCP_RUT_DOC_ADJ");

		view2cam.put("GCO_ID", "CAM_GCO_ID");
		view2cam.put("GCO_TIP_DES", "CAM_GCO_TIP_DES");
		view2cam.put("GCO_ENV_IND", "CAM_GCO_ENV_IND");
		view2cam.put("GCO_DAT_ADJ", "CAM_GCO_DAT_ADJ");
		view2cam.put("GCO_RUT_DOC_ADJ", "CAM_GCO_RUT_DOC_ADJ");

		// AUD_FEC is put again further down with the same value, so the repeat leaves the map
		// unchanged.
		view2cam.put("AUD_FEC", "CAM_AUD_FEC");

		view2cam.put("ETG_ID", "CAM_ETG_ID");
		// The view column CMA_COD pairs with CAM_OFE_COD_AUT, the same id validarOferta puts in
		// its criteria for the autonomy code.
		view2cam.put("CMA_COD", "CAM_OFE_COD_AUT");
		view2cam.put("OFE_ANO", "CAM_OFE_ANO_REG");
		view2cam.put("OFE_NUM_SEC", "CAM_OFE_NUM_SEC");
		view2cam.put("AUD_FEC", "CAM_AUD_FEC");
		cam2view.put("CAM_AUD_FEC", "AUD_FEC");

		view2cam.put("ETG_COD", "CAM_ETG_COD");
		view2cam.put("ETG_NOM_COM", "CAM_ETG_NOM_COM");
		view2cam.put("GCE_TXT_COM", "CAM_GCE_TXT_COM");

		cam2view.put("CAM_GCP_TIP_DES", "GCP_TIP_DES");
		cam2view.put("CAM_GCP_ENV_IND", "GCP_ENV_IND");
		cam2view.put("CAM_GCP_DAT_ADJ", "GCP_DAT_ADJ");
		cam2view.put("CAM_GCP_RUT_DOC_ADJ", "GCP_RUT_DOC_ADJ");

		cam2view.put("CAM_GCP_ID", "GCP_ID");
		cam2view.put("CAM_GCO_ID", "GCO_ID");

		cam2view.put("CAM_GCO_TIP_DES", "GCO_TIP_DES");
		cam2view.put("CAM_GCO_ENV_IND", "GCO_ENV_IND");
		cam2view.put("CAM_GCO_DAT_ADJ", "GCO_DAT_ADJ");
		cam2view.put("CAM_GCO_RUT_DOC_ADJ", "GCO_RUT_DOC_ADJ");

		cam2view.put("CAM_ETG_COD", "ETG_COD");
		cam2view.put("CAM_ETG_NOM_COM", "ETG_NOM_COM");
		cam2view.put("CAM_GCE_TXT_COM", "GCE_TXT_COM");
		cam2view.put("CAM_OFE_COD_AUT", "CMA_COD");
		cam2view.put("CAM_OFE_ANO_REG", "OFE_ANO");
		cam2view.put("CAM_OFE_NUM_SEC", "OFE_NUM_SEC");

		// Pairs the three document columns with the CAM_PFS_ ids that getDatosPersonaFisicaTutor
		// and ObtenerCorreoElectronico use as filter keys.
		view2cam.put("PER_TIP_DOC", "CAM_PFS_TIP_DOC");
		view2cam.put("PER_NUM_DOC", "CAM_PFS_NUM_DOC");
		view2cam.put("PER_LET_DOC", "CAM_PFS_LET_DOC");

		// CAM_EPR_IDE, the key ObtenerCorreoElectronico and ObtenerFax use for a company, pairs
		// with the EMA_NIF column in both directions.
		cam2view.put("CAM_EPR_IDE", "EMA_NIF");
		view2cam.put("EMA_NIF", "CAM_EPR_IDE");

		cam2view.put("CAM_EPL_COD", "EPL_COD");
		view2cam.put("EPL_COD", "CAM_EPL_COD");

		cam2view.put("CAM_EPL_REG_COT", "EPL_REG_COT");
		cam2view.put("CAM_EPL_PRO_COT", "EPL_PRO_COT");
		// The id and column differ in suffix here (CAM_EPL_NUM_SEC against EPL_NUM_COT); the
		// contact lookups build filters with the CAM_ form.
		cam2view.put("CAM_EPL_NUM_SEC", "EPL_NUM_COT");

		view2cam.put("EPL_REG_COT", "CAM_EPL_REG_COT");
		view2cam.put("EPL_PRO_COT", "CAM_EPL_PRO_COT");
		view2cam.put("EPL_NUM_COT", "CAM_EPL_NUM_SEC");

		cam2view.put("CAM_PFS_TIP_DOC", "PER_TIP_DOC");
		cam2view.put("CAM_PFS_NUM_DOC", "PER_NUM_DOC");
		cam2view.put("CAM_PFS_LET_DOC", "PER_LET_DOC");
		cam2view.put("CAM_PFS_NOM", "PER_NOM");
		cam2view.put("CAM_PFS_APE_1", "PER_APE_1");
		cam2view.put("CAM_PFS_APE_2", "PER_APE_2");

		cam2view.put("CAM_PFS_PAI_RES", "PAI_RES_COD");
		cam2view.put("CAM_PFS_TIP_VIA_RES", "VIA_RES_COD");
		cam2view.put("CAM_PFS_NOM_VIA_RES", "PER_NOM_VIA_RES");
		cam2view.put("CAM_PFS_NUM_VIA_RES", "PER_NUM_VIA_RES");
		cam2view.put("CAM_PFS_MUN_RES", "MUN_RES_COD");
		cam2view.put("CAM_PFS_CPS_RES", "CPS_RES_COD");
		cam2view.put("CAM_PFS_BIS_DUP_RES", "BIS_DUP_RES_COD");
		cam2view.put("CAM_PFS_ESC_RES", "PER_ESC_RES");
		cam2view.put("CAM_PFS_PIS_RES", "PER_PIS_RES");
		cam2view.put("CAM_PFS_LET_NUM_PUE_RES", "PER_LET_NUM_PUE_RES");
		cam2view.put("CAM_PFS_DOM_RES_EXT_1", "DOM_RES_EXT_1");
		cam2view.put("CAM_PFS_DOM_RES_EXT_2", "DOM_RES_EXT_2");
		cam2view.put("CAM_PFS_CPS_RES_EXT", "CPS_RES_EXT_COD");

		cam2view.put("CAM_PFS_PAI_NOT", "PAI_NOT_COD");
		cam2view.put("CAM_PFS_TIP_VIA_NOT", "VIA_NOT_COD");
		cam2view.put("CAM_PFS_NOM_VIA_NOT", "PER_NOM_VIA_NOT");
		cam2view.put("CAM_PFS_NUM_VIA_NOT", "PER_NUM_VIA_NOT");
		cam2view.put("CAM_PFS_MUN_NOT", "MUN_NOT_COD");
		cam2view.put("CAM_PFS_CPS_NOT", "CPS_NOT_COD");
		cam2view.put("CAM_PFS_BIS_DUP_NOT", "BIS_DUP_NOT");
		cam2view.put("CAM_PFS_ESC_NOT", "PER_ESC_NOT");
		cam2view.put("CAM_PFS_PIS_NOT", "PER_PIS_NOT");
		cam2view.put("CAM_PFS_LET_NUM_PUE_NOT", "PER_LET_NUM_PUE_NOT");

		cam2view.put("CAM_PFS_AP_CORREOS", "PER_APD_NOT");
		cam2view.put("CAM_PFS_CP_APD_NOT", "PER_APD_CP_NOT");
		cam2view.put("CAM_PFS_MUN_APD_NOT", "PER_APD_MUN_NOT");

		cam2view.put("CAM_PFS_DOM_NOT_EXT_1", "DOM_NOT_EXT_1");
		cam2view.put("CAM_PFS_DOM_NOT_EXT_2", "DOM_NOT_EXT_2");
		cam2view.put("CAM_PFS_CPS_NOT_EXT", "CPS_NOT_EXT_COD");
		cam2view.put("CAM_PFS_FEC_CAD_DOM_NOT", "CCAA_PER_FEC_CAD_DOM_NOT");
		cam2view.put("CAM_PFS_COR_ELE", "PER_COR_ELE");
		cam2view.put("CAM_PFS_DAT_VAL_COR_ELE", "CCAA_PER_DAT_VAL_COR_ELE");
		cam2view.put("CAM_PFS_TLF_CON_1", "PER_TLF_CON");
		cam2view.put("CAM_PFS_IND_MEN_TLF_1", "CCAA_PER_MEN_TLF1");
		cam2view.put("CAM_PFS_TLF_CON_2", "PER_TLF_CON_2");
		cam2view.put("CAM_PFS_IND_MEN_TLF_2", "CCAA_PER_MEN_TLF2");
		cam2view.put("CAM_PFS_TLF_CON_3", "PER_TLF_CON_3");
		cam2view.put("CAM_PFS_TLF_CON_4", "PER_TLF_CON_4");
		cam2view.put("CAM_PFS_IND_MEN_TLF_4", "CCAA_PER_MEN_TLF4");
		cam2view.put("CAM_PFS_IND_MEN_TLF_3", "CCAA_PER_MEN_TLF3");

		cam2view.put("CAM_PFS_FEC_IND_MIN", "PER_FEC_MIN_IND");
		cam2view.put("CAM_PFS_GRA_MIN", "PER_GRA_MIN");
		cam2view.put("CAM_PFS_FEC_FIN_DIS", "PER_DIS_FEC_FIN");

		// API_DEMA_G1_INT
		cam2view.put("CAM_DEM_CAU_ALT_PRS", "CAU_PRE_INI_COD");
		cam2view.put("CAM_DEM_CAU_BAJ_PRS", "CAU_PRE_FIN_COD");
		cam2view.put("CAM_CCAA_PFS_IND_CONF", "CCAA_PER_IND_CON");

		view2cam.put("PER_NOM", "CAM_PFS_NOM");
		view2cam.put("PER_APE_1", "CAM_PFS_APE_1");
		view2cam.put("PER_APE_2", "CAM_PFS_APE_2");
		view2cam.put("PAI_RES_COD", "CAM_PFS_PAI_RES");
		view2cam.put("VIA_RES_COD", "CAM_PFS_TIP_VIA_RES");
		view2cam.put("PER_NOM_VIA_RES", "CAM_PFS_NOM_VIA_RES");
		view2cam.put("PER_NUM_VIA_RES", "CAM_PFS_NUM_VIA_RES");
		view2cam.put("MUN_RES_COD", "CAM_PFS_MUN_RES");
		view2cam.put("CPS_RES_COD", "CAM_PFS_CPS_RES");
		view2cam.put("BIS_DUP_RES_COD", "CAM_PFS_BIS_DUP_RES");
		view2cam.put("PER_ESC_RES", "CAM_PFS_ESC_RES");
		view2cam.put("PER_PIS_RES", "CAM_PFS_PIS_RES");
		view2cam.put("PER_LET_NUM_PUE_RES", "CAM_PFS_LET_NUM_PUE_RES");
		view2cam.put("DOM_RES_EXT_1", "CAM_PFS_DOM_RES_EXT_1");
		view2cam.put("DOM_RES_EXT_2", "CAM_PFS_DOM_RES_EXT_2");
		view2cam.put("CPS_RES_EXT_COD", "CAM_PFS_CPS_RES_EXT");

		view2cam.put("PAI_NOT_COD", "CAM_PFS_PAI_NOT");
		view2cam.put("VIA_NOT_COD", "CAM_PFS_TIP_VIA_NOT");
		view2cam.put("PER_NOM_VIA_NOT", "CAM_PFS_NOM_VIA_NOT");
		view2cam.put("PER_NUM_VIA_NOT", "CAM_PFS_NUM_VIA_NOT");
		view2cam.put("MUN_NOT_COD", "CAM_PFS_MUN_NOT");
		view2cam.put("CPS_NOT_COD", "CAM_PFS_CPS_NOT");
		view2cam.put("BIS_DUP_NOT", "CAM_PFS_BIS_DUP_NOT");
		view2cam.put("PER_ESC_NOT", "CAM_PFS_ESC_NOT");
		view2cam.put("PER_PIS_NOT", "CAM_PFS_PIS_NOT");
		view2cam.put("PER_LET_NUM_PUE_NOT", "CAM_PFS_LET_NUM_PUE_NOT");

		view2cam.put("PER_APD_NOT", "CAM_PFS_AP_CORREOS");
		view2cam.put("PER_APD_CP_NOT", "CAM_PFS_CP_APD_NOT");
		view2cam.put("PER_APD_MUN_NOT", "CAM_PFS_MUN_APD_NOT");

		view2cam.put("DOM_NOT_EXT_1", "CAM_PFS_DOM_NOT_EXT_1");
		view2cam.put("DOM_NOT_EXT_2", "CAM_PFS_DOM_NOT_EXT_2");
		view2cam.put("CPS_NOT_EXT_COD", "CAM_PFS_CPS_NOT_EXT");
		view2cam.put("CCAA_PER_FEC_CAD_DOM_NOT", "CAM_PFS_FEC_CAD_DOM_NOT");
		view2cam.put("PER_COR_ELE", "CAM_PFS_COR_ELE");
		view2cam.put("CCAA_PER_DAT_VAL_COR_ELE", "CAM_PFS_DAT_VAL_COR_ELE");
		view2cam.put("PER_TLF_CON", "CAM_PFS_TLF_CON_1");
		view2cam.put("CCAA_PER_MEN_TLF1", "CAM_PFS_IND_MEN_TLF_1");
		view2cam.put("PER_TLF_CON_2", "CAM_PFS_TLF_CON_2");
		view2cam.put("CCAA_PER_MEN_TLF2", "CAM_PFS_IND_MEN_TLF_2");
		view2cam.put("PER_TLF_CON_3", "CAM_PFS_TLF_CON_3");
		view2cam.put("PER_TLF_CON_4", "CAM_PFS_TLF_CON_4");
		view2cam.put("CCAA_PER_MEN_TLF4", "CAM_PFS_IND_MEN_TLF_4");
		view2cam.put("CCAA_PER_MEN_TLF3", "CAM_PFS_IND_MEN_TLF_3");

		view2cam.put("PER_FEC_MIN_IND", "CAM_PFS_FEC_IND_MIN");
		view2cam.put("PER_GRA_MIN", "CAM_PFS_GRA_MIN");
		view2cam.put("PER_DIS_FEC_FIN", "CAM_PFS_FEC_FIN_DIS");

		// API_DEMA_G1_INT
		view2cam.put("CAU_PRE_INI_COD", "CAM_DEM_CAU_ALT_PRS");
		view2cam.put("CAU_PRE_FIN_COD", "CAM_DEM_CAU_BAJ_PRS");
		view2cam.put("CCAA_PER_IND_CON", "CAM_CCAA_PFS_IND_CONF");

		// These two pairs are added in both directions, so the sender and visible name fields
		// round-trip through getCam and getView.
		view2cam.put("CCAA_PER_NOM_SEN", "CAM_PFS_NOM_SEN");
		view2cam.put("CCAA_PER_NOM_VIS", "CAM_PFS_NOM_VIS");

		cam2view.put("CAM_PFS_NOM_SEN", "CCAA_PER_NOM_SEN");
		cam2view.put("CAM_PFS_NOM_VIS", "CCAA_PER_NOM_VIS");
	}

	/**
	 * Queries
	 */

	static final String QUERY_PERS_DEM = "SELECT * FROM API_PERS_PERS_EMPL_INT ";
	/**
	 * Left outer join keeps every person row even without a tutor record. DECODE returns '' when
	 * TUT_APE_1 is null; otherwise it formats the tutor as surname one, space, surname two, comma,
	 * name, for example "GARCIA LOPEZ, ANA". Both tables carry PER_COD, so filters on it have to
	 * be qualified.
	 */
	static final String QUERY_PERS_DEM_TUT = "SELECT C.*, DECODE(B.TUT_APE_1, null , '', B.TUT_APE_1 || ' ' || B.TUT_APE_2 || ', ' || B.TUT_NOM) AS CAM_PFS_TUTOR,  B.PER_COL_CON_ESP AS CAM_PFS_COD_COL_PRO, B.ETG_COD_COLE_PROT CAM_ETG_DEM_ETG_COD,  B.ETG_COD_TUT AS CAM_PFS_ENTITAT_GESTORA,  B.ETG_TLF_COD_1_TUT AS CAM_PFS_TLF_ENT_GESTORA FROM API_PERS_PERS_EMPL_INT C LEFT OUTER JOIN API_PERS_COLE_PROT_TUTO_INT B ON C.PER_COD = B.PER_COD ";
	/**
	 * Reads only the benefit start and end causes and the two entity codes per person;
	 * getInfoDemandante filters it by PER_COD.
	 */
	static final String QUERY_PRESTACIONES = "SELECT PER_COD,CAU_PRE_INI_COD,CAU_PRE_FIN_COD,CCAA_DEM_ETG_INS,CCAA_DEM_ETG_GES FROM API_DEMA_G1_INT ";
	/**
	 * Scalar subqueries add the agreement code and company NIF to each person notification row;
	 * each returns at most one value per row or the query fails.
	 */
	static final String QUERY_NOTIF_DEMANDANTES = "   select principal.*, "
			+ "(select conv.con_cod from api_agen_conv_int conv where principal.con_sec=conv.con_sec) as con_cod, "
			+ "(select empr.ema_nif from api_empr_int empr where principal.ema_cod=empr.ema_cod) as ema_nif "
			+ "   from api_ges_comu_pers_int principal ";
	/**
	 * Unlike the other notification queries this lists its columns, exposing only the agreement
	 * code, description, id, sent flag and audit date.
	 */
	static final String QUERY_NOTIF_AGE = "select "
			+ "(select conv.con_cod from api_agen_conv_int conv where principal.con_sec=conv.con_sec)  as con_cod, "
			+ "gca_tip_des, gcc_id, gca_env_ind, aud_fec "
			+ " from api_ges_comu_agen_int principal";
	static final String QUERY_NOTIF_OFERENTES = "SELECT * FROM API_GES_COMU_OFER_INT ";
	static final String QUERY_NOTIF_EG = "SELECT * FROM API_GES_COMU_EG_INT ";
	/**
	 * Already ends in a WHERE joining notifications to a narrowed person projection by PER_COD, so
	 * any filter text has to follow that condition.
	 */
	static final String QUERY_NOTIF_AUTO = "SELECT * FROM API_GES_COMU_AUTO_INT C, "
			+ "(SELECT per_cod, per_tip_doc, per_num_doc, per_let_doc, per_nom, per_ape_1, per_ape_2,ccaa_per_ind_con,ccaa_per_nom_sen,ccaa_per_nom_vis from api_pers_int) P WHERE C.PER_COD = P.PER_COD ";
	static final String QUERY_NOTIF_AUTO_TUTOR = "SELECT * FROM API_GES_COMU_AUTO_INT C, "
			+ "(SELECT per_cod, per_tip_doc, per_num_doc, per_let_doc, per_nom, per_ape_1, per_ape_2,ccaa_per_ind_con,ccaa_per_nom_sen,ccaa_per_nom_vis from api_pers_int) P WHERE C.PER_COD = P.PER_COD ";
	/**
	 * Supplies the internal offer sequence together with the three-part public offer identifier
	 * (autonomy code, year, sequence number).
	 */
	static final String QUERY_IDE_OFE = "SELECT OFE_SEC,CMA_COD,OFE_ANO,OFE_NUM_SEC FROM API_OFER_G1_INT ";
	static final String QUERY_IDE_EG = "SELECT ETG_ID,ETG_COD,ETG_NOM_COM FROM API_ENTI_GEST_INT ";

	/**
	 * The email and fax constants each select a single column; the filter chosen by
	 * ObtenerCorreoElectronico or ObtenerFax decides which person, company or employer row is
	 * read.
	 */
	static final String QUERY_CORREO_ELEC_DEM_CAN = "SELECT PER_COR_ELE FROM API_PERS_PERS_EMPL_INT";
	static final String QUERY_CORREO_ELEC_EPR = "SELECT EMA_COR_ELE FROM API_EMPR_INT";
	static final String QUERY_FAX_EPR = "SELECT EMA_FAX FROM API_EMPR_INT";

	static final String QUERY_CORREO_ELEC_EPL = "SELECT CCAA_EPL_EMAIL FROM API_EMPL_INT";
	static final String QUERY_FAX_EPL = "SELECT CCAA_EPL_FAX FROM API_EMPL_INT";

	/**
	 * Left joins centres to their agencies, agreements, the per-agreement demandant list and
	 * persons matched by document number and letter, so a centre with no agreement or demandants
	 * still yields a row with nulls.
	 */
	static final String QUERY_DEM_CONVENIS = "SELECT * "
			+ "FROM API_AGEN_CENT_INT CEN "
			+ "LEFT JOIN API_AGEN_CENT_X_AGEN REL "
			+ "ON CEN.CEN_SEC = REL.CEN_SEC "
			+ "LEFT JOIN API_AGEN_CENT_X_CONV CNV "
			+ "ON CEN.CEN_SEC = CNV.CEN_SEC "
			+ "LEFT JOIN API_AGEN_INT AGE "
			+ "ON REL.AGE_NUM = AGE.AGE_NUM "
			+ "LEFT JOIN API_DEMA_AGEN_CONV_LIST DACL "
			+ "ON CNV.CON_SEC = DACL.CON_SEC "
			+ "LEFT JOIN API_PERS_INT PERS "
			+ "ON DACL.PER_NUM_DOC=PERS.PER_NUM_DOC AND DACL.PER_LET_DOC = PERS.PER_LET_DOC ";
	/**
	 * Appended verbatim after the filtered query text, so it relies on that text already ending
	 * inside a WHERE clause; it pins REL.IDI_COD to the fixed code and requires the agreement row
	 * to share it.
	 */
	static final String AND_IDIO_CAT_DEM_CONV = "AND REL.IDI_COD = 90 AND CNV.IDI_COD=REL.IDI_COD";
	/**
	 * Inner join keeps only persons with a demand row; the built-in WHERE keeps demands whose
	 * administrative situation is A or S and status is neither T nor O, with both an email and its
	 * validation value present.
	 */
	static final String QUERY_DEM_ENVIAMENT_MASSIU = "SELECT P.PER_COD, P.PER_COR_ELE, P.PER_NOM, "
			+ "P.PER_APE_1, P.PER_APE_2, P.CCAA_PER_IDI_COM, P.PER_TIP_DOC, "
			+ "P.PER_NUM_DOC, P.PER_LET_DOC "
			+ "FROM API_PERS_INT P INNER JOIN API_DEMA_G1_INT D ON D.PER_COD = P.PER_COD "
			+ "WHERE D.SIT_ADM_COD IN ('A', 'S') AND D.CCAA_DEM_EST NOT IN ('T', 'O') "
			+ "AND P.PER_COR_ELE IS NOT NULL AND P.CCAA_PER_DAT_VAL_COR_ELE IS NOT NULL ";

	/**
	 * Reads person rows from API_PERS_PERS_EMPL_INT through the CAM_-keyed filter; isu is not
	 * consulted.
	 */
	public List getDatosPersonaFisica(Connection conn, Map filtro, int indice,
			int numeroResultados, InterfaceSesionUsuario isu)
			throws SicasException {
		List lb = new ArrayList();
		try {
			// This SicasException is itself caught by the catch below and rewrapped, so callers
			// receive the generic message with this one as the cause.
			if (filtro == null) {
				throw new SicasException(
						"No existe filtro, el resultado abarca toda la tabla");
			}
			Debug.mensaje(this, "FILTRO DE LA SELECT:", filtro);
			// The whole filter map is translated and applied; no keys are dropped, unlike the
			// tutor variant.
			String query = filtraQuery(QUERY_PERS_DEM, filtraCam2Col(filtro));

			lb = getResultadoQuery(conn, query, indice, numeroResultados);

			return lb;
		} catch (Exception e) {
			Debug.error(this, e);
			throw new SicasException(
					"Excepción en UtilesGestorCom.getDatosPersonaFisica()", e);
		}
	}

	/**
	 * Reads person rows joined to their tutor and protected-collective data, restricted by the
	 * confidentiality WHERE built in generaWhereConfTutor; only the document keys and PER_COD from
	 * filtro become column filters, the rest steer that WHERE.
	 */
	public List getDatosPersonaFisicaTutor(Connection conn, Map filtro,
			int indice, int numeroResultados, InterfaceSesionUsuario isu)
			throws Exception {
		List lb = new ArrayList();
		try {
			if (filtro == null) {
				throw new Exception(
						"No existe filtro, el resultado abarca toda la tabla");
			}

			logger.debug("FILTRO QUE LLEGA:" + filtro);
			// Only four keys survive into filtro_ant; control keys such as CAM_COD_ETG_CON_ESP,
			// CAM_CCAA_PFS_IND_CONF, CAM_CRI_TUT_MEU_GESCOM_TUTOR and COLS_PROTEGITS are read
			// separately and never become column filters.
			HashMap filtro_ant = new HashMap();
			// obtenemos las columnas de la tabla persona
			if (filtro.containsKey("CAM_PFS_TIP_DOC"))
				filtro_ant.put("CAM_PFS_TIP_DOC", filtro.get("CAM_PFS_TIP_DOC"));
			if (filtro.containsKey("CAM_PFS_NUM_DOC"))
				filtro_ant.put("CAM_PFS_NUM_DOC", filtro.get("CAM_PFS_NUM_DOC"));
			if (filtro.containsKey("CAM_PFS_LET_DOC"))
				filtro_ant.put("CAM_PFS_LET_DOC", filtro.get("CAM_PFS_LET_DOC"));
			// Renamed to C.PER_COD because the joined tutor table also has PER_COD, and an
			// unqualified name would be ambiguous in the LEFT OUTER JOIN.
			if (filtro.containsKey("PER_COD"))
				filtro_ant.put("C.PER_COD", filtro.get("PER_COD"));
			logger.debug("FILTRO_ANT DE LA SELECT:" + filtro_ant);
			String sEtgCodColeProt = (String) filtro.get("CAM_COD_ETG_CON_ESP");
			String sIndCon = (String) filtro.get("CAM_CCAA_PFS_IND_CONF");
			String lesMeuesTut = (String) filtro.get("CAM_CRI_TUT_MEU_GESCOM_TUTOR");
			String sColsProtegits = (String) filtro.get("COLS_PROTEGITS");
			// A present but empty COLS_PROTEGITS means no collective is allowed, so the empty list
			// is returned without querying; when the key is absent no collective restriction is
			// added.
			if(filtro.containsKey("COLS_PROTEGITS") && StringUtils.isEmpty(sColsProtegits)) return lb;
			
			String sEtgIdColeProt = null;
			// The entity arrives as a code and is converted to its id, because
			// generaWhereConfTutor compares ETG_ID_SEG_CON_ESP against an id.
			if (!StringUtils.isEmpty(sEtgCodColeProt)) {
				Entidades ent = new Entidades();
				sEtgIdColeProt = ent.obtenerIdEntidadGestora(sEtgCodColeProt);
			}
			// CONSTRUIMOS LA WHERE ADICIONAL A PARTIR DE LA ENTIDAD
			// SELECCIONADA, EL INDICADOR DE CONFIDENCIALIDAD, CUALES SON LOS
			// TUTORES MEUS Y LAS COLS PROTEGIDAS
			String miQuery = QUERY_PERS_DEM_TUT + generaWhereConfTutor(null, null, sEtgIdColeProt, sIndCon, lesMeuesTut, sColsProtegits);
			logger.debug("miQuery DE LA SELECT:" + miQuery);
			String query = filtraQuery(miQuery, filtraCam2Col(filtro_ant));
			logger.debug("query DE LA SELECT:" + query);
			lb = getResultadoQuery(conn, query, indice, numeroResultados);
			logger.debug("despues de getResultadoQuery  DE LA SELECT:" + lb);
			return lb;
		} catch (Exception e) {
			logger.error(e);
			throw e;
		}
	}

	/**
	 * Devuelve un String que contiene la clausula a partir del WHERE:
	 * 
	 * PER_COD = .. AND OFE_SEC = .. AND ( ... ) (NO LLEVA EL AND SOBRANTE AL
	 * FINAL)
	 * 
	 * @param per_cod
	 * @param ofe_sec
	 * @param etg_id
	 * @param ind_con
	 *            tipus de confidencialitat. Admet "N", "S" o null
	 * @param lesMeuesTut
	 *            "S" o "N"
	 * @param sColsProtegits
	 *            llista de cols protegits
	 * @return
	 */
	private String generaWhereConfTutor(String per_cod, String ofe_sec,
			String etg_id, String ind_con, String lesMeuesTut, String sColsProtegits) {
		// Every branch starts from " WHERE "; the first shortcut returns early, the rest append
		// optional PER_COD and OFE_SEC conditions, then one subquery condition, then trim the
		// trailing AND.
		StringBuilder where = new StringBuilder(" WHERE ");
		// sin ningun otro criterio solo se filtra por las cols protegidas
		if (StringUtils.isEmpty(per_cod) && StringUtils.isEmpty(ofe_sec)
				&& StringUtils.isEmpty(etg_id) && StringUtils.isEmpty(ind_con)
				&& StringUtils.areStringsEqual(lesMeuesTut, "N")) {
			where
					.append(" C.PER_COD IN (SELECT PER_COD FROM API_PERS_COLE_PROT_INT  ");
			// Example: lesMeuesTut "N", every other criterion empty and sColsProtegits "3,7"
			// returns " WHERE  C.PER_COD IN (SELECT PER_COD FROM API_PERS_COLE_PROT_INT   WHERE
			// PER_COL_CON_ESP IN(3,7))"; with null collectives the subquery has no WHERE and
			// covers every protected person.
			if (sColsProtegits != null) {
				where.append(" WHERE PER_COL_CON_ESP IN(" + sColsProtegits
						+ "))");
			} else {
				where.append(") ");
			}
			// Returns before the trailing-AND trim at the end, since nothing in this branch ends
			// with AND.
			return where.toString();
		}

		// Values are concatenated as unquoted numbers, so per_cod and ofe_sec must already be
		// valid SQL numeric text.
		if (!StringUtils.isEmpty(per_cod)) {
			where.append(" PER_COD = " + per_cod + " AND ");
		}
		if (!StringUtils.isEmpty(ofe_sec)) {
			where.append(" OFE_SEC = " + ofe_sec + " AND ");
		}

		// generamos la subquery que hara (o no) falta
		String sqlSubcons = "";
		// The EXISTS form only asks that the person has any protected-collective row; it is used
		// when no entity, confidentiality or collective filter is given and lesMeuesTut is not
		// "S", for example with lesMeuesTut null or when per_cod is set.
		if (StringUtils.isEmpty(ind_con) && StringUtils.isEmpty(etg_id)
				&& !StringUtils.areStringsEqual(lesMeuesTut, "S")
				&& !StringUtils.isNotEmpty(sColsProtegits)) {
			// si no hay filtrado por etg ni tutor confidencial de nuestra zona
			// con incentivo
			sqlSubcons = " EXISTS (SELECT 1 FROM API_PERS_COLE_PROT_INT WHERE API_PERS_COLE_PROT_INT.PER_COD = C.PER_COD) ";
		} else {
			// hay mas filtrado, lo hacemos manualmente
			sqlSubcons = " C.PER_COD IN (SELECT PER_COD FROM API_PERS_COLE_PROT_INT WHERE 1=1 AND ";
			if (!StringUtils.isEmpty(etg_id))
				sqlSubcons += " ETG_ID_SEG_CON_ESP = " + etg_id + " AND ";
			if (!StringUtils.isEmpty(sColsProtegits))
				sqlSubcons += " PER_COL_CON_ESP IN(" + sColsProtegits
						+ ") AND ";

			// ind_con filters only when lesMeuesTut is "N" or "S", and only for values "S" or "N";
			// with "S" the tutor check goes to PKG_PERS.IS_MEVA_TUTO, with the flag as a second
			// argument when ind_con is given.
			if (StringUtils.areStringsEqual(lesMeuesTut, "N")) {
				if (StringUtils.areStringsEqual(ind_con, "S")) {
					sqlSubcons += " CCAA_PER_IND_CON = 'S' AND ";
				} else if (StringUtils.areStringsEqual(ind_con, "N")) {
					sqlSubcons += " CCAA_PER_IND_CON = 'N' AND ";
				}
			} else if (StringUtils.areStringsEqual(lesMeuesTut, "S")) {
				if (StringUtils.isEmpty(ind_con)) {
					sqlSubcons += " PKG_PERS.IS_MEVA_TUTO(PER_COD)='true' AND ";
				} else if (StringUtils.areStringsEqual(ind_con, "S")) {
					sqlSubcons += " PKG_PERS.IS_MEVA_TUTO(PER_COD,'S')='true' AND ";
				} else if (StringUtils.areStringsEqual(ind_con, "N")) {
					sqlSubcons += " PKG_PERS.IS_MEVA_TUTO(PER_COD,'N')='true' AND ";
				}
			}
			// Each condition ends with " AND " (five characters); cutting four removes "AND " and
			// keeps the space before it, so "... 1=1 AND " becomes "... 1=1 ".
			sqlSubcons = sqlSubcons.substring(0, sqlSubcons.length() - 4);
			sqlSubcons += " ) ";
		}
		where.append(sqlSubcons);

		// nos cargamos el "AND" sobrante al final
		where.append(" AND ");
		String whereString = where.toString();
		// Same trim as inside the subquery: the appended " AND " loses its last four characters,
		// leaving a trailing space after the subquery condition.
		whereString = whereString.substring(0, whereString.length() - 4);
		return whereString;
	}

	/**
	 * Returns null, not an empty list, when percods is null or empty, because no query runs and lb
	 * keeps its initial value.
	 */
	public List getInfoDemandante(Connection conn, List percods, int indice,
			int numeroResultados, InterfaceSesionUsuario isu) throws Exception {
		List lb = null;
		Map filtro = new HashMap();
		try {

			if (percods != null && percods.size() > 0) {
				// PER_COD is a raw column key, not a CAM_ id, and the filter is not passed through
				// filtraCam2Col. The fragment is " IN (" plus the list joined by arrayList2csv
				// plus ")".
				filtro.put("PER_COD", " IN ("
						+ UtilsServidor.arrayList2csv(percods) + ")");

				String query = filtraQuery(QUERY_PRESTACIONES, filtro);

				lb = getResultadoQuery(conn, query, indice, numeroResultados);

			}
			return lb;

		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		}
	}

	/**
	 * Offerer notifications with the entity restriction applied by getNotificaciones.
	 */
	public List getNotificacionesOfer(Connection conn, Map filtro,
			String modulo, String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario isu) throws Exception {

		return getNotificaciones(conn, filtro, modulo, proceso,
				QUERY_NOTIF_OFERENTES, indice, numeroResultados, isu);

	}

	/**
	 * Person notifications, including the agreement code and company NIF subqueries, with the
	 * entity restriction applied by getNotificaciones.
	 */
	public List getNotificacionesPers(Connection conn, Map filtro,
			String modulo, String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario isu) throws Exception {

		return getNotificaciones(conn, filtro, modulo, proceso,
				QUERY_NOTIF_DEMANDANTES, indice, numeroResultados, isu);

	}

	/**
	 * Managing-entity notifications, restricted like the other notification lookups.
	 */
	public List getNotificacionesEG(Connection conn, Map filtro, String modulo,
			String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario isu) throws Exception {

		return getNotificaciones(conn, filtro, modulo, proceso, QUERY_NOTIF_EG,
				indice, numeroResultados, isu);

	}

	/**
	 * Automatic notifications joined to person data, restricted like the other notification
	 * lookups.
	 */
	public List getNotificacionesAuto(Connection conn, Map filtro,
			String modulo, String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario isu) throws Exception {

		return getNotificaciones(conn, filtro, modulo, proceso,
				QUERY_NOTIF_AUTO, indice, numeroResultados, isu);

	}

	/**
	 * Agency notifications, restricted like the other notification lookups.
	 */
	public List getNotificacionesAge(Connection conn, Map filtro,
			String modulo, String proceso, int indice, int numeroResultados,
			InterfaceSesionUsuario isu) throws Exception {

		return getNotificaciones(conn, filtro, modulo, proceso, QUERY_NOTIF_AGE,
				indice, numeroResultados, isu);

	}

	/**
	 * Returns the candidates incorporated in the offer named by autonomy code, year and sequence
	 * number, as given by the candidate facade. Only DatosException and RemoteException are logged
	 * here; other exceptions pass through unlogged.
	 */
	public List getInfoCandidatos(Connection conn, String codigoAutonomia,
			String anyoRegistro, String numSeq, String tipoDoc, String numDoc,
			String letDoc, int indice, int numeroResultados,
			InterfaceSesionUsuario isu) throws Exception {
		List lcanOfe = null;
		try {
			FachadaCandidato cand = FactoriaCandidato.getFachadaCandidato();
			lcanOfe = cand.obtenerCandIncorporadosOferta(isu,
					codigoAutonomia, anyoRegistro, numSeq);
			Debug.mensaje(this, "**Candidatos de la oferta:" + lcanOfe);
			return lcanOfe;
		} catch (DatosException | RemoteException e) {
			Debug.error(this, e);
			throw e;
		}

	}

	/**
	 * Same facade lookup keyed by offer sequence and person code instead of the three-part offer
	 * identifier.
	 */
	public List getInfoCandidatos(Connection conn, String ofeSec,
			String percod, int indice, int numeroResultados,
			InterfaceSesionUsuario isu) throws Exception {
		List lcanOfe = null;
		try {
			FachadaCandidato cand = FactoriaCandidato.getFachadaCandidato();
			lcanOfe = cand.obtenerCandIncorporadosOferta(isu,
					ofeSec, percod);
			Debug.mensaje(this, "*****CAND DE LA OFE:" + lcanOfe);
			return lcanOfe;
		} catch (DatosException | RemoteException e) {
			Debug.error(this, e);
			throw e;
		}

	}

	/**
	 * Returns the offer's contact groups from the offer facade for the given offer sequence.
	 */
	public List getGruposEjecucionOfe(Connection conn, String ofeSec,
			int indice, int numeroResultados, InterfaceSesionUsuario isu)
			throws Exception {
		List lgrp = null;
		try {
			EJBFachadaOferta ofer = FactoriaOferta.getFachadaOferta();
			lgrp = ofer.getGruposContactoOferta(isu, ofeSec);
			return lgrp;
		} catch (DatosException | RemoteException e) {
			Debug.error(this, e);
			throw e;
		}
	}

	/**
	 * Looks up the offer through the offer facade with fixed situation codes 03 to 07 and status
	 * codes 2 and 4 added to its identifier; an empty result means the offer is outside those
	 * sets.
	 */
	public List validarOferta(Connection conn, String codigoAutonomia,
			String anyoRegistro, String numSeq, int indice, int numeroResultados, InterfaceSesionUsuario isu, String proceso) throws Exception {

		List lofe = null;

		try {
			EJBFachadaOferta ofer = FactoriaOferta.getFachadaOferta();
			HashMap criterios = new HashMap();
			criterios.put("CAM_OFE_COD_AUT", codigoAutonomia);
			criterios.put("CAM_OFE_ANO_REG", anyoRegistro);
			criterios.put("CAM_OFE_NUM_SEC", numSeq);
			// Codes are passed as strings with leading zeros, so the facade compares them as text.
			List lsitu = new ArrayList();
			lsitu.add("03");
			lsitu.add("04");
			lsitu.add("05");
			lsitu.add("06");
			lsitu.add("07");
			criterios.put("CAM_OFE_COD_SIT_OFE", lsitu);
			List lest = new ArrayList();
			lest.add("2");
			lest.add("4");
			criterios.put("CAM_OFE_EST_OFE", lest);
			Debug.mensaje("this", "**CRITERIOS validarOferta:", criterios);
			// Runs with the fixed "CAN" argument and the caller's proceso, so the facade applies
			// that process's criteria.
			lofe = ofer.getOfertasCriterios(isu, criterios, "CAN", proceso);
		} catch (DatosException | RemoteException e) {
			Debug.error(this, e);
			throw e;
		}

		return lofe;
	}

	/**
	 * Fetches one offer with the same situation and status criteria as validarOferta and wraps it
	 * in a list, so callers get an empty list when the facade returns null.
	 */
	public List obtenerOferentesOferta(Connection conn, String codigoAutonomia,
			String anyoRegistro, String numSeq, int indice,
			int numeroResultados, InterfaceSesionUsuario isu) throws Exception {

		List lofe = new ArrayList();
		InfoOfe infoOfe = null;
		// Obtained outside the try, so a failure here is neither logged nor followed by the remove
		// in finally.
		EJBFachadaOferta ofer = FactoriaOferta.getFachadaOferta();
		try {

			HashMap criterios = new HashMap();
			List lsitu = new ArrayList();
			lsitu.add("03");
			lsitu.add("04");
			lsitu.add("05");
			lsitu.add("06");
			lsitu.add("07");
			criterios.put("CAM_OFE_COD_SIT_OFE", lsitu);
			List lest = new ArrayList();
			lest.add("2");
			lest.add("4");
			criterios.put("CAM_OFE_EST_OFE", lest);
			Debug.mensaje("this", "**CRITERIOS de obtenerOferentes:", criterios);
			// Unlike validarOferta, the identifier goes as separate arguments and the process is
			// fixed to "GES_COM_CAN".
			infoOfe = ofer.getOfertaGestionCriterios(isu, codigoAutonomia,
					anyoRegistro, numSeq, criterios,
					"CAN", "GES_COM_CAN");
			if (infoOfe != null)
				lofe.add(infoOfe);
		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		} finally {
			// remove() runs in finally, releasing the facade on both success and failure.
			ofer.remove();
		}
		return lofe;
	}

	/**
	 * Shared by the five getNotificaciones* wrappers: restricts the ETG_ID filter to the entities
	 * the session may see for modulo and proceso, then runs the given SQL. The caller's map is
	 * modified in place when it is not null.
	 */
	private List getNotificaciones(Connection conn, Map filtro, String modulo,
			String proceso, String sql, int indice, int numeroResultados,
			InterfaceSesionUsuario isu) throws Exception {
		List lb = null;

		try {
			// A null filter becomes an empty map, so the query may then be limited only by the
			// entity restriction and paging.
			filtro = (filtro == null) ? new HashMap() : filtro;
			// If either modulo or proceso is null, no entity restriction is added and the filter
			// is used as given.
			if (modulo != null && proceso != null) {
				List entidades = isu.getEntidadesSegunAmbito(modulo, proceso);
				// si el filtro no contiene la entidad le ponemos todas las
				// entidades por las que puede ir
				if (filtro.get("ETG_ID") == null) {
					// With an empty or null entity list nothing is added, so a missing ETG_ID then
					// leaves the query unrestricted by entity.
					if (entidades != null && entidades.size() > 0) {
						filtro.put("ETG_ID", " IN ("
								+ UtilsServidor.arrayList2csv(entidades) + ")");
					}
				} else {
					// Example: allowed entities 5 and 9 and an ETG_ID value " = '7'"; stripping
					// spaces, equals signs and quotes gives "7", which is not allowed, so the
					// value becomes " IN (5,9) AND (ETG_ID = '7')" and the requested entity is
					// ANDed with the allowed set.
					if (entidades != null && entidades.size() > 0) {
						String sEtgIdFiltro = (String) filtro.get("ETG_ID");
						// ETG_ID must hold a String here; the cast throws ClassCastException
						// otherwise.
						if (entidades.contains(sEtgIdFiltro.replaceAll("[\\s=']", ""))) {
							// el filtro és VALID
						} else {
							// si no, el filtro solo vale dentro de las entidades por las que puede ir
							filtro.put("ETG_ID", " IN (" + UtilsServidor.arrayList2csv(entidades)
									+ ") AND (ETG_ID" + sEtgIdFiltro + ")");
						}
					}

				}
			}
			// Entity filtering is done before this translation, so the ETG_ID key must already be
			// in the form filtraCam2Col passes through.
			String query = filtraQuery(sql, filtraCam2Col(filtro));

			lb = getResultadoQuery(conn, query, indice, numeroResultados);

		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		}

		return lb;
	}

	/**
	 * Same offerer notification query as getNotificacionesOfer but with no entity restriction from
	 * the session.
	 */
	public List getInfoNotificacionOfer(Connection conn, Map filtro,
			int indice, int numeroResultados, InterfaceSesionUsuario isu)
			throws Exception {
		List lb = null;

		try {
			// A null filter becomes an empty map, leaving the query limited only by paging.
			filtro = (filtro == null) ? new HashMap() : filtro;

			String query = filtraQuery(QUERY_NOTIF_OFERENTES,
					filtraCam2Col(filtro));

			lb = getResultadoQuery(conn, query, indice, numeroResultados);

		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		}

		return lb;

	}

	/**
	 * Same person notification query as getNotificacionesPers but with no entity restriction from
	 * the session; a null filter again becomes an empty map.
	 */
	public List getInfoNotificacionPers(Connection conn, Map filtro,
			int indice, int numeroResultados, InterfaceSesionUsuario isu)
			throws Exception {
		List lb = null;

		try {

			filtro = (filtro == null) ? new HashMap() : filtro;

			String query = filtraQuery(QUERY_NOTIF_DEMANDANTES,
					filtraCam2Col(filtro));

			lb = getResultadoQuery(conn, query, indice, numeroResultados);

		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		}

		return lb;

	}

	/**
	 * Returns the offer record from the facade for the three-part identifier under process
	 * "GES_COM_CON_NOTI"; may be null if the facade finds nothing.
	 */
	public InfoOfe ObtenerOfeSec(Connection conn, String codigoAutonomia,
			String anyoRegistro, String numSeq, InterfaceSesionUsuario isu)
			throws Exception {

		InfoOfe infoO = null;
		EJBFachadaOferta ofer;
		try {
			ofer = FactoriaOferta.getFachadaOferta();
			infoO = ofer.getOfertaGestion(isu, codigoAutonomia, anyoRegistro,
					numSeq, "CAN", "GES_COM_CON_NOTI");
		} catch (DatosException | RemoteException e) {
			Debug.error(this, e);
			throw e;
		}
		return infoO;

	}

	/**
	 * Lists offer sequences with their three-part identifiers; any failure, including a bad
	 * filter, is wrapped in SicasException with the cause kept.
	 */
	public List ObtenerIdOferta(Connection conn, Map filtro, int indice,
			int numeroResultados, InterfaceSesionUsuario isu)
			throws SicasException {
		List lId = null;

		try {

			// With no filter the whole offer view is read, bounded only by indice and
			// numeroResultados.
			filtro = (filtro == null) ? new HashMap() : filtro;

			Debug.mensaje(this, "FILTRO DE LA SELECT para getIdOferta:"
					+ filtro);
			String query = filtraQuery(QUERY_IDE_OFE, filtraCam2Col(filtro));

			lId = getResultadoQuery(conn, query, indice, numeroResultados);

			return lId;
		} catch (Exception e) {
			Debug.error(this, e);
			throw new SicasException(
					"Excepción en UtilesGestorCom.ObtenerIdOferta()", e);
		}

	}

	/**
	 * Lists entity ids with code and commercial name from API_ENTI_GEST_INT; a null filter reads
	 * the whole table within paging, and failures are wrapped in SicasException.
	 */
	public List ObtenerCodYNomEtg(Connection conn, Map filtro, int indice,
			int numeroResultados, InterfaceSesionUsuario isu)
			throws SicasException {
		List lId = null;

		try {

			filtro = (filtro == null) ? new HashMap() : filtro;

			Debug.mensaje(this, "FILTRO DE LA SELECT para ObtenerCodYNomEtg:"
					+ filtro);

			String query = filtraQuery(QUERY_IDE_EG, filtraCam2Col(filtro));

			lId = getResultadoQuery(conn, query, indice, numeroResultados);

			return lId;
		} catch (Exception e) {
			Debug.error(this, e);
			throw new SicasException(
					"Excepción en UtilesGestorCom.ObtenerCodYNomEtg()", e);
		}

	}

	/**
	 * Chooses the email source by subsistema and oferente: "01" selects an offerer branch, any
	 * other value the person branch. subsistema and datos must not be null.
	 */
	public List ObtenerCorreoElectronico(Connection conn, Map datos,
			String subsistema, String oferente, int indice,
			int numeroResultados, InterfaceSesionUsuario isu) throws Exception {

		List lb = new ArrayList();
		Map filtro = new HashMap();
		String qry = "";

		try {
			// Person branch: only non-empty document parts become filters, so an empty datos reads
			// the email column unfiltered within paging.
			if (!subsistema.equals("01")) {
				// datos contendra los parametros del espacio persona
				String tip_id = (String) datos.get("CAM_PFS_TIP_DOC");
				String num_id = (String) datos.get("CAM_PFS_NUM_DOC");
				String let_id = (String) datos.get("CAM_PFS_LET_DOC");

				// Each value goes through literalSql, so a quote inside it is doubled; for example
				// "O'" becomes " ='O'''".
				if (tip_id != null && !tip_id.equals("")) {
					filtro.put("CAM_PFS_TIP_DOC", " ='" + literalSql(tip_id) + "'");
				}

				if (num_id != null && !num_id.equals("")) {
					filtro.put("CAM_PFS_NUM_DOC", " ='" + literalSql(num_id) + "'");
				}

				if (let_id != null && !let_id.equals("")) {
					filtro.put("CAM_PFS_LET_DOC", " ='" + literalSql(let_id) + "'");
				}

				qry = QUERY_CORREO_ELEC_DEM_CAN;

			} else {
				// Company branch filters by CAM_EPR_IDE, which view2cam pairs with the EMA_NIF
				// column.
				if (oferente != null && oferente.equals("EPR")) {
					filtro.put("CAM_EPR_IDE", " ='" + literalSql(datos.get("CAM_EPR_IDE")) + "'");
					qry = QUERY_CORREO_ELEC_EPR;
				} else if (oferente.equals("EPL")) {
					// An employer is matched either by its direct id or, when that is absent, by
					// the three registration parts; a null part is written as the text "null" by
					// literalSql.
					if (datos.get("CAM_OFE_IDE_EPL") != null) {
						filtro.put("CAM_EPL_COD",
								" ='" + literalSql(datos.get("CAM_OFE_IDE_EPL")) + "'");
					} else {
						filtro.put("CAM_EPL_REG_COT", " ='"
								+ literalSql(datos.get("CAM_EPL_REG_COT")) + "'");
						filtro.put("CAM_EPL_PRO_COT", " ='"
								+ literalSql(datos.get("CAM_EPL_PRO_COT")) + "'");
						filtro.put("CAM_EPL_NUM_SEC", " ='"
								+ literalSql(datos.get("CAM_EPL_NUM_SEC")) + "'");
					}

					qry = QUERY_CORREO_ELEC_EPL;

				} else if (oferente.equals("OFE")) {
					// OFE returns at once with the facade's offer contact data, skipping the SQL
					// path below.
					return obtenerDatosEnvioEmpresa(isu, (String) datos
							.get("CAM_OFE_IDE_OFE_BDA"));

				}
			}

			Debug.mensaje(this, "FILTRO DE LA SELECT:" + filtro);
			// qry is one of the single-column email queries chosen above.
			String query = filtraQuery(qry, filtraCam2Col(filtro));

			lb = getResultadoQuery(conn, query, indice, numeroResultados);

		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		}

		return lb;

	}

	/**
	 * Fax counterpart of ObtenerCorreoElectronico's offerer branch; subsistema is only logged, so
	 * the branch depends on oferente alone.
	 */
	public List ObtenerFax(Connection conn, Map datos, String subsistema,
			String oferente, int indice, int numeroResultados,
			InterfaceSesionUsuario isu) throws Exception {

		List lb = new ArrayList();
		Map filtro = new HashMap();
		String qry = "";

		try {
			Debug.mensaje(this, "Obtener FAx:" + datos + "----" + subsistema
					+ "----" + oferente);

			// Company branch filters by CAM_EPR_IDE, as in the email lookup.
			if (oferente != null && oferente.equals("EPR")) {
				filtro.put("CAM_EPR_IDE", " ='" + literalSql(datos.get("CAM_EPR_IDE")) + "'");
				qry = QUERY_FAX_EPR;
			} else if (oferente.equals("EPL")) {
				if (datos.get("CAM_OFE_IDE_EPL") != null) {
					filtro.put("CAM_EPL_COD",
							" ='" + literalSql(datos.get("CAM_OFE_IDE_EPL")) + "'");
				} else {
					filtro.put("CAM_EPL_REG_COT", " ='"
							+ literalSql(datos.get("CAM_EPL_REG_COT")) + "'");
					filtro.put("CAM_EPL_PRO_COT", " ='"
							+ literalSql(datos.get("CAM_EPL_PRO_COT")) + "'");
					filtro.put("CAM_EPL_NUM_SEC", " ='"
							+ literalSql(datos.get("CAM_EPL_NUM_SEC")) + "'");
				}

				qry = QUERY_FAX_EPL;

			} else if (oferente.equals("OFE")) {
				// OFE returns the facade's offer contact data instead of running the fax query.
				return obtenerDatosEnvioEmpresa(isu, (String) datos
						.get("CAM_OFE_IDE_OFE_BDA"));
			}

			Debug.mensaje(this, "FILTRO DE LA SELECT para ObtenerFax:"
					+ filtro);
			String query = filtraQuery(qry, filtraCam2Col(filtro));

			lb = getResultadoQuery(conn, query, indice, numeroResultados);

		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		}

		return lb;

	}

	/**
	 * Returns a list holding the offer's company contact data from the facade, or an empty list
	 * when the facade returns null.
	 */
	public List obtenerDatosEnvioEmpresa(InterfaceSesionUsuario isu,
			String idOferta) throws Exception {

		List lofe = new ArrayList();
		InfoOfe infoOfe = null;
		EJBFachadaOferta ofer = FactoriaOferta.getFachadaOferta();
		try {
			infoOfe = ofer.getDatosEnvioEmpresa(isu, idOferta);
			if (infoOfe != null)
				lofe.add(infoOfe);
		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		} finally {
			// remove() in finally releases the facade whether or not the lookup failed.
			ofer.remove();
		}
		return lofe;
	}

	/**
	 * Lists agreement demandants filtered by agreement, agency, entity and document parts; every
	 * key is optional and empty values are skipped. datos must not be null, since it is read
	 * before the try.
	 */
	public List getInfoDemandanteConv(Connection conn, Map datos, int indice,
			int numeroResultados, InterfaceSesionUsuario isu) throws Exception {
		List lb = null;
		Map filtro = new HashMap();

		// Keys here are alias-qualified column names such as DACL.CON_COD, not CAM_ ids, so the
		// filter skips filtraCam2Col.
		String agencia = (String) datos.get("CAM_ID_AGENCIA");
		String conveni = (String) datos.get("CAM_ID_CONVENI");
		String entGest = (String) datos.get("CAM_ID_ENTITATG");

		String tipoDoc = (String) datos.get("CAM_PFS_TIP_DOC");
		String numeDoc = (String) datos.get("CAM_PFS_NUM_DOC");
		String letrDoc = (String) datos.get("CAM_PFS_LET_DOC");

		try {
			if (conveni != null && !"".equals(conveni)) {
				// Each value is quoted and escaped with literalSql, for example conveni "A1"
				// becomes " = 'A1'".
				filtro.put("DACL.CON_COD", " = '" + literalSql(conveni) + "'");
			}
			if (agencia != null && !"".equals(agencia)) {
				filtro.put("AGE.EMA_NIF", " = '" + literalSql(agencia) + "'");
			}
			if (entGest != null && !"".equals(entGest)) {
				filtro.put("CEN.ETG_COD", " = '" + literalSql(entGest) + "'");
			}
			if (tipoDoc != null && !"".equals(tipoDoc)) {
				filtro.put("DACL.PER_TIP_DOC", " = '" + literalSql(tipoDoc) + "'");
			}
			if (numeDoc != null && !"".equals(numeDoc)) {
				filtro.put("DACL.PER_NUM_DOC", " = '" + literalSql(numeDoc) + "'");
			}
			if (letrDoc != null && !"".equals(letrDoc)) {
				filtro.put("DACL.PER_LET_DOC", " = '" + literalSql(letrDoc) + "'");
			}

			// AND_IDIO_CAT_DEM_CONV is appended after the filtered text, so the fixed language
			// restriction always applies last.
			String query = filtraQuery(QUERY_DEM_CONVENIS, filtro)
					+ AND_IDIO_CAT_DEM_CONV;
			lb = getResultadoQuery(conn, query, indice, numeroResultados);

		} catch (Exception e) {
			Debug.error(this, e);
			throw e;
		}

		return lb;

	}

	/**
	 * Lists mass-mailing recipients from QUERY_DEM_ENVIAMENT_MASSIU with the caller's CAM_-keyed
	 * filter added to its fixed conditions.
	 */
	public List getDemEnvMasFiltro(Connection conn, Map filtro, int indice, int numRes, InterfaceSesionUsuario isu) throws Exception {
		List demandantes = null;
		try {
			String query = filtraQuery(QUERY_DEM_ENVIAMENT_MASSIU, filtraCam2Col(filtro));
			demandantes = getResultadoQuery(conn, query, indice, numRes);
		} catch (Exception e) {
			Debug.error(this, e);
			// Any failure is rethrown as SQLException carrying only the message; the original
			// exception is not attached as the cause.
			throw new SQLException(e.getMessage());
		}
		return demandantes;
	}

	/**
	 * Doubles single quotes so a value can sit inside a SQL string literal, for example O'Brien
	 * becomes O''Brien. A null value becomes the text "null" through String.valueOf.
	 */
	private static String literalSql(Object valor) {
		return String.valueOf(valor).replace("'", "''");
	}

	/**
	 * Maps a view column to its CAM_ id through view2cam, returning the column unchanged when no
	 * entry exists, as for OFE_SEC's reverse id.
	 */
	protected String getCam(String column) {
		if (view2cam == null)
			return column;
		String resultado = (String) view2cam.get(column);
		if (resultado == null)
			resultado = column;
		return resultado;
	}

	/**
	 * Maps a CAM_ id to its view column through cam2view, returning the id unchanged when it has
	 * no entry.
	 */
	protected String getView(String cam_id) {
		if (view2cam == null)
			return cam_id;
		String resultado = (String) cam2view.get(cam_id);
		if (resultado == null)
			resultado = cam_id;
		return resultado;
	}

	/**
	 * Supplies a new InfoPfsDemCan as the Map instance; each call returns a fresh object.
	 */
	protected Map objetoSoporteMap() {
		return new InfoPfsDemCan();
	}

}
